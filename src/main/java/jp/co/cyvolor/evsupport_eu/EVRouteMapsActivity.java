/*
 * Route map screen that checks on every resume whether a service instance exists. If none exists
 * it restarts from the first map activity, otherwise it records a screen view.
 */
package jp.co.cyvolor.evsupport_eu;

import jp.evvitor.evsmart.EVRouteMapsActivityBase;
import jp.evvitor.evsmart.model.EVServiceBase;

public class EVRouteMapsActivity extends EVRouteMapsActivityBase {
    @Override
    protected void onResume() {
        super.onResume();
        if (EVServiceBase.getInstance() == null)
            EVFirstMapsActivity.reboot(this);
        else
            EVTracker.trackScreen("route/mapFragment");
    }
    @Override
    protected int getMapActivityId() { return R.layout.activity_route_maps; }
    @Override
    protected void onInit() { }
}
