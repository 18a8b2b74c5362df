// Stand-in for the Google Maps Android API's GoogleMap (a client of the Google Play services app,
// which no machine here has; the real map only ever comes from that app). A plain renderer
// stand-in that keeps the state its callers read: markers and polylines (in add order), the
// camera (target, zoom 2..21, tilt, bearing), padding, map type, style, UI flags and listeners.
// moveCamera applies an update at once; animateCamera applies it on the next main-looper message.
// Both call OnCameraMoveStartedListener at once and OnCameraIdleListener on the main looper once
// the camera has settled. getProjection computes the visible region from the camera and the view
// size (the host view's laid-out size, else 1080x1920) with Web Mercator, 256 px tiles.
// Test hooks: getMarkers(), getPolylines(), performMarkerClick(Marker), performMapClick(LatLng),
// performCameraGesture(CameraUpdate), getInfoWindowMarker()/getInfoWindowView(), getMapStyleJson(),
// getPadding(), getMapType().
package com.google.android.gms.maps;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {
    public static final int MAP_TYPE_NORMAL = 1;

    static final int DEFAULT_WIDTH = 1080, DEFAULT_HEIGHT = 1920;
    private static final float MIN_ZOOM = 2f, MAX_ZOOM = 21f;
    private static final double MAX_LATITUDE = 85.05112878;

    public interface OnMarkerClickListener { boolean onMarkerClick(Marker marker); }

    public interface OnMapClickListener { void onMapClick(LatLng point); }

    public interface OnCameraIdleListener { void onCameraIdle(); }

    public interface OnCameraMoveStartedListener {
        int REASON_GESTURE = 1;
        int REASON_API_ANIMATION = 2;
        int REASON_DEVELOPER_ANIMATION = 3;

        void onCameraMoveStarted(int reason);
    }

    public interface OnMyLocationButtonClickListener { boolean onMyLocationButtonClick(); }

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    private final View host;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final UiSettings uiSettings = new UiSettings();
    private final List<Marker> markers = new ArrayList<>();
    private final List<Polyline> polylines = new ArrayList<>();
    private final Runnable changed = this::onObjectChanged;
    private int nextId;
    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), MIN_ZOOM, 0f, 0f);
    private int padLeft, padTop, padRight, padBottom;
    private int mapType = MAP_TYPE_NORMAL;
    private boolean indoorEnabled = true, buildingsEnabled = true, trafficEnabled;
    private String mapStyleJson;
    private OnMarkerClickListener markerClickListener;
    private OnMapClickListener mapClickListener;
    private OnCameraIdleListener cameraIdleListener;
    private OnCameraMoveStartedListener cameraMoveStartedListener;
    private OnMyLocationButtonClickListener myLocationButtonClickListener;
    private InfoWindowAdapter infoWindowAdapter;
    private Marker infoWindowMarker;
    private View infoWindowView;
    private Runnable pendingAnimation;
    private final Runnable idle = () -> {
        if (cameraIdleListener != null) cameraIdleListener.onCameraIdle();
    };

    /** Made by MapView; host gives the view size and is redrawn on changes (may be null). */
    public GoogleMap(View host) {
        this.host = host;
    }

    private static void checkMainThread() {
        if (Looper.myLooper() != Looper.getMainLooper()) throw new IllegalStateException("Not on the main thread");
    }

    private void invalidate() {
        if (host != null) host.postInvalidate();
    }

    private void onObjectChanged() {
        markers.removeIf(Marker::isRemoved);
        polylines.removeIf(Polyline::isRemoved);
        if (infoWindowMarker != null && infoWindowMarker.isRemoved()) hideInfoWindow();
        invalidate();
    }

    // ---- view size and camera ----

    int viewWidth() { return host != null && host.getWidth() > 0 && host.getHeight() > 0 ? host.getWidth() : DEFAULT_WIDTH; }

    int viewHeight() { return host != null && host.getWidth() > 0 && host.getHeight() > 0 ? host.getHeight() : DEFAULT_HEIGHT; }

    int paddedWidth() { return viewWidth() - Math.max(0, padLeft) - Math.max(0, padRight); }

    int paddedHeight() { return viewHeight() - Math.max(0, padTop) - Math.max(0, padBottom); }

    public final CameraPosition getCameraPosition() {
        checkMainThread();
        return camera;
    }

    public final Projection getProjection() {
        checkMainThread();
        return new Projection(camera, viewWidth(), viewHeight(),
                Math.max(0, padLeft) + paddedWidth() / 2.0, Math.max(0, padTop) + paddedHeight() / 2.0);
    }

    private void setCamera(CameraUpdate update) {
        CameraPosition c = update.apply(this, camera);
        float zoom = Float.isNaN(c.zoom) ? camera.zoom : Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, c.zoom));
        double lat = Math.max(-MAX_LATITUDE, Math.min(MAX_LATITUDE, c.target.latitude));
        float tilt = Math.max(0f, Math.min(90f, c.tilt));
        camera = new CameraPosition(new LatLng(lat, c.target.longitude), zoom, tilt, c.bearing);
        invalidate();
    }

    private void cancelAnimation() {
        if (pendingAnimation != null) {
            main.removeCallbacks(pendingAnimation);
            pendingAnimation = null;
        }
    }

    private void moveStarted(int reason) {
        main.removeCallbacks(idle);
        if (cameraMoveStartedListener != null) cameraMoveStartedListener.onCameraMoveStarted(reason);
    }

    public final void moveCamera(CameraUpdate update) {
        checkMainThread();
        cancelAnimation();
        moveStarted(OnCameraMoveStartedListener.REASON_DEVELOPER_ANIMATION);
        setCamera(update);
        main.post(idle);
    }

    public final void animateCamera(CameraUpdate update) {
        checkMainThread();
        animate(update, OnCameraMoveStartedListener.REASON_DEVELOPER_ANIMATION);
    }

    private void animate(final CameraUpdate update, int reason) {
        cancelAnimation();
        moveStarted(reason);
        pendingAnimation = new Runnable() {
            @Override public void run() {
                if (pendingAnimation != this) return;
                pendingAnimation = null;
                setCamera(update);
                main.post(idle);
            }
        };
        main.post(pendingAnimation);
    }

    public final void setPadding(int left, int top, int right, int bottom) {
        padLeft = left;
        padTop = top;
        padRight = right;
        padBottom = bottom;
        invalidate();
    }

    // ---- objects ----

    public final Marker addMarker(MarkerOptions options) {
        checkMainThread();
        if (options.getPosition() == null) throw new IllegalArgumentException("Position is required");
        Marker marker = new Marker("m" + nextId++, options, changed);
        markers.add(marker);
        invalidate();
        return marker;
    }

    public final Polyline addPolyline(PolylineOptions options) {
        checkMainThread();
        Polyline polyline = new Polyline("pl" + nextId++, options, changed);
        polylines.add(polyline);
        invalidate();
        return polyline;
    }

    public final void clear() {
        checkMainThread();
        for (Marker m : new ArrayList<>(markers)) m.remove();
        for (Polyline p : new ArrayList<>(polylines)) p.remove();
    }

    // ---- settings ----

    public final void setMapType(int type) { mapType = type; invalidate(); }

    public final UiSettings getUiSettings() { return uiSettings; }

    public final void setIndoorEnabled(boolean enabled) { indoorEnabled = enabled; }
    public final boolean isIndoorEnabled() { return indoorEnabled; }

    public final void setBuildingsEnabled(boolean enabled) { buildingsEnabled = enabled; }
    public final boolean isBuildingsEnabled() { return buildingsEnabled; }

    public final void setTrafficEnabled(boolean enabled) { trafficEnabled = enabled; invalidate(); }
    public final boolean isTrafficEnabled() { return trafficEnabled; }

    /** Takes the style if its JSON is an array of style rules; null clears the style. */
    public final boolean setMapStyle(MapStyleOptions style) {
        checkMainThread();
        if (style == null) {
            mapStyleJson = null;
            invalidate();
            return true;
        }
        try {
            new JSONArray(style.getJson());
        } catch (JSONException | RuntimeException e) {
            return false;
        }
        mapStyleJson = style.getJson();
        invalidate();
        return true;
    }

    // ---- listeners ----

    public final void setOnMarkerClickListener(OnMarkerClickListener listener) { markerClickListener = listener; }

    public final void setOnMapClickListener(OnMapClickListener listener) { mapClickListener = listener; }

    public final void setOnCameraIdleListener(OnCameraIdleListener listener) { cameraIdleListener = listener; }

    public final void setOnCameraMoveStartedListener(OnCameraMoveStartedListener listener) { cameraMoveStartedListener = listener; }

    public final void setOnMyLocationButtonClickListener(OnMyLocationButtonClickListener listener) { myLocationButtonClickListener = listener; }

    public final void setInfoWindowAdapter(InfoWindowAdapter adapter) { infoWindowAdapter = adapter; }

    // ---- stand-in hooks for tests and the host ----

    /** The markers on the map (not removed), in the order they were added. */
    public final List<Marker> getMarkers() { return new ArrayList<>(markers); }

    /** The polylines on the map (not removed), in the order they were added. */
    public final List<Polyline> getPolylines() { return new ArrayList<>(polylines); }

    /** {left, top, right, bottom} as given to setPadding. */
    public final int[] getPadding() { return new int[] {padLeft, padTop, padRight, padBottom}; }

    public final int getMapType() { return mapType; }

    /** The style JSON last accepted by setMapStyle, or null. */
    public final String getMapStyleJson() { return mapStyleJson; }

    /** The marker whose info window is shown (after a default marker click), or null. */
    public final Marker getInfoWindowMarker() { return infoWindowMarker; }

    /** The view the InfoWindowAdapter made for getInfoWindowMarker(), or null. */
    public final View getInfoWindowView() { return infoWindowView; }

    /** The listener set with setOnMyLocationButtonClickListener, or null. */
    public final OnMyLocationButtonClickListener getOnMyLocationButtonClickListener() { return myLocationButtonClickListener; }

    /**
     * A tap on a marker: the marker-click listener first; if it does not consume the click, the
     * map shows the marker's info window (when it has a title) and animates the camera to it.
     * Returns whether the listener consumed the click.
     */
    public final boolean performMarkerClick(Marker marker) {
        checkMainThread();
        if (marker == null || marker.isRemoved() || !markers.contains(marker)) {
            throw new IllegalArgumentException("not a marker of this map: " + marker);
        }
        if (markerClickListener != null && markerClickListener.onMarkerClick(marker)) return true;
        if (marker.getTitle() != null) showInfoWindow(marker);
        animate(CameraUpdateFactory.newLatLng(marker.getPosition()), OnCameraMoveStartedListener.REASON_API_ANIMATION);
        return false;
    }

    /** A tap on the map away from markers: hides the info window, then the map-click listener. */
    public final void performMapClick(LatLng point) {
        checkMainThread();
        hideInfoWindow();
        if (mapClickListener != null) mapClickListener.onMapClick(point);
    }

    /** A user pan/zoom gesture: the camera moves at once with REASON_GESTURE, idle follows. */
    public final void performCameraGesture(CameraUpdate update) {
        checkMainThread();
        cancelAnimation();
        moveStarted(OnCameraMoveStartedListener.REASON_GESTURE);
        setCamera(update);
        main.post(idle);
    }

    private void showInfoWindow(Marker marker) {
        infoWindowMarker = marker;
        infoWindowView = null;
        if (infoWindowAdapter != null) {
            infoWindowView = infoWindowAdapter.getInfoWindow(marker);
            if (infoWindowView == null) infoWindowView = infoWindowAdapter.getInfoContents(marker);
        }
        invalidate();
    }

    private void hideInfoWindow() {
        if (infoWindowMarker == null) return;
        infoWindowMarker = null;
        infoWindowView = null;
        invalidate();
    }
}
