/*
 * Wraps one Android runtime permission with callbacks for the granted, denied and
 * rationale-acknowledged outcomes, and runs the check-then-request flow from either an Activity or
 * a support Fragment. A companion table maps each permission string to a request code and
 * messages; key lookups in that table supply request codes and per-permission user-settings flags
 * that record whether requests are suppressed. checkPermissionStatus runs the granted callback at
 * once, asks the system on API 23 and newer, and otherwise runs the denied callback.
 * requestPermission may first set actionOnPermissionUnderstood to re-issue the request and hand
 * this object to a rationale dialog. The three-argument isPermissionGranted reads one permission's
 * outcome from the parallel name and result arrays of a permission-result callback.
 */
package jp.co.cyvolor.evsupport_eu.models.otherClasses

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.support.v4.app.Fragment
import android.support.v4.content.ContextCompat
import android.support.v7.app.AppCompatActivity
import android.util.Log

import java.io.Serializable

import jp.co.cyvolor.evsupport_eu.models.genericClasses.userSettingsClass
import jp.co.cyvolor.evsupport_eu.other.utilities
import jp.co.cyvolor.evsupport_eu.otherUI.dialogs.permissionRationaleDialog

/**
 * Serializable lets an instance be passed to permissionRationaleDialog.newInstance;
 * actionOnPermissionUnderstood is a var because both requestPermission overloads overwrite it
 * before showing that dialog.
 */
class permissionClass(val properties: permissionPropertiesStruct,
                      val actionOnPermissionGranted: (() -> Unit)?,
                      val actionOnPermissionDenied: (() -> Unit)? = null,
                      var actionOnPermissionUnderstood: (() -> Unit)? = null,
                      var data: String? = null) : Serializable {

    /**
     * code is passed as the request code to requestPermissions, key is the Manifest permission
     * string, and onDeniedMessage may be empty.
     */
    data class permissionPropertiesStruct(val code: Int,
                                          val key: String,
                                          val onRequestMessage: String,
                                          val onDeniedMessage: String) : Serializable


    companion object {

        /**
         * Codes 0 to 4 are distinct, so a returned request code identifies one entry; lookups
         * return the first matching key, so a duplicate key would hide later entries.
         */
        val permissions = arrayOf(
                permissionClass.permissionPropertiesStruct(0,
                        Manifest.permission.ACCESS_FINE_LOCATION,
                        "Location services allow EVSmart to show nearby charging spots",
                        "LocationInfoErrorMessage_Android"),

                permissionClass.permissionPropertiesStruct(1,
                        Manifest.permission.CAMERA,
                        "Please enable camera access to add a photo to your comment",
                        ""),

                permissionClass.permissionPropertiesStruct(2,
                        Manifest.permission.CALL_PHONE,
                        "Please enable phone access to contact this number",
                        ""),


                permissionClass.permissionPropertiesStruct(3,
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        "Please enable memory access to perform this function",
                        ""),

                permissionClass.permissionPropertiesStruct(4,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        "Please enable memory access to perform this function",
                        "")
               )


        /**
         * Linear scan over the table; returns null for any permission string not listed.
         */
        fun permissionFor(key: String): permissionPropertiesStruct? {

            for (i in permissions) {
                if (i.key == key) {
                    return i
                }
            }
            return null
        }
        /**
         * Returns -1 for unlisted keys; for example codeFor(Manifest.permission.CAMERA) gives 1.
         */
        fun codeFor(key: String): Int {
            return this.permissionFor(key)?.code ?: -1
        }

        var permissionsKeyPrefix = "permissionsKey_"
            private set
        /**
         * For ACCESS_FINE_LOCATION this yields
         * "permissionsKey_android.permission.ACCESS_FINE_LOCATION"; unlisted keys give null, so
         * they never get a stored flag.
         */
        private fun userSettingsKeyFor(key: String) : String? {

            return when (permissionFor(key)) {
                null -> null
                else -> permissionsKeyPrefix + permissionFor(key)!!.key
            }
        }

        /**
         * False both for unlisted keys and when no setting has been stored yet.
         */
        fun isPermissionRequestSuppressedFor(key: String, context: Context): Boolean {

            return when (userSettingsKeyFor(key)) {
                null -> false
                else -> userSettingsClass.getBoolean(userSettingsKeyFor(key)!!, context) ?: false
            }
        }


        /**
         * Writes nothing for keys outside the table.
         */
        fun setPermissionRequestStatus(key: String, isSuppressed: Boolean, context: Context) {

            if (userSettingsKeyFor(key) != null) {
                userSettingsClass.setBoolean(userSettingsKeyFor(key)!!, isSuppressed, context)
            }
        }


        /**
         * Reflects the grant state at the moment of the call, not any cached value.
         */
        fun isPermissionGranted(context: Context, key: String): Boolean {

            return ContextCompat.checkSelfPermission(context, key) == PackageManager.PERMISSION_GRANTED
        }

        fun isPermissionGranted(context: Context, permission: permissionClass): Boolean {

            return isPermissionGranted(context, permission.properties.key)
        }


         /**
          * Names and results are paired by index; returns false when either array is null or the
          * permission is not among the names, as with an empty, cancelled request.
          */
         fun isPermissionGranted(grantPermissions: Array<out String>?, grantResults: IntArray?, permission: String) : Boolean
         {
             if (grantResults == null || grantPermissions == null) {
                return false
            }

            for (i in 0 until grantPermissions.size)
            {
                if (permission == grantPermissions[i])
                {
                    return grantResults[i] == PackageManager.PERMISSION_GRANTED
                }
            }

            return false
        }
    }

    /*
    * ACTIVITY SUPPORT
    * */

    fun checkPermissionStatus(activity: Activity) {

        // Checking the grant first means an already granted permission never triggers a prompt.
        if (isPermissionGranted(activity, this)) {

            actionOnPermissionGranted?.invoke()

        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            // Runtime requests exist only from API 23; below that a missing permission cannot be
            // asked for, so the denied callback runs instead.
            this.requestPermission(activity)

        } else {

            actionOnPermissionDenied?.invoke()

        }
    }

    fun requestPermission(activity: Activity) {

        try {

            // True when the user has denied this permission before and may need an explanation
            // first.
            val shouldShow = activity.shouldShowRequestPermissionRationale(this.properties.key)

            if (shouldShow) {

                // supportFragmentManager is only available on AppCompatActivity, so any other
                // activity falls back to the denied callback.
                val appCompatActivity = activity as? AppCompatActivity
                if (appCompatActivity == null) {
                    utilities.msg("Error: for some reason activity is not AppCompatActivity, probably some gradle nonsense again")
                    actionOnPermissionDenied?.invoke()
                    return
                }

                // The closure re-issues the same key and request code once the rationale is
                // acknowledged.
                this.actionOnPermissionUnderstood = { activity.requestPermissions(arrayOf(this.properties.key), this.properties.code) }
                permissionRationaleDialog.newInstance(this).show(appCompatActivity.supportFragmentManager,"permissionRationaleDialog")

            } else {
                activity.requestPermissions(arrayOf(this.properties.key), this.properties.code)
            }

        } catch (eception: Exception) {

            // Exceptions are only logged, and neither callback runs, so the caller gets no
            // outcome.
            utilities.msg(eception.stackTrace)
        }
    }

    /*
    * FRAGMENT SUPPORT
    * */

    fun checkPermissionStatus(fragment: Fragment) {

        try {
            // A fragment without a context returns without running any callback.
            val context = fragment.context ?: return
            if (isPermissionGranted(context, this)) {
                this.actionOnPermissionGranted?.invoke()
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                this.requestPermission(fragment)
            } else {
                this.actionOnPermissionDenied?.invoke()
            }

        } catch (exeption: Exception) {


            val s = Log.getStackTraceString(exeption)
            utilities.msg(s)
        }
    }

    fun requestPermission(fragment: Fragment) {

        try {
            // Returns quietly when the fragment is not attached to an activity.
            val activity = fragment.activity ?: return

            val shouldShow = fragment.shouldShowRequestPermissionRationale(this.properties.key)

            if (shouldShow) {

                // Requesting through the fragment routes the result to the fragment; the dialog
                // uses childFragmentManager so it belongs to this fragment.
                this.actionOnPermissionUnderstood = { fragment.requestPermissions(arrayOf(this.properties.key), this.properties.code) }
                permissionRationaleDialog.newInstance(this).show(fragment.childFragmentManager,"permissionRationaleDialog")

            } else {
                fragment.requestPermissions(arrayOf(this.properties.key), this.properties.code)
            }

        } catch (eception: Exception) {

            // As in the activity version, a failure is logged and no callback is invoked.
            utilities.msg(eception.stackTrace)
        }
    }


}
