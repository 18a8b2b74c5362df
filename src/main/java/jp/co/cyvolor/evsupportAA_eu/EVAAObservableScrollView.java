/*
 * ScrollView that forwards scroll changes to one registered listener, dropping repeated and
 * negative vertical positions.
 */
package jp.co.cyvolor.evsupportAA_eu;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class EVAAObservableScrollView extends ScrollView
{
    private ScrollViewListener scrollViewListener = null;
    private int lastt = 0;

    public EVAAObservableScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public EVAAObservableScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EVAAObservableScrollView(Context context) {
        super(context);
    }

    public void setOnScrollViewListener(ScrollViewListener l)
    {
        this.scrollViewListener = l;
    }

    public interface ScrollViewListener
    {
        /**
         * Receives the arguments of onScrollChanged in the same order (l, t, oldl, oldt), despite
         * the parameter names x, y, t, oldt.
         */
        void onScrollChanged(int x, int y, int t,int oldt);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // Only a new top position is reported: if t equals lastt, or t or oldt is negative, the
        // event is dropped and lastt stays unchanged, e.g. t=-5 is skipped.
        if (scrollViewListener != null&&lastt!=t) {
            if(t<0)return;
            if(oldt<0) return;
            lastt=t;
            scrollViewListener.onScrollChanged( l,  t,  oldl,  oldt);
        }
    }
}
