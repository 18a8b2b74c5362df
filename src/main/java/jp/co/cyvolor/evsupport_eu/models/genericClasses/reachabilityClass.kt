/*
 * Reports whether the device has an active network that is connected or connecting. The check is a
 * companion function, so callers need no receiver instance.
 */
package jp.co.cyvolor.evsupport_eu.models.genericClasses

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager

class reachabilityClass: BroadcastReceiver() {
    companion object {
        fun isNetworkConnected(context: Context?): Boolean {
            var result    = false
            val cm        =
                context?.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager

            if (cm != null) {
                var ni = cm.getActiveNetworkInfo()
                if (ni != null) {
                    // isConnectedOrConnecting also covers the connected case, so a network that is
                    // still connecting counts as reachable.
                    if (ni.isConnected || ni.isConnectedOrConnecting()) {
                        result = true
                    }
                }
            }

            return result
        }
    }

    /**
     * Broadcasts are received but ignored.
     */
    override fun onReceive(context: Context, arg1: Intent) {
    }
}
