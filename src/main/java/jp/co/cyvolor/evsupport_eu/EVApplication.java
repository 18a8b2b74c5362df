/*
 * Application entry point that installs MultiDex and boots the EVService and EVResource singletons
 * when the process starts.
 */
package jp.co.cyvolor.evsupport_eu;

import android.app.Application;
import android.content.Context;
import android.support.multidex.MultiDex;
import android.util.Log;

import jp.evvitor.android.AlphaDebug;
import jp.co.cyvolor.evsupport_eu.models.EVResource;
import jp.co.cyvolor.evsupport_eu.models.EVService;

public class EVApplication extends Application {

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex.install runs here, before onCreate, so the extra dex files are loaded before
        // any booted class is touched.
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        AlphaDebug.log(Log.DEBUG, "EVApplication.onCreate");

        try {
            // An IllegalStateException here is treated as "already booted" and only logged, so the
            // start continues.
            EVService.boot(this);
        } catch (java.lang.IllegalStateException e) {
            AlphaDebug.log(Log.INFO, "EVServiceは既に初期化されています");
        }
        try {
            EVResource.boot();
        } catch (java.lang.IllegalStateException e) {
            AlphaDebug.log(Log.INFO, "EVResourceは既に初期化されています");
        }
    }
}
