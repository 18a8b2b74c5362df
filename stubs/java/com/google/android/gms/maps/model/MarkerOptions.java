// Stand-in for the Google Maps Android API (a client of the Google Play services app, which no
// machine here has): the settings GoogleMap.addMarker copies into a new Marker. The map stand-in
// shows no info windows and neither drags nor tilts markers, so snippet, draggable and flat are not kept.
package com.google.android.gms.maps.model;

public final class MarkerOptions {
    private LatLng position;
    private String title;
    private BitmapDescriptor icon;
    private float anchorU = 0.5f, anchorV = 1.0f;
    private boolean visible = true;
    private float zIndex;

    public MarkerOptions position(LatLng latlng) {
        if (latlng == null) throw new IllegalArgumentException("latlng cannot be null - a position is required.");
        this.position = latlng;
        return this;
    }
    public MarkerOptions title(String title) { this.title = title; return this; }
    public MarkerOptions snippet(String snippet) { return this; }
    public MarkerOptions icon(BitmapDescriptor icon) { this.icon = icon; return this; }
    public MarkerOptions anchor(float u, float v) { this.anchorU = u; this.anchorV = v; return this; }
    public MarkerOptions draggable(boolean draggable) { return this; }
    public MarkerOptions flat(boolean flat) { return this; }
    public MarkerOptions visible(boolean visible) { this.visible = visible; return this; }
    public MarkerOptions zIndex(float zIndex) { this.zIndex = zIndex; return this; }

    public LatLng getPosition() { return position; }
    public String getTitle() { return title; }
    public BitmapDescriptor getIcon() { return icon; }
    public float getAnchorU() { return anchorU; }
    public float getAnchorV() { return anchorV; }
    public boolean isVisible() { return visible; }
    public float getZIndex() { return zIndex; }
}
