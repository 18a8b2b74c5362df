/*
 * Filter screen that uses the activity_filter layout. Its Back press returns RESULT_OK with
 * filterSelectionCompleteKey set to true, so the caller knows the selection was finished.
 */
package jp.co.cyvolor.evsupport_eu;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import jp.evvitor.evsmart.EVFilterActivityBase;
import jp.evvitor.evsmart.model.EVServiceBase;

public class EVFilterActivity extends EVFilterActivityBase {

    /**
     * Public static values, so callers can use the same request code and extra key.
     */
    public static int requestCode = 777;
    public static String filterSelectionCompleteKey = "filterSelectionCompleteKey";
    protected int getFilterActivityId() {
        return R.layout.activity_filter;
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // If the process lost its singletons, EVFirstMapsActivity.reboot restarts the app and the
        // screen view is not tracked.
        if (EVServiceBase.getInstance() == null) {
            // サービスが未初期化なら起動し直す
            EVFirstMapsActivity.reboot(this);
        } else {
            EVTracker.trackScreen("filter");
        }
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        intent.putExtra(filterSelectionCompleteKey, true);
        // The result must be set before finish() or the caller does not receive it; super then
        // runs its default back handling.
        setResult(Activity.RESULT_OK, intent);
        this.finish();

        super.onBackPressed();
    }
}
