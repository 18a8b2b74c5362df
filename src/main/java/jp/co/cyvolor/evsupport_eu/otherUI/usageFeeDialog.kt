/*
 * Shows the usage-fee text from newInstance in an alert with a localized title, an OK button and a
 * rounded border background. newInstance stores the text in the arguments bundle, and
 * onCreateDialog reads it back. updateIcon can later change the icon of the alert that was built.
 */
package jp.co.cyvolor.evsupport_eu.otherUI

import android.app.Dialog
import android.os.Bundle
import android.support.v7.app.AlertDialog

import jp.co.cyvolor.evsupport_eu.R
import jp.co.cyvolor.evsupport_eu.models.imageClasses.draw
import jp.co.cyvolor.evsupport_eu.models.otherClasses.serviceClass

class usageFeeDialog: customDialogFragment() {

    companion object {
        const val argumentIdentifierLanguage = "language"
        const val argumentIdentifierUsageInfo = "usageInfo"

        fun newInstance(usageInfo: String): usageFeeDialog {
            val d = usageFeeDialog()
            val b = Bundle()
            b.putString(argumentIdentifierUsageInfo, usageInfo)
            d.arguments = b
            return d
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Missing arguments give an empty message rather than a failure.
        val usageInfo = arguments?.getString(argumentIdentifierUsageInfo) ?: ""
        this.activity?.let {
            alert = AlertDialog.Builder(it).setTitle(serviceClass.L("About use costs") ?: "About use costs")
                .setMessage(usageInfo)
                .setPositiveButton("OK") { _, _ -> }
                .create()
            alert?.requestWindowFeature(1)
            // Replaces the window background with the rounded-corner drawable.
            alert?.window?.setBackgroundDrawable(draw.idToDrawable(context, R.drawable.rounded_corners_border))
        }

        // Without an activity, a plain Dialog on the context is returned.
        return this.alert ?: Dialog(this.context!!)
    }

    fun updateIcon(id: Int) {
        // Does nothing until onCreateDialog has built the alert; update then redraws the view.
        this.alert?.setIcon(id)
        this.update()
    }

}
