/*
 * Builds an About dialog with an OK button. It shows the app name, a localized Version label and
 * the installed version name.
 */
package jp.co.cyvolor.evsupport_eu.otherUI

import android.app.Dialog
import android.os.Bundle
import android.support.v7.app.AlertDialog

import jp.co.cyvolor.evsupport_eu.R
import jp.co.cyvolor.evsupport_eu.models.otherClasses.serviceClass

class aboutThisAppDialog: customDialogFragment() {

    companion object {
        const val argumentIdentifierLanguage = "language"

        fun newInstance(): aboutThisAppDialog {
            val d = aboutThisAppDialog()
            val b = Bundle()
            d.arguments = b
            return d
        }
    }


    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        var msg = ""

        this.context?.let {
            // The registered mark and a line break follow the app name.
            msg += ("${it.resources.getString(R.string.app_name)}" + "®\n")
            // serviceClass.L is given the English text, and that text is used when it returns
            // null.
            msg += (serviceClass.L("Version") ?: "Version") + " "
        }
        // The builder needs the activity; without one, alert stays unset.
        this.activity?.let {
            val version = it.packageManager.getPackageInfo(it.packageName, 0).versionName
            msg += version

            alert = AlertDialog.Builder(it).setTitle(serviceClass.L("About This App") ?: "About This App")
                .setMessage(msg)
                .setPositiveButton("OK") { _, _ ->
                }.create()
        }
        // When no alert was built, a plain Dialog on the fragment's context is returned instead.
        return this.alert ?: Dialog(this.context!!)
    }

}
