/*
 * Stand-in for the Android Auto SDK's StatusBarController (com.google.android.apps.auto.sdk), not
 * served by any package registry; the car host that draws the status bar is not rebuilt. It keeps
 * the title and day/night style the activity sets; a runner reads them with getTitle() and
 * getDayNightStyle().
 */
package com.google.android.apps.auto.sdk;

public class StatusBarController {
    private CharSequence mTitle;
    private int mDayNightStyle;

    public void setTitle(CharSequence title) {
        mTitle = title;
    }

    /** Host hook: the last title set, or null. */
    public CharSequence getTitle() {
        return mTitle;
    }

    /** The project passes 2 for night and 3 for day. */
    public void setDayNightStyle(int style) {
        mDayNightStyle = style;
    }

    /** Host hook: the last style set, 0 if none. */
    public int getDayNightStyle() {
        return mDayNightStyle;
    }
}
