/*
 * Receives any broadcast routed to it and only writes a debug log entry, ignoring the intent and
 * context.
 */
package jp.co.cyvolor.evsupportAA_eu;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class EVAABroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        Log.d("BR onReceive", "EVAABroadcastReceiver onReceive");

    }
}
