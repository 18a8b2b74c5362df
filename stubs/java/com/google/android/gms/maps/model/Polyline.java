// Stand-in for the Google Maps Android API (a client of the Google Play services app, which no
// machine here has): a polyline the GoogleMap stand-in keeps (points, colour, width) and draws;
// remove() takes it off the map.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class Polyline {
    private final String id;
    private final Runnable onChange;
    private final List<LatLng> points;
    private final int color;
    private final float width;
    private boolean removed;

    /** Made by GoogleMap.addPolyline; onChange is the map's redraw/bookkeeping hook. */
    public Polyline(String id, PolylineOptions o, Runnable onChange) {
        this.id = id;
        this.onChange = onChange;
        points = new ArrayList<>(o.getPoints());
        color = o.getColor();
        width = o.getWidth();
    }

    public String getId() { return id; }

    public void remove() {
        if (removed) return;
        removed = true;
        if (onChange != null) onChange.run();
    }

    /** Stand-in hook: true once remove() was called (or the map was cleared). */
    public boolean isRemoved() { return removed; }

    public List<LatLng> getPoints() { return new ArrayList<>(points); }

    public int getColor() { return color; }
    public float getWidth() { return width; }

    @Override public String toString() { return "Polyline{" + id + " " + points.size() + " points" + (removed ? " removed" : "") + "}"; }
}
