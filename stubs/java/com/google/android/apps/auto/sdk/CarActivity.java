/*
 * Stand-in for the Android Auto SDK's CarActivity (com.google.android.apps.auto.sdk). That SDK is
 * not served by any package registry, and the car host that normally creates and drives a car
 * activity is not rebuilt here. This class holds only what the project calls, written from those
 * callers. Host side: a runner creates the subclass with its no-argument constructor, calls
 * hostAttach(Context), then the lifecycle methods, and shows getContentView() (for example as the
 * content of an ordinary Activity); getCarUiController() gives the status bar and menu it set, and
 * getStartedCarIntents() the intents it asked the car to start.
 */
package com.google.android.apps.auto.sdk;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public abstract class CarActivity extends ContextWrapper {
    private final CarUiController mCarUiController = new CarUiController();
    private final List<Intent> mStartedIntents = new ArrayList<>();
    private LayoutInflater mInflater;
    private FrameLayout mContentRoot;

    public CarActivity() {
        super(null);
    }

    /** Host hook: gives the activity the Context it runs on (the car host's job). */
    public final void hostAttach(Context base) {
        attachBaseContext(base);
    }

    public void onCreate(Bundle savedInstanceState) {
    }

    public void onStart() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onDestroy() {
    }

    public void onConfigurationChanged(Configuration newConfig) {
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    public void onRestoreInstanceState(Bundle savedInstanceState) {
    }

    /** Inflates with this activity as the views' Context. */
    public LayoutInflater getLayoutInflater() {
        if (mInflater == null) {
            mInflater = LayoutInflater.from(getBaseContext()).cloneInContext(this);
        }
        return mInflater;
    }

    @Override
    public Object getSystemService(String name) {
        if (LAYOUT_INFLATER_SERVICE.equals(name)) {
            return getLayoutInflater();
        }
        return super.getSystemService(name);
    }

    public void setContentView(View view) {
        FrameLayout root = getContentView();
        root.removeAllViews();
        root.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void setContentView(int layoutResId) {
        FrameLayout root = getContentView();
        root.removeAllViews();
        getLayoutInflater().inflate(layoutResId, root, true);
    }

    /** Host hook: the frame that holds what setContentView gave; the host puts it in a window. */
    public FrameLayout getContentView() {
        if (mContentRoot == null) {
            mContentRoot = new FrameLayout(this);
        }
        return mContentRoot;
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T findViewById(int id) {
        return mContentRoot == null ? null : (T) mContentRoot.findViewById(id);
    }

    public CarUiController getCarUiController() {
        return mCarUiController;
    }

    /** Asks the car to start an intent (navigation, dialer); the stand-in only records it. */
    public void startCarActivity(Intent intent) {
        mStartedIntents.add(intent);
    }

    /** Host hook: the intents given to startCarActivity, oldest first. */
    public List<Intent> getStartedCarIntents() {
        return Collections.unmodifiableList(mStartedIntents);
    }
}
