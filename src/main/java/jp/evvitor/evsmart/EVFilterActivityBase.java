/*
 * Hosts the filter screen: it inflates the subclass's layout, shows the support action bar, and
 * offers L for looking up translated strings in the service's merged language table.
 */
package jp.evvitor.evsmart;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import jp.evvitor.android.AlphaDebug;
import jp.evvitor.evsmart.model.EVServiceBase;

/**
 * スポットのフィルターパラメータを設定するためのActivity。/ show filter parameters screen Activity.
 */
public abstract class EVFilterActivityBase extends AppCompatActivity{

    protected abstract int getFilterActivityId();

    public String L(String key) {
        return EVServiceBase.getInstance().getMergedLang().get(key);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The subclass's layout id decides which filter content the screen holds.
        setContentView(getFilterActivityId());
        AlphaDebug.log(Log.DEBUG);
        getSupportActionBar().show();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

}
