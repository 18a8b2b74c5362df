/*
 * Routes incoming deep link URIs either to a spot detail screen or to configuration changes in the
 * shared EVServiceBase. At most one instance may be created: the constructor stores itself as the
 * static instance, and a second construction throws. Subclasses name the two detail activities.
 * showSpot opens one of them with the spot id, and paraseAndDispatch reads the path and query to
 * decide what to do.
 */
package jp.evvitor.evsmart;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import java.util.List;

import jp.evvitor.android.AlphaDebug;
import jp.evvitor.evsmart.model.EVServiceBase;

/**
 * Deep Link(Scheme URL)からの呼び出しに対応するクラス。
 */
public abstract class EVDeepLinkDispatcherBase {

    private static EVDeepLinkDispatcherBase instance;
    protected Context context;

    protected EVDeepLinkDispatcherBase(Context context) {
        this.context = context;
        if (instance != null) {
            AlphaDebug.log(Log.ERROR, "🚫duplicated");
            throw new IllegalStateException("🚫duplicated");
        }
        instance = this;
    }

    public static EVDeepLinkDispatcherBase getInstance() {
        // Only logs when no instance exists yet; it still returns null.
        if (instance == null) {
            AlphaDebug.log(Log.ERROR, "⚠ uninitialized");
        }
        return instance;
    }

    public void showSpot(int spotId, boolean IsRouteSpot) {
        Intent intent = new Intent(this.context, IsRouteSpot ? getRouteDetailsActivityClass(): getDetailsActivityClass());
        intent.putExtra("evpoint_id", spotId);
        // CLEAR_TOP removes any activities above an existing instance of that detail screen
        // instead of stacking another one on top.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        this.context.startActivity(intent);
    }

    /**
     * Returns true only when a spot screen was opened or at least one config key was applied. For
     * example, /spot/123 opens the normal detail screen for 123, /spot/123/EVRouteDetailsActivity
     * opens the route detail screen, and /spot/abc or /spot returns false.
     */
    public boolean paraseAndDispatch(Uri uri){
        Log.d("evsmart", "++++++ 渡ってきたURI: "+uri);
        boolean ret = false;
        List<String> paths = uri.getPathSegments();
        if (paths.size()>0){
            switch (paths.get(0)){
                case "spot":
                    // Any path segment with that name selects the route detail screen, not only
                    // the third one.
                    boolean isRouteSpot = paths.contains("EVRouteDetailsActivity");
                    if (paths.size() < 2) {
                        break;
                    }
                    String evpointId = paths.get(1);
                    int spotId;
                    try {
                        spotId = Integer.parseInt(evpointId);
                    } catch (NumberFormatException e) {
                        break;
                    }
                    showSpot(spotId, isRouteSpot);
                    ret = true;
                    break;
                case "config":
                    // Query keys are matched regardless of case, and unknown keys are ignored;
                    // lang is applied without any debug check.
                    for (String q : uri.getQueryParameterNames()) {
                        String val = uri.getQueryParameter(q);
                        switch (q.toLowerCase()) {
                            case "lang":
                                EVServiceBase.getInstance().setLangConfig(val);
                                ret = true;
                                break;
                            // Server and debug mode change only once the user has turned debug
                            // mode on in the app itself, so a web page's link can't switch them.
                            case "server":
                                if (!EVServiceBase.getInstance().getIsDebugMode()) break;
                                EVServiceBase.getInstance().setServerConfig(val);
                                ret = true;
                                break;
                            case "debug":
                                // Debug mode is read again for each key, so once debug=false has
                                // been applied, any later server key in the same link is ignored.
                                // Because this case runs only while debug mode is on, a link can
                                // keep it on or turn it off, but never turn it on.
                                if (!EVServiceBase.getInstance().getIsDebugMode()) break;
                                EVServiceBase.getInstance().setIsDebugMode(Boolean.parseBoolean(val));
                                ret = true;
                        }
                    }
                    break;
            }
        }
        return ret;
    }

    public abstract Class getDetailsActivityClass();
    public abstract Class getRouteDetailsActivityClass();

}
