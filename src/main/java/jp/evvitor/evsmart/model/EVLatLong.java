/*
 * Mutable latitude and longitude pair with converters to and from the Maps LatLng type, Android
 * Location and a two-element array.
 */
package jp.evvitor.evsmart.model;

import android.location.Location;

import com.google.android.gms.maps.model.LatLng;

public class EVLatLong {

    //region region<Constructor & Factory method>

    public EVLatLong() {}

    public EVLatLong(final double latitude, final double longitude)
    {
        Latitude = latitude;
        Longitude = longitude;
    }

    /**
     * Index 0 is latitude and index 1 is longitude; a shorter array throws
     * ArrayIndexOutOfBoundsException.
     */
    public static EVLatLong From(double[] value)
    {
        return new EVLatLong(value[0], value[1]);
    }

    public static EVLatLong From(LatLng latlng)
    {
        return new EVLatLong(latlng.latitude, latlng.longitude);
    }

    public static EVLatLong From(Location location)
    {
        return new EVLatLong(location.getLatitude(), location.getLongitude());
    }

    //endregion

    //region region <Properties>

    public double Latitude;
    public double Longitude;

    //endregion

    //region regon <PublicMethods>

    public LatLng toLatLng()
    {
        return new LatLng(Latitude, Longitude);
    }

    /**
     * The name becomes the Location's provider; only latitude and longitude are set.
     */
    public Location toLocation(final String name)
    {
        Location location = new Location(name);
        location.setLatitude(Latitude);
        location.setLongitude(Longitude);
        return location;
    }

    //endregion
}
