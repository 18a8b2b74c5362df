// Stand-in for the Google Maps Android API's MapView (a client of the Google Play services app,
// which no machine here has). A FrameLayout that owns one GoogleMap stand-in, hands it to
// getMapAsync callbacks on the main looper once onCreate has been forwarded, gives the map its
// laid-out size and draws a plain picture of it: background, polylines, and marker icons at
// their projected positions (a red dot for a marker without an icon).
// Test hooks: getMapNow() (the map, without waiting), getLifecycleState().
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;

import java.util.ArrayList;
import java.util.List;

public class MapView extends FrameLayout {
    private final GoogleMap map = new GoogleMap(this);
    private final Handler main = new Handler(Looper.getMainLooper());
    private final List<OnMapReadyCallback> pending = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private String state = "initialized";

    public MapView(Context context) { this(context, null); }

    public MapView(Context context, AttributeSet attrs) { this(context, attrs, 0); }

    public MapView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setWillNotDraw(false);
    }

    public void getMapAsync(OnMapReadyCallback callback) {
        if (Looper.myLooper() != Looper.getMainLooper()) throw new IllegalStateException("getMapAsync() must be called on the main thread");
        if (callback == null) throw new NullPointerException("callback must not be null.");
        pending.add(callback);
        if (!"initialized".equals(state) && !"destroyed".equals(state)) deliver();
    }

    private void deliver() {
        for (final OnMapReadyCallback callback : pending) {
            main.post(() -> {
                if (!"destroyed".equals(state)) callback.onMapReady(map);
            });
        }
        pending.clear();
    }

    public void onCreate(Bundle savedInstanceState) { state = "created"; deliver(); }
    public void onStart() { state = "started"; }
    public void onResume() { state = "resumed"; }
    public void onPause() { state = "paused"; }
    public void onStop() { state = "stopped"; }
    public void onDestroy() { state = "destroyed"; pending.clear(); }

    /** Stand-in hook: the GoogleMap of this view, without waiting for getMapAsync. */
    public GoogleMap getMapNow() { return map; }

    /** Stand-in hook: the last lifecycle call forwarded (initialized, created, started, resumed, paused, stopped, destroyed). */
    public String getLifecycleState() { return state; }

    @Override protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawColor(0xffe8e6e0);
        Projection projection = map.getProjection();
        paint.setStyle(Paint.Style.STROKE);
        for (Polyline line : map.getPolylines()) {
            paint.setColor(line.getColor());
            paint.setStrokeWidth(line.getWidth());
            Point prev = null;
            for (LatLng p : line.getPoints()) {
                Point s = projection.toScreenLocation(p);
                if (prev != null) canvas.drawLine(prev.x, prev.y, s.x, s.y, paint);
                prev = s;
            }
        }
        paint.setStyle(Paint.Style.FILL);
        List<Marker> markers = map.getMarkers();
        markers.sort((a, b) -> Float.compare(a.getZIndex(), b.getZIndex()));
        for (Marker m : markers) {
            if (!m.isVisible()) continue;
            Point s = projection.toScreenLocation(m.getPosition());
            BitmapDescriptor icon = m.getIcon();
            Bitmap bitmap = icon == null ? null : icon.getBitmap(getContext());
            paint.setAlpha(Math.round(Math.max(0f, Math.min(1f, m.getAlpha())) * 255));
            if (bitmap != null && !bitmap.isRecycled()) {
                canvas.drawBitmap(bitmap, s.x - m.getAnchorU() * bitmap.getWidth(),
                        s.y - m.getAnchorV() * bitmap.getHeight(), paint);
            } else {
                paint.setColor(0xffea4335);
                paint.setAlpha(Math.round(Math.max(0f, Math.min(1f, m.getAlpha())) * 255));
                canvas.drawCircle(s.x, s.y - 16, 12, paint);
            }
        }
        paint.setAlpha(255);
    }
}
