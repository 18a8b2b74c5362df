// Stand-in for the Google Maps Android API (a client of the Google Play services app, which no
// machine here has): the location-provider interface a map can be given. Only the interface is
// needed here; the GoogleMap stand-in does not draw a my-location layer.
package com.google.android.gms.maps;

import android.location.Location;

public interface LocationSource {
    void activate(OnLocationChangedListener listener);

    void deactivate();

    interface OnLocationChangedListener {
        void onLocationChanged(Location location);
    }
}
