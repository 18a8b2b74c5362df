package jp.co.cyvolor.evsupport_eu.otherUI.dialogs

import android.app.AlertDialog
import android.app.Dialog
import android.os.Bundle
import android.support.v4.app.DialogFragment

import jp.co.cyvolor.evsupport_eu.models.otherClasses.permissionClass
import jp.co.cyvolor.evsupport_eu.models.otherClasses.serviceClass

/**
 * This is a dialogFragment that **EXPLAINS the necessity** of asking a specific permission to the user with a short dialog window in which a text message, an "OK" button appear.
 * Use {@link permissionRationaleDialog#newInstance(permissionClass)} to create the dialog.
 * @property argumentIdentifierPermission the identifier that is used as a key to access the value of the only argument of this dialogFragment, which is a permissionClass object
 */
class permissionRationaleDialog : DialogFragment() {

    companion object {

        private var argumentIdentifierPermission : String = "argumentIdentifierPermission"

        /**
         * Method used to create the dialog, using permission data provided by permission class
         * @return permissionRationaleDialog
         */
        fun newInstance(permission: permissionClass): permissionRationaleDialog {
            val bundle = Bundle().apply {
                putSerializable(argumentIdentifierPermission, permission)
            }
            // Arguments are restored when the framework recreates the fragment through its
            // no-argument constructor, so the permission survives recreation.
            return permissionRationaleDialog().also {
                it.arguments = bundle
            }
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Arguments are expected from newInstance; if they are missing, casting null to the
        // non-null permissionClass throws rather than showing an empty dialog.
        val pc =
            arguments?.getSerializable(argumentIdentifierPermission) as permissionClass
        // Only the OK button runs the callback; dismissing the dialog any other way skips it.
        return AlertDialog.Builder(activity)
            .setMessage(serviceClass.L(pc.properties.onRequestMessage))
            .setPositiveButton(android.R.string.ok
            ) { _, _ ->
                pc.actionOnPermissionUnderstood?.invoke()
            }.create()
    }
}
