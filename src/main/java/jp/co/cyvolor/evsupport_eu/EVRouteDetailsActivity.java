/*
 * Route details screen on top of its base class, with its own layout; on resume it restarts from
 * the map activity when EVServiceBase is missing.
 */
package jp.co.cyvolor.evsupport_eu;

import android.os.Bundle;
import android.util.Log;

import jp.evvitor.android.AlphaDebug;
import jp.evvitor.evsmart.EVRouteDetailsActivityBase;
import jp.evvitor.evsmart.model.EVServiceBase;

public class EVRouteDetailsActivity extends EVRouteDetailsActivityBase {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_route_web_view);

        AlphaDebug.log(Log.DEBUG);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // EVServiceBase is null when services were never booted in this process.
        if( EVServiceBase.getInstance() == null ) {
            EVFirstMapsActivity.reboot(this);
            return;
        }
    }
}
