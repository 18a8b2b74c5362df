/*
 * Search screen that, on each resume, reboots into the first map activity if no service instance
 * exists yet, and otherwise records a "search" screen view.
 */
package jp.co.cyvolor.evsupport_eu;

import jp.evvitor.evsmart.EVSearchActivityBase;
import jp.evvitor.evsmart.model.EVServiceBase;

public class EVSearchActivity extends EVSearchActivityBase {
    @Override
    protected void onResume() {
        super.onResume();
        if (EVServiceBase.getInstance() == null)
            EVFirstMapsActivity.reboot(this);
        else
            EVTracker.trackScreen("search");
    }
}
