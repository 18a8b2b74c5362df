/*
 * Stand-in for PagedListView of the car support UI library (com.google.android.gms.car.support),
 * which no package registry serves; the car host that renders it is not rebuilt here. Written from
 * this project's callers (EVAAActivityEuro and UnlimitedBrowsePagedListView): a FrameLayout holding
 * a RecyclerView laid out by a CarLayoutManager. It has no page buttons of its own; it only keeps
 * whether paging up and down would be possible (isPageUpEnabled / isPageDownEnabled).
 */
package com.google.android.gms.car.support;

import android.content.Context;
import android.os.Handler;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class PagedListView extends FrameLayout {
    /** Implemented by adapters that accept a cap on how many items they show. */
    public interface ItemCap {
        void setMaxItems(int maxItems);
    }

    /** Told when the list reaches or leaves its last row. */
    public abstract static class OnScrollListener {
        public void onReachBottom() {
        }

        public void onLeaveBottom() {
        }
    }

    protected final Handler mHandler = new Handler();
    protected final CarLayoutManager mLayoutManager;
    protected final RecyclerView mRecyclerView;
    protected OnScrollListener mOnScrollListener;
    protected final Runnable mPaginationRunnable = new Runnable() {
        @Override
        public void run() {
            updatePaginationButtons(true);
        }
    };

    private final RecyclerView.ItemDecoration mDefaultItemDecoration;
    private boolean mPageUpEnabled;
    private boolean mPageDownEnabled;

    public PagedListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PagedListView(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public PagedListView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        mLayoutManager = new CarLayoutManager(context);
        mRecyclerView = new RecyclerView(context);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setItemAnimator(new CarItemAnimator(mLayoutManager));
        mDefaultItemDecoration = new DividerItemDecoration(context, DividerItemDecoration.VERTICAL);
        mRecyclerView.addItemDecoration(mDefaultItemDecoration);
        addView(mRecyclerView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void setAdapter(RecyclerView.Adapter<? extends RecyclerView.ViewHolder> adapter) {
        mRecyclerView.setAdapter(adapter);
        updateMaxItems();
        mHandler.post(mPaginationRunnable);
    }

    public RecyclerView getRecyclerView() {
        return mRecyclerView;
    }

    public void removeDefaultItemDecoration() {
        mRecyclerView.removeItemDecoration(mDefaultItemDecoration);
    }

    /** The row view bound to adapter position {@code position}, or null if it is not laid out. */
    public View findViewByPosition(int position) {
        return mLayoutManager.findViewByPosition(position);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        updatePaginationButtons(false);
    }

    protected void updatePaginationButtons(boolean animate) {
        mPageUpEnabled = shouldEnablePageUpButton();
        mPageDownEnabled = shouldEnablePageDownButton();
    }

    protected boolean shouldEnablePageUpButton() {
        return !mLayoutManager.isAtTop();
    }

    protected boolean shouldEnablePageDownButton() {
        return !mLayoutManager.isAtBottom();
    }

    public boolean isPageUpEnabled() {
        return mPageUpEnabled;
    }

    public boolean isPageDownEnabled() {
        return mPageDownEnabled;
    }

    /** Passes calculateMaxItemCount() to an adapter that implements ItemCap. */
    protected void updateMaxItems() {
        RecyclerView.Adapter<?> adapter = mRecyclerView.getAdapter();
        if (adapter instanceof ItemCap) {
            ((ItemCap) adapter).setMaxItems(calculateMaxItemCount());
        }
    }

    /** -1: no cap. The stand-in sets no page limit, so there is never a cap. */
    protected int calculateMaxItemCount() {
        return -1;
    }

    protected void resetMaxPages() {
        updateMaxItems();
    }
}
