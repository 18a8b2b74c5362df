// Stand-in for the Google Maps Android API (a client of the Google Play services app, which no
// machine here has): screen <-> LatLng conversion for one camera and view size, with Web
// Mercator and 256 px tiles (world width 256 * 2^zoom px). The camera target sits at the centre
// of the padded area; the bearing rotates the map, the tilt is not modelled (the map is drawn
// flat). getVisibleRegion covers the whole view.
package com.google.android.gms.maps;

import android.graphics.Point;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.VisibleRegion;

public final class Projection {
    static final double TILE = 256.0;

    private final double tx, ty, scale, cx, cy, cos, sin;
    private final int width, height;

    Projection(CameraPosition camera, int width, int height, double centerX, double centerY) {
        this.tx = worldX(camera.target.longitude);
        this.ty = worldY(camera.target.latitude);
        this.scale = Math.pow(2.0, camera.zoom);
        this.cx = centerX;
        this.cy = centerY;
        this.width = width;
        this.height = height;
        double b = Math.toRadians(camera.bearing);
        this.cos = Math.cos(b);
        this.sin = Math.sin(b);
    }

    static double worldX(double lng) { return (lng + 180.0) / 360.0 * TILE; }

    static double worldY(double lat) {
        double s = Math.max(-0.9999, Math.min(0.9999, Math.sin(Math.toRadians(lat))));
        return (0.5 - Math.log((1 + s) / (1 - s)) / (4 * Math.PI)) * TILE;
    }

    static LatLng toLatLng(double wx, double wy) {
        wy = Math.max(0, Math.min(TILE, wy));
        double lat = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * wy / TILE))));
        return new LatLng(lat, wx / TILE * 360.0 - 180.0);
    }

    /** World (zoom 0) coordinates of a screen point: {x, y}, x not wrapped. */
    private double[] screenToWorld(double sx, double sy) {
        double ox = (sx - cx) / scale, oy = (sy - cy) / scale;
        return new double[] {tx + ox * cos - oy * sin, ty + ox * sin + oy * cos};
    }

    public Point toScreenLocation(LatLng location) {
        double dx = worldX(location.longitude) - tx;
        dx -= TILE * Math.floor((dx + TILE / 2) / TILE);       // the nearest copy of the world
        double dy = worldY(location.latitude) - ty;
        double ox = dx * cos + dy * sin, oy = -dx * sin + dy * cos;
        return new Point((int) Math.round(cx + ox * scale), (int) Math.round(cy + oy * scale));
    }

    public LatLng fromScreenLocation(Point point) {
        double[] w = screenToWorld(point.x, point.y);
        return toLatLng(w[0], w[1]);
    }

    public VisibleRegion getVisibleRegion() {
        double[][] corners = {screenToWorld(0, height), screenToWorld(width, height),
                screenToWorld(0, 0), screenToWorld(width, 0)};
        double minX = Double.MAX_VALUE, maxX = -Double.MAX_VALUE, minY = Double.MAX_VALUE, maxY = -Double.MAX_VALUE;
        for (double[] c : corners) {
            minX = Math.min(minX, c[0]); maxX = Math.max(maxX, c[0]);
            minY = Math.min(minY, c[1]); maxY = Math.max(maxY, c[1]);
        }
        LatLng sw, ne;
        if (maxX - minX >= TILE) {                              // the whole world is in view
            sw = new LatLng(toLatLng(0, maxY).latitude, -180.0);
            ne = new LatLng(toLatLng(0, minY).latitude, 179.99999999);
        } else {
            sw = toLatLng(minX, maxY);
            ne = toLatLng(maxX, minY);
        }
        return new VisibleRegion(toLatLng(corners[0][0], corners[0][1]), toLatLng(corners[1][0], corners[1][1]),
                toLatLng(corners[2][0], corners[2][1]), toLatLng(corners[3][0], corners[3][1]),
                new LatLngBounds(sw, ne));
    }
}
