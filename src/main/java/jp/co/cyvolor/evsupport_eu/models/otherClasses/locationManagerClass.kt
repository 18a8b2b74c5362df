/*
 * Wraps Android's LocationManager and forwards every fix to a single ListenerInterface as a point.
 * initialize fetches the system service once and then calls start. start registers this object for
 * GPS and network updates and immediately pushes the last known network location. pause
 * unregisters it. listener must be set before start to receive that first cached fix. The
 * LocationSource callbacks are empty, so fixes reach only listener.
 */
package jp.co.cyvolor.evsupport_eu.models.otherClasses

import android.content.Context
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Bundle

import com.google.android.gms.maps.LocationSource

import jp.co.cyvolor.evsupport_eu.models.dataTypes.coordinateClass.point
import jp.co.cyvolor.evsupport_eu.other.utilities

class locationManagerClass() : LocationListener, LocationSource {
    
    /**
     * Stays null until initialize runs. start and pause do nothing while it is null.
     */
    var locationManager: LocationManager? = null
    var listener: ListenerInterface? = null
    
    fun initialize(context: Context) {
        if (locationManager == null) {
            // The safe cast leaves the field null if the service is not a LocationManager.
            locationManager = context.getSystemService(Context.LOCATION_SERVICE) as? LocationManager
        }
        // Runs on every initialize call, even when the manager already existed.
        start()
    }
    
    fun start() {
        val lm = locationManager ?: return
        val gpsEnabled: Boolean = lm.isProviderEnabled(LocationManager.GPS_PROVIDER)
        val isNetwork: Boolean = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
        
        utilities.msg("GPS PROVIDER ${if (gpsEnabled) "ON" else "OFF"}")
        utilities.msg("NETWORK PROVIDER ${if (isNetwork) "ON" else "OFF"}")
        
        if (gpsEnabled) {
            try {
                // Asks for updates at most every 1000 ms and only after moving at least 1.0 m.
                // Without location permission this throws SecurityException, which is logged, so
                // start can be called again once permission is granted.
                locationManager?.requestLocationUpdates(LocationManager.GPS_PROVIDER,
                    1_000, 1.0f, this)
            } catch (e: SecurityException) {
                utilities.msg("location manager does not have permission yet")
            }
        }
        if (isNetwork) {
            try {
                locationManager?.requestLocationUpdates(LocationManager.NETWORK_PROVIDER,
                    1_000, 1.0f, this)
            } catch (e: SecurityException) {
                utilities.msg("location manager does not have permission yet")
            }
        }
    
        try {
            // Reads only the network provider's cached fix, even when GPS is on. It may be null,
            // in which case the listener gets nothing here.
            locationManager?.getLastKnownLocation(LocationManager.NETWORK_PROVIDER)?.let {
                listener?.onLocationObtained(point(it))
            }
        } catch (e: SecurityException) {
            utilities.msg("location manager does not have permission yet")
        }
    }
    
    
    fun pause() {
        // Both provider requests were registered with this same object, so one call stops both.
        locationManager?.removeUpdates(this)
    }
    
    // LOCATIONLISTENER
    
    override fun onLocationChanged(p0: Location?) {
        // Null locations are dropped. Each fix from either provider reaches the listener.
        p0?.let { loc -> listener?.onLocationObtained(point(loc)) }
    }
    
    override fun onStatusChanged(p0: String?, p1: Int, p2: Bundle?) {
        utilities.msg("onStatusChanged p0: $p0, p1: $p1" + "p2:" + (p2?.toString()))
    }
    
    override fun onProviderEnabled(p0: String?) {
        utilities.msg("onProviderEnabled p0: $p0")
    }
    
    override fun onProviderDisabled(p0: String?) {
        utilities.msg("onProviderDisabled p0: $p0")
    }
    
    /**
     * Does not keep the map's callback, so a map using this as its LocationSource receives no
     * fixes from it.
     */
    override fun activate(p0: LocationSource.OnLocationChangedListener?) {
    }
    
    override fun deactivate() {
    }
    
    /**
     * Receives each fix converted to the app's point type, whether it comes from a live update or
     * from the cached network location.
     */
    interface ListenerInterface {
        fun onLocationObtained(location: point)
    }
}
