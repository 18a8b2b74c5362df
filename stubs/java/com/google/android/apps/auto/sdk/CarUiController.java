/*
 * Stand-in for the Android Auto SDK's CarUiController (com.google.android.apps.auto.sdk), not
 * served by any package registry; the car host that draws the status bar and menu is not rebuilt.
 * It hands out one StatusBarController and one MenuController per CarActivity, which keep what the
 * activity set so a runner can read the title and open or click the menu.
 */
package com.google.android.apps.auto.sdk;

public class CarUiController {
    private final StatusBarController mStatusBarController = new StatusBarController();
    private final MenuController mMenuController = new MenuController();

    public StatusBarController getStatusBarController() {
        return mStatusBarController;
    }

    public MenuController getMenuController() {
        return mMenuController;
    }
}
