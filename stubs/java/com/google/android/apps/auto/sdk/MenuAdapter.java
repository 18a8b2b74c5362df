/*
 * Stand-in for the Android Auto SDK's MenuAdapter (com.google.android.apps.auto.sdk), not served by
 * any package registry; the car host that reads it to draw the menu is not rebuilt (see
 * MenuController for the host hooks).
 */
package com.google.android.apps.auto.sdk;

public abstract class MenuAdapter {
    public abstract int getMenuItemCount();

    public abstract MenuItem getMenuItem(int position);

    public void onMenuItemClicked(int position) {
    }
}
