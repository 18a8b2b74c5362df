package com.google.android.gms.car.support;

import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.RecyclerView;

public class CarItemAnimator extends DefaultItemAnimator {

    private final RecyclerView.ItemAnimator.ItemAnimatorFinishedListener mFinishedListener =
        new RecyclerView.ItemAnimator.ItemAnimatorFinishedListener() {
            public void onAnimationsFinished() {
                CarItemAnimator.this.mLayoutManager.offsetRows();
            }
        };
    final CarLayoutManager mLayoutManager;

    public CarItemAnimator(CarLayoutManager layoutManager) {
        this.mLayoutManager = layoutManager;
    }

    // Keeps the new holder's current alpha instead of the one set by the default change animation.
    public boolean animateChange(RecyclerView.ViewHolder oldHolder, RecyclerView.ViewHolder newHolder, int fromLeft,
            int fromTop, int toLeft, int toTop) {
        // Read before the super call, which changes the new holder's alpha for its fade. With a
        // null new holder the 0 is never used.
        float alpha = newHolder != null ? newHolder.itemView.getAlpha() : 0.0f;
        boolean result = super.animateChange(oldHolder, newHolder, fromLeft, fromTop, toLeft,
                toTop);
        if (newHolder != null) {
            newHolder.itemView.setAlpha(alpha);
        }
        return result;
    }

    // Offsets the layout manager's rows once all running animations have finished.
    public void onMoveFinished(RecyclerView.ViewHolder item) {
        // With nothing running the listener fires at once; otherwise it is queued until every
        // animation ends.
        isRunning(this.mFinishedListener);
    }
}
