package jp.co.cyvolor.evsupportAA_eu;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Scroll bar beside the car detail page: an up button, a track with a thumb, a down button.
 * The buttons only report to the PaginationListener (0 up, 1 down); the owner scrolls and then
 * reports the new position with setParameters(range, offset, extent, animate), where range is the
 * largest scroll offset, offset the current one and extent the content height. A range or extent
 * of 0 or less means there is nothing to scroll: the thumb is hidden and both buttons disabled.
 */
public class EVAAPagedScrollBarView extends LinearLayout {

    public interface PaginationListener {
        /** direction: 0 = up, 1 = down */
        void onPaginate(int direction);
    }

    private static final int LIGHT = Color.WHITE;
    private static final int DARK = 0xDE000000;

    private final TextView mUpButton;
    private final TextView mDownButton;
    private final FrameLayout mTrack;
    private final View mThumb;
    private PaginationListener mPaginationListener;
    private int mRange;
    private int mOffset;
    private int mExtent;
    private int mColor = DARK;

    public EVAAPagedScrollBarView(Context context) {
        this(context, null);
    }

    public EVAAPagedScrollBarView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EVAAPagedScrollBarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(VERTICAL);
        mUpButton = makeButton(context, "\u25B2", 0);
        mDownButton = makeButton(context, "\u25BC", 1);
        mTrack = new FrameLayout(context);
        mThumb = new View(context);
        int thumbWidth = Math.round(4 * getResources().getDisplayMetrics().density);
        mTrack.addView(mThumb, new FrameLayout.LayoutParams(thumbWidth, 0, Gravity.CENTER_HORIZONTAL | Gravity.TOP));
        addView(mUpButton, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        addView(mTrack, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
        addView(mDownButton, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        mTrack.addOnLayoutChangeListener(new OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int l, int t, int r, int b, int ol, int ot, int or, int ob) {
                if (b - t != ob - ot) {
                    placeThumb(false);
                }
            }
        });
        applyColor();
        setParameters(0, 0, 0, false);
    }

    private TextView makeButton(Context context, String arrow, final int direction) {
        TextView button = new TextView(context);
        button.setText(arrow);
        button.setGravity(Gravity.CENTER);
        button.setTextSize(24);
        button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mPaginationListener != null) {
                    mPaginationListener.onPaginate(direction);
                }
            }
        });
        return button;
    }

    public void setPaginationListener(PaginationListener listener) {
        mPaginationListener = listener;
    }

    public void setParameters(int range, int offset, int extent, boolean animate) {
        mRange = range;
        mOffset = offset;
        mExtent = extent;
        boolean scrollable = range > 0 && extent > 0;
        mUpButton.setEnabled(scrollable && offset > 0);
        mDownButton.setEnabled(scrollable && offset < range);
        mUpButton.setAlpha(mUpButton.isEnabled() ? 1f : 0.3f);
        mDownButton.setAlpha(mDownButton.isEnabled() ? 1f : 0.3f);
        placeThumb(animate);
    }

    /** Thumb length: the visible share of the content; position: offset within range. */
    private void placeThumb(boolean animate) {
        int trackHeight = mTrack.getHeight();
        if (mRange <= 0 || mExtent <= 0 || trackHeight <= 0) {
            mThumb.setVisibility(mRange > 0 && mExtent > 0 ? INVISIBLE : GONE);
            return;
        }
        int viewport = Math.max(0, mExtent - mRange - 1);
        int minHeight = Math.round(16 * getResources().getDisplayMetrics().density);
        int thumbHeight = Math.min(trackHeight, Math.max(minHeight, (int) ((long) trackHeight * viewport / mExtent)));
        float fraction = Math.max(0f, Math.min(1f, mOffset / (float) mRange));
        float top = (trackHeight - thumbHeight) * fraction;
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mThumb.getLayoutParams();
        if (lp.height != thumbHeight) {
            lp.height = thumbHeight;
            mThumb.setLayoutParams(lp);
        }
        mThumb.setVisibility(VISIBLE);
        if (animate) {
            mThumb.animate().translationY(top).setDuration(150).start();
        } else {
            mThumb.setTranslationY(top);
        }
    }

    /** Light arrows and thumb, for a dark background. */
    public void setLightMode() {
        mColor = LIGHT;
        applyColor();
    }

    /** Dark arrows and thumb, for a light background. */
    public void setDarkMode() {
        mColor = DARK;
        applyColor();
    }

    private void applyColor() {
        mUpButton.setTextColor(mColor);
        mDownButton.setTextColor(mColor);
        mThumb.setBackgroundColor(mColor);
    }
}
