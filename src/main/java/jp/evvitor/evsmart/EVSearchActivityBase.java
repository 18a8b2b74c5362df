/*
 * Base search screen. It loads its layout by resource key only when both the service and resource
 * singletons exist. On each resume it sets the localized "Search" title when the service exists,
 * and records a "search" screen view either way.
 */
package jp.evvitor.evsmart;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import jp.evvitor.android.AlphaTracker;
import jp.evvitor.evsmart.model.EVResourceBase;
import jp.evvitor.evsmart.model.EVServiceBase;

public abstract class EVSearchActivityBase extends AppCompatActivity {
    protected String L(String key) {
        return EVServiceBase.getInstance().getMergedLang().get(key);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (EVServiceBase.getInstance() != null && EVResourceBase.getInstance() != null) {
            setContentView(EVResourceBase.getInstance().getResourceId("Layout.SearchActivity"));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (EVServiceBase.getInstance() != null) {
            setTitle(L("Search"));
        }
        trackScreen("search");
    }

    protected void trackScreen(String screen) {
        AlphaTracker.trackScreen("search");
    }
}
