// Stand-in for the Google Maps Android API's SupportMapFragment (a client of the Google Play
// services app, which no machine here has). A support-library Fragment whose view is a MapView
// stand-in; it forwards its lifecycle to that view and hands the GoogleMap to getMapAsync
// callbacks on the main looper once the view exists (callbacks given earlier wait for it).
// Test hook: getMapNow() (the map of the current view, or null before onCreateView).
package com.google.android.gms.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class SupportMapFragment extends Fragment {
    private MapView mapView;
    private final List<OnMapReadyCallback> pending = new ArrayList<>();

    public SupportMapFragment() {}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mapView = new MapView(inflater.getContext());
        mapView.onCreate(savedInstanceState);
        for (OnMapReadyCallback callback : pending) mapView.getMapAsync(callback);
        pending.clear();
        return mapView;
    }

    public void getMapAsync(OnMapReadyCallback callback) {
        if (callback == null) throw new NullPointerException("callback must not be null.");
        if (mapView != null) mapView.getMapAsync(callback);
        else pending.add(callback);
    }

    /** Stand-in hook: the GoogleMap of the current view, without waiting; null before the view exists. */
    public GoogleMap getMapNow() { return mapView == null ? null : mapView.getMapNow(); }

    @Override public void onStart() { super.onStart(); if (mapView != null) mapView.onStart(); }

    @Override public void onResume() { super.onResume(); if (mapView != null) mapView.onResume(); }

    @Override public void onPause() { if (mapView != null) mapView.onPause(); super.onPause(); }

    @Override public void onStop() { if (mapView != null) mapView.onStop(); super.onStop(); }

    @Override public void onDestroyView() {
        if (mapView != null) mapView.onDestroy();
        mapView = null;
        super.onDestroyView();
    }
}
