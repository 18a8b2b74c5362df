/*
 * Stand-in for the Android Auto SDK's CarActivityService (com.google.android.apps.auto.sdk), not
 * served by any package registry. The car host binds such a service and asks getCarActivity() which
 * CarActivity to run; that host is not rebuilt here: a runner creates the service, reads
 * getCarActivity(), and creates and drives the activity (see CarActivity).
 */
package com.google.android.apps.auto.sdk;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

public abstract class CarActivityService extends Service {
    private final IBinder mBinder = new Binder();

    public abstract Class<? extends CarActivity> getCarActivity();

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }
}
