/*
 * Car activity service that names EVAAActivityEuro as its car activity and also listens for
 * configuration-change broadcasts while it exists, logging whether the device is now landscape or
 * portrait. onCreate registers the receiver and keeps the service in the static mContext, and
 * onDestroy unregisters it through that same field. onBind hands out a LocalBinder whose
 * getService returns this instance to in-process clients. The other lifecycle overrides only log.
 */
package jp.co.cyvolor.evsupportAA_eu;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import com.google.android.apps.auto.sdk.CarActivity;
import com.google.android.apps.auto.sdk.CarActivityService;

public class EVAAServiceUImode extends CarActivityService {
    static final private String TAG="EVAAServiceUImode";
    static private final String BCAST_CONFIGCHANGED = "android.intent.action.CONFIGURATION_CHANGED";
    /**
     * Static, so it holds the most recently created instance; onDestroy depends on onCreate having
     * set it.
     */
    static private Context mContext;
    @Override
    public Class<? extends CarActivity> getCarActivity() {
        return EVAAActivityEuro.class;
    }

    @Override
    public void onCreate(){
        Log.d("Serviceui LifeCycle", "onCreate()");
        //重要:レシーバ登録 クラス変数にコンテキストを格納
        mContext = this;
        IntentFilter intentFilter=new IntentFilter();
        intentFilter.addAction(BCAST_CONFIGCHANGED);
        registerReceiver(mBroadcastReceiver, intentFilter);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        Log.d("Serviceui LifeCycle", "onConfigurationChanged()");
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    private final IBinder mBinder = new LocalBinder();
    public class LocalBinder extends Binder {
        /**
         * Package-private, so only callers in this package can reach the service object through
         * the binder.
         */
        EVAAServiceUImode getService () {
            return EVAAServiceUImode.this;
        }
    }

    public BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(BCAST_CONFIGCHANGED)) {
                // 画面が縦横どちらに変わったかなどを取得できる
                Log.d("Serviceui LifeCycle", "receivedandroid.intent.action.CONFIGURATION_CHANGED");
                // Reads the current orientation from the service's own resources; any value other
                // than landscape, including undefined, is logged as portrait.
                int orientation = getResources().getConfiguration().orientation;
                if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    Log.d(TAG,"LANDSCAPE");
                } else {
                    Log.d(TAG,"PORTRAIT");
                }
            }
        }
    };

    @Override
    public void onDestroy() {
        Log.d("Serviceui LifeCycle", "onDestroy()");
        mContext.unregisterReceiver(mBroadcastReceiver);
    }

    @Override
    public void onStart(Intent intent, int startId) {
        Log.d("Serviceui LifeCycle", "onStart()");
    }
}
