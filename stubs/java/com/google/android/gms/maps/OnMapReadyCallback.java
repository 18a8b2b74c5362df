// Stand-in for the Google Maps Android API (a client of the Google Play services app, which no
// machine here has): called on the main looper with the GoogleMap stand-in of a MapView or
// SupportMapFragment (see their getMapAsync).
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
