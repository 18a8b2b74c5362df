// Stand-in for the Google Maps Android API (a client of the Google Play services app, which no
// machine here has): a camera change made by CameraUpdateFactory. GoogleMap.moveCamera /
// animateCamera compute the new CameraPosition from it when they apply it (newLatLngBounds needs
// the map's view size and padding at that moment).
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

public final class CameraUpdate {
    interface Op {
        CameraPosition apply(GoogleMap map, CameraPosition current);
    }

    private final Op op;
    private final String description;

    CameraUpdate(String description, Op op) {
        this.description = description;
        this.op = op;
    }

    CameraPosition apply(GoogleMap map, CameraPosition current) { return op.apply(map, current); }

    @Override public String toString() { return "CameraUpdate{" + description + "}"; }
}
