/*
 * WebView that reports every scroll position change to one optional callback and signals
 * separately when the view has reached the bottom of its content. It also exposes protected scroll
 * measurement methods through public getters so outside code can read them.
 */
package jp.co.cyvolor.evsupportAA_eu;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

public class WebViewEx extends WebView {
    private OnScrollCallback mOnScrollCallback;

    public WebViewEx(Context context) {
        super(context);
    }

    public WebViewEx(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WebViewEx(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public interface OnScrollCallback {
        public void onScroll(int l, int t);
        public void onScrolledEnd();
    }

    public void setOnScrollCallback(OnScrollCallback onScrollCallback) {
        this.mOnScrollCallback = onScrollCallback;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (this.mOnScrollCallback != null) {
            this.mOnScrollCallback.onScroll(l, t);
            // Bottom is reached when the top offset plus the visible extent covers the full range,
            // e.g. range 2000, extent 800, t 1200 gives 2000 <= 2000; it fires on every scroll
            // change that satisfies this, not just once.
            if (computeVerticalScrollRange() <= t + computeVerticalScrollExtent()) {
                this.mOnScrollCallback.onScrolledEnd();
            }
        }
    }
    /**
     * These getters expose protected View measurements: the first two return the vertical scroll
     * range and vertical scroll offset, the third the vertical extent.
     */
    public int getcomputeHorizontalScrollRange(){
        return computeVerticalScrollRange();
    }
    public int getcomputeHorizontalScrollOffset(){
        return computeVerticalScrollOffset();
    }
    public int getcomputeVerticalScrollExtent(){
        return computeVerticalScrollExtent();
    }
}
