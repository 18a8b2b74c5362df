/*
 * Map fragment that starts the camera at the user's location, uses "camera" as its camera
 * preferences name and reuses the WebView held statically by EVFirstDetailsFragmentBase.
 */
package jp.evvitor.evsmart;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;

/**
 *
 * 電気自動車充電スポットを地図で表示するFragment。
 *
 */
public abstract class EVFirstMapsFragmentBase extends EVProtoMapsFragmentBase {

    @Override
    protected void onIntializeMap(GoogleMap map) {

    }

    @Override
    protected LatLng getStartPoint() {
        // Location Y is used as latitude and X as longitude; a null start point means there is no
        // known user location.
        return getUserLocation() == null ? null : new LatLng(getUserLocation().getY(), getUserLocation().getX());
    }

    /**
     * get the static preloaded WebView from another fragment.
     * @return the webView
     */
    @Override
    public EVWebViewBase getWebView() {
        return EVFirstDetailsFragmentBase.geStaticWebView();
    }

    @Override
    protected String getCameraSharedPreferencesName() {
        return "camera";
    }
}
