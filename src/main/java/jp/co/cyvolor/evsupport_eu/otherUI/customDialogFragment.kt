/*
 * A base dialog fragment that keeps the built AlertDialog for subclasses in alert and closes
 * itself whenever it is paused.
 */
package jp.co.cyvolor.evsupport_eu.otherUI

import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.support.v7.app.AlertDialog
import android.view.View

open class customDialogFragment : DialogFragment() {

    var alert: AlertDialog? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
    }

    fun update() {
        this.view?.invalidate()
    }

    override fun onPause() {
        super.onPause()
        // Because it dismisses on pause, the dialog does not survive leaving the screen.
        dismiss()
    }
}
