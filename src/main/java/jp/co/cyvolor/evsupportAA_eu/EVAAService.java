/*
 * Car activity service that names EVAAActivityEuro as the activity the Android Auto SDK should
 * run; configuration changes go straight to the superclass.
 */
package jp.co.cyvolor.evsupportAA_eu;

import android.content.res.Configuration;
import android.util.Log;

import com.google.android.apps.auto.sdk.CarActivity;
import com.google.android.apps.auto.sdk.CarActivityService;

public class EVAAService extends CarActivityService {

    @Override
    public Class<? extends CarActivity> getCarActivity() {
        Log.d("evtag","getCarActivity "+EVAAActivityEuro.class);
        return EVAAActivityEuro.class;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

}
