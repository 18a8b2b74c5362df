/*
 * Stand-in for CarLayoutManager of the car support UI library (com.google.android.gms.car.support),
 * which no package registry serves; the car host that renders lists is not rebuilt here. A vertical
 * LinearLayoutManager with the queries this project's PagedListView classes make.
 */
package com.google.android.gms.car.support;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;

public class CarLayoutManager extends LinearLayoutManager {

    public CarLayoutManager(Context context) {
        super(context, VERTICAL, false);
    }

    /** Called when item animations end; rows are laid out again from their adapter positions. */
    public void offsetRows() {
        requestLayout();
    }

    /** True when the first item is fully shown (or there are none). */
    public boolean isAtTop() {
        if (getItemCount() == 0 || getChildCount() == 0) {
            return true;
        }
        return findFirstCompletelyVisibleItemPosition() == 0;
    }

    /** True when the last item is fully shown (or there are none). */
    public boolean isAtBottom() {
        if (getItemCount() == 0 || getChildCount() == 0) {
            return true;
        }
        return findLastCompletelyVisibleItemPosition() == getItemCount() - 1;
    }

    /** Index among the attached children of the first one fully inside the list, or -1. */
    public int getFirstFullyVisibleChildIndex() {
        for (int i = 0; i < getChildCount(); i++) {
            if (isFullyVisible(getChildAt(i))) {
                return i;
            }
        }
        return -1;
    }

    /** Index among the attached children of the last one fully inside the list, or -1. */
    public int getLastFullyVisibleChildIndex() {
        for (int i = getChildCount() - 1; i >= 0; i--) {
            if (isFullyVisible(getChildAt(i))) {
                return i;
            }
        }
        return -1;
    }

    private boolean isFullyVisible(View child) {
        int top = getPaddingTop();
        int bottom = getHeight() - getPaddingBottom();
        return child != null && getDecoratedTop(child) >= top && getDecoratedBottom(child) <= bottom;
    }
}
