/*
 * Route details fragment that keeps the current point and the web view in static fields, so every
 * instance shares them. setWebView replaces the shared view and reloads it immediately, so the
 * webView passed in must not be null.
 */
package jp.evvitor.evsmart;

import jp.evvitor.evsmart.model.EVPoint;

/**
 * ルート詳細画面のBase
 */
public abstract class EVRouteDetailsFragmentBase extends EVProtoDetailsFragmentBase {

    public EVRouteDetailsFragmentBase() {
        super();
    }

    protected static EVPoint _point;

    @Override
    protected EVPoint loadPoint() {
        return _point;
    }

    @Override
    protected void savePoint(EVPoint point) {
        _point = point;
    }

    private static EVWebViewBase webView;
    public static EVWebViewBase geStaticWebView() {
        return webView;
    }
    @Override
    public EVWebViewBase getWebView() {
        return webView;
    }

    protected static void setWebView(EVWebViewBase webView) {
        EVRouteDetailsFragmentBase.webView = webView;
        webView.reload();
    }
}
