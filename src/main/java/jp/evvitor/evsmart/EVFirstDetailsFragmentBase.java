/*
 * Keeps the shown spot and a WebView in static fields, so they outlive any single fragment
 * instance and are shared with other screens. savePoint ignores null, so loadPoint returns the
 * last non-null spot saved, or null before any is saved.
 */
package jp.evvitor.evsmart;

import jp.evvitor.evsmart.model.EVPoint;

/**
 * スポットの詳細情報を表示するためのFragment。
 *
 */
public abstract class EVFirstDetailsFragmentBase extends EVProtoDetailsFragmentBase {

    private static EVWebViewBase webView = null;
    protected static EVPoint _point = null;

    @Override
    protected EVPoint loadPoint() {
        return _point;
    }

    @Override
    protected void savePoint(EVPoint evpoint) {
        if (evpoint!=null){
        _point = evpoint;
        }
    }

    /** recycled static webview */
    public static EVWebViewBase geStaticWebView() {
        return webView;
    }

    @Override
    public EVWebViewBase getWebView() {
        return webView;
    }

    /** static webView setter */
    protected static void setWebView(EVWebViewBase newWebView) {
        // newWebView must not be null, since it is reloaded right after being stored.
        webView = newWebView;
        newWebView.reload();
    }

}
