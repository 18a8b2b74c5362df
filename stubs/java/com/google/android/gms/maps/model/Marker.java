// Stand-in for the Google Maps Android API (a client of the Google Play services app, which no
// machine here has): a marker the GoogleMap stand-in keeps in its list. It holds position, title,
// icon, anchor, alpha, visibility, z-index and tag; every change asks the map to redraw,
// remove() takes it off the map. Setters are public so ObjectAnimator can animate "alpha".
package com.google.android.gms.maps.model;

public final class Marker {
    private final String id;
    private final Runnable onChange;
    private LatLng position;
    private final String title;
    private final BitmapDescriptor icon;
    private final float anchorU, anchorV;
    private final boolean visible;
    private final float zIndex;
    private float alpha;
    private Object tag;
    private boolean removed;

    /** Made by GoogleMap.addMarker; onChange is the map's redraw/bookkeeping hook. */
    public Marker(String id, MarkerOptions o, Runnable onChange) {
        this.id = id;
        this.onChange = onChange;
        position = o.getPosition();
        title = o.getTitle();
        icon = o.getIcon();
        anchorU = o.getAnchorU();
        anchorV = o.getAnchorV();
        visible = o.isVisible();
        zIndex = o.getZIndex();
        alpha = 1.0f;
    }

    private void changed() { if (onChange != null) onChange.run(); }

    public String getId() { return id; }

    public void remove() {
        if (removed) return;
        removed = true;
        changed();
    }

    /** Stand-in hook: true once remove() was called (or the map was cleared). */
    public boolean isRemoved() { return removed; }

    public LatLng getPosition() { return position; }
    public void setPosition(LatLng latlng) {
        if (latlng == null) throw new IllegalArgumentException("latlng cannot be null - a position is required.");
        position = latlng;
        changed();
    }

    public String getTitle() { return title; }

    public BitmapDescriptor getIcon() { return icon; }

    public float getAnchorU() { return anchorU; }
    public float getAnchorV() { return anchorV; }

    public boolean isVisible() { return visible; }

    public float getZIndex() { return zIndex; }

    public float getAlpha() { return alpha; }
    public void setAlpha(float alpha) { this.alpha = alpha; changed(); }

    public Object getTag() { return tag; }
    public void setTag(Object tag) { this.tag = tag; }

    @Override public String toString() {
        return "Marker{" + id + " " + position + (title != null ? " \"" + title + "\"" : "") + " tag=" + tag
                + " alpha=" + alpha + (visible ? "" : " hidden") + (removed ? " removed" : "") + "}";
    }
}
