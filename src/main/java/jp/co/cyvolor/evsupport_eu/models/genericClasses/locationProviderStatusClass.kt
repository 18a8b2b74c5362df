/*
 * Broadcast receiver that reacts only to location-provider changes. On API 23 and up it reads
 * whether GPS is enabled, shows a toast and passes the state to an overridable hook. Below API 23
 * it does nothing.
 */
package jp.co.cyvolor.evsupport_eu.models.genericClasses

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.location.LocationManager
import android.os.Build
import android.widget.Toast

open class locationProviderStatusClass : BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {
        if ("android.location.PROVIDERS_CHANGED" != intent?.action) return // Noise filter

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // The cast is not a safe cast, so a null context fails here.
            val locationManager =
                context?.getSystemService(Context.LOCATION_SERVICE) as LocationManager

            val isGpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)

            Toast.makeText(
                context,
                "GPS status changed to " + (if (isGpsEnabled) "ON" else "OFF"),
                Toast.LENGTH_LONG
            ).show()

                onStatusChanged(isGpsEnabled)
        }
    }

    /**
     * Empty by default; subclasses override it to act on the new GPS state.
     */
    open fun onStatusChanged(isActive: Boolean) {}
}
