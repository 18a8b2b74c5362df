// Stand-in for the Google Maps Android API (a client of the Google Play services app, which no
// machine here has): a marker icon, either a Bitmap or a drawable resource id (decoded when the
// MapView stand-in draws it). getBitmap()/getResourceId() let tests see which icon a marker has.
package com.google.android.gms.maps.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public final class BitmapDescriptor {
    private Bitmap bitmap;
    private final int resourceId;

    BitmapDescriptor(Bitmap bitmap, int resourceId) {
        this.bitmap = bitmap;
        this.resourceId = resourceId;
    }

    /** The bitmap given to fromBitmap, or null for a resource icon not drawn yet. */
    public Bitmap getBitmap() { return bitmap; }

    /** The resource id given to fromResource, or 0. */
    public int getResourceId() { return resourceId; }

    /** The bitmap, decoding a resource icon once with the given context; null if it cannot. */
    public Bitmap getBitmap(Context context) {
        if (bitmap == null && resourceId != 0 && context != null) {
            try {
                bitmap = BitmapFactory.decodeResource(context.getResources(), resourceId);
            } catch (RuntimeException e) {
                return null;
            }
        }
        return bitmap;
    }
}
