/*
 * Stand-in for the Android Auto SDK's MenuController (com.google.android.apps.auto.sdk), not
 * served by any package registry; the car host that shows the menu is not rebuilt. It keeps the
 * root adapter and whether the menu button is shown. Host side: getMenuItems() lists what the menu
 * would show, clickMenuItem(position) does what a tap on that item does.
 */
package com.google.android.apps.auto.sdk;

import java.util.ArrayList;
import java.util.List;

public class MenuController {
    private MenuAdapter mRootMenuAdapter;
    private boolean mMenuButtonShown;

    public void setRootMenuAdapter(MenuAdapter adapter) {
        mRootMenuAdapter = adapter;
    }

    public void showMenuButton() {
        mMenuButtonShown = true;
    }

    public void hideMenuButton() {
        mMenuButtonShown = false;
    }

    /** Host hook. */
    public MenuAdapter getRootMenuAdapter() {
        return mRootMenuAdapter;
    }

    /** Host hook. */
    public boolean isMenuButtonShown() {
        return mMenuButtonShown;
    }

    /** Host hook: the root menu's items as the adapter gives them now (empty without adapter). */
    public List<MenuItem> getMenuItems() {
        List<MenuItem> items = new ArrayList<>();
        if (mRootMenuAdapter != null) {
            int count = mRootMenuAdapter.getMenuItemCount();
            for (int i = 0; i < count; i++) {
                items.add(mRootMenuAdapter.getMenuItem(i));
            }
        }
        return items;
    }

    /** Host hook: a tap on root menu item {@code position}. */
    public void clickMenuItem(int position) {
        if (mRootMenuAdapter == null) {
            throw new IllegalStateException("no root menu adapter set");
        }
        if (position < 0 || position >= mRootMenuAdapter.getMenuItemCount()) {
            throw new IndexOutOfBoundsException("menu item " + position);
        }
        mRootMenuAdapter.onMenuItemClicked(position);
    }
}
