package com.google.android.gms.car.support;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

/**
 * PagedListView with support for unlimited browse format.
 */
public class UnlimitedBrowsePagedListView extends PagedListView {

  /**
   * Interface definition for a callback to be invoked when a key event
   * is dispatched to this view, before the view itself handles it.
   */
  public interface OnKeyEventListener {
    boolean onDispatchKeyEvent(KeyEvent event);
  }

  boolean mDisableListMovement;
  boolean mUnlimitedBrowse;

  private OnKeyEventListener mListener;

  private final RecyclerView.OnScrollListener mRecyclerViewOnScrollListener =
      new RecyclerView.OnScrollListener() {

        /**
         * If the disableListMovement() call straddled scrolling and ended up having no-ops in the
         * form of smooth scrolls, the list may end up in a state that wasn't meant to be. So we
         * protect against that here.
         */
        @Override
        public void onScrollStateChanged(RecyclerView rv, int newState) {
          if (newState == RecyclerView.SCROLL_STATE_IDLE) {
            // Reposted 400 ms later on every transition to idle.
            mHandler.postDelayed(mPaginationRunnable, 400L);
            if (mUnlimitedBrowse) {
              // Reapplies the stored lock state once scrolling stops, because
              // disableListMovement() skips locking while a scroll is in progress.
              lockListMovement(mDisableListMovement);
            }
          }
        }

        @Override
        public void onScrolled(RecyclerView view, int dx, int dy) {
          if (mOnScrollListener != null) {
            // Every other scroll takes the else branch, so a list that is at both top and bottom
            // reports onLeaveBottom().
            if (!mLayoutManager.isAtTop() && mLayoutManager.isAtBottom()) {
              mOnScrollListener.onReachBottom();
            } else if (mLayoutManager.isAtTop() || !mLayoutManager.isAtBottom()) {
              mOnScrollListener.onLeaveBottom();
            }
          }
          updatePaginationButtons(false);
        }
      };

  /**
   * Controls if user can move in the unlimited browse list.
   *
   * @param disable True to disable list movement, else false.
   */
  public void disableListMovement(boolean disable) {
    mDisableListMovement = disable;
    // no need to lock the scroller if there is an on going scrolling.
    if (mRecyclerView.getScrollState() == RecyclerView.SCROLL_STATE_IDLE
        && mUnlimitedBrowse) {
      lockListMovement(mDisableListMovement);
    }
  }

  /**
   * Sets the listener to be called for {@link OnKeyEventListener#onDispatchKeyEvent(KeyEvent)}
   *
   * @param listener The object being invoked on the event.
   */
  public void setOnUnlimitedBrowseListener(OnKeyEventListener listener) {
    mListener = listener;
  }

  /**
   * Toggles unlimited browse format.
   *
   * @param unlimitedBrowse True to toggle unlimited browse format, else false.
   */
  public void setUnlimitedBrowseEnabled(boolean unlimitedBrowse) {
    mUnlimitedBrowse = unlimitedBrowse;
    updateMaxItems();
  }

  public UnlimitedBrowsePagedListView(Context context, AttributeSet attrs) {
    super(context, attrs);
    mRecyclerView.setOnScrollListener(mRecyclerViewOnScrollListener);
  }

  public UnlimitedBrowsePagedListView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    mRecyclerView.setOnScrollListener(mRecyclerViewOnScrollListener);
  }

  public UnlimitedBrowsePagedListView(Context context, AttributeSet attrs, int defStyleAttr,
      int defStyleRes) {
    super(context, attrs, defStyleAttr, defStyleRes);
    mRecyclerView.setOnScrollListener(mRecyclerViewOnScrollListener);
  }

  /**
   * Freezes or unfreezes the list layout and toggles focusability of the children
   * before the first fully visible child and after the one following the last
   * fully visible child.
   *
   * @param lock
   *         True to freeze the layout and make those children unfocusable.
   *         False otherwise.
   */
  final void lockListMovement(boolean lock) {
    CarLayoutManager layoutManager = (CarLayoutManager) mRecyclerView.getLayoutManager();
    // This counts attached child views, not adapter items.
    int itemCount = layoutManager.getChildCount();

    mRecyclerView.setLayoutFrozen(lock);

    int firstFullyVisibleChildIndex = layoutManager.getFirstFullyVisibleChildIndex();
    for (int i = 0; i < firstFullyVisibleChildIndex; i++) {
      setListItemFocusable(i, !lock);
    }
    int lastFullyVisibleChildIndex = layoutManager.getLastFullyVisibleChildIndex();
    // Starting at last + 2 leaves the child right after the last fully visible one unchanged. For
    // example, with the last fully visible index 3 and 7 children, only indices 5 and 6 change.
    for (int i = lastFullyVisibleChildIndex + 2; i < itemCount; i++) {
      setListItemFocusable(i, !lock);
    }
  }

  private void setListItemFocusable(int childIndex, boolean focusable) {
    View child = mRecyclerView.getLayoutManager().getChildAt(childIndex);
    if (child != null) {
      child.setFocusable(focusable);
    }
  }

  @Override
  protected int calculateMaxItemCount() {
    // While unlimited browse is on, -1 replaces the superclass limit.
    return mUnlimitedBrowse ? -1 : super.calculateMaxItemCount();
  }

  @Override
  public boolean onInterceptTouchEvent(MotionEvent event) {
    // Only ACTION_MOVE is intercepted, so down and up events still reach children while movement
    // is disabled.
    if (mDisableListMovement && event.getAction() == MotionEvent.ACTION_MOVE) {
      return true;
    }
    return super.onInterceptTouchEvent(event);
  }

  @Override
  public boolean dispatchKeyEvent(KeyEvent event) {
    // The listener sees key events first, and returning true skips this view's own handling.
    if (mListener != null && mListener.onDispatchKeyEvent(event)) {
      return true;
    }
    return super.dispatchKeyEvent(event);
  }

  /**
   * Returns true if the page down button should be enabled.
   */
  @Override
  protected boolean shouldEnablePageDownButton() {
    // The page buttons stay disabled while movement is disabled, whatever the scroll position.
    return !mLayoutManager.isAtBottom() && !mDisableListMovement;
  }

  /**
   * Returns true if the page up button should be enabled.
   */
  @Override
  protected boolean shouldEnablePageUpButton() {
    return !mLayoutManager.isAtTop() && !mDisableListMovement;
  }

  public void resetUnlimitedBrowsePagedListView() {
    // This must run while unlimited browse is still enabled; after that flag is cleared,
    // disableListMovement() no longer calls lockListMovement(), so the layout would stay frozen.
    disableListMovement(false);
    setUnlimitedBrowseEnabled(false);
    resetMaxPages();
  }
}
