// Stand-in for the Google Maps Android API (a client of the Google Play services app, which no
// machine here has): builds the CameraUpdates the app uses. newLatLngBounds fits the bounds into
// the map view (minus the map padding and the given padding) with Web Mercator, 256 px tiles.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdateFactory {
    private CameraUpdateFactory() {}

    public static CameraUpdate newLatLng(final LatLng latLng) {
        return new CameraUpdate("newLatLng " + latLng,
                (map, c) -> new CameraPosition(latLng, c.zoom, c.tilt, c.bearing));
    }

    public static CameraUpdate newLatLngZoom(final LatLng latLng, final float zoom) {
        return new CameraUpdate("newLatLngZoom " + latLng + " " + zoom,
                (map, c) -> new CameraPosition(latLng, zoom, c.tilt, c.bearing));
    }

    public static CameraUpdate newCameraPosition(final CameraPosition cameraPosition) {
        return new CameraUpdate("newCameraPosition " + cameraPosition, (map, c) -> cameraPosition);
    }

    public static CameraUpdate newLatLngBounds(final LatLngBounds bounds, final int padding) {
        return new CameraUpdate("newLatLngBounds " + bounds + " " + padding, (map, c) -> {
            double x1 = Projection.worldX(bounds.southwest.longitude);
            double x2 = Projection.worldX(bounds.northeast.longitude);
            if (x2 < x1) x2 += Projection.TILE;                 // crosses the antimeridian
            double y1 = Projection.worldY(bounds.northeast.latitude);
            double y2 = Projection.worldY(bounds.southwest.latitude);
            double availW = Math.max(1, map.paddedWidth() - 2 * padding);
            double availH = Math.max(1, map.paddedHeight() - 2 * padding);
            double zoom = Math.min(log2(availW / (x2 - x1)), log2(availH / (y2 - y1)));
            LatLng center = Projection.toLatLng((x1 + x2) / 2.0, (y1 + y2) / 2.0);
            return new CameraPosition(center, (float) zoom, 0f, 0f);
        });
    }

    private static double log2(double v) { return Math.log(v) / Math.log(2); }
}
