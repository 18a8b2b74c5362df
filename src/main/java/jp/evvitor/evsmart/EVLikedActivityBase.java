/*
 * Receives a broadcast whose "liked_params" int array carries a spot id in its first element,
 * fetches that spot through EVPointApi, and then opens the root activity with the spot as JSON.
 * Nothing opens when the array is missing or the fetch gives null.
 */
package jp.evvitor.evsmart;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import jp.evvitor.android.AlphaTracker;
import jp.evvitor.evsmart.api.EVPointApi;
import jp.evvitor.evsmart.model.EVJson;
import jp.evvitor.evsmart.model.EVPoint;
import jp.evvitor.util.CallbackFunction;

/**
 * 通知タップなどで前面に持ってくるための受信をするクラス。
 */
public abstract class EVLikedActivityBase extends BroadcastReceiver {

    public abstract Class getRootActivityClass();

    @Override
    public void onReceive(final Context context, Intent intent) {
        Bundle e = intent.getExtras();
        int[] likesParams = e.getIntArray("liked_params");
        if (likesParams != null) {
            // Only element 0 is read; the fetched spot is handled in the callback.
            EVPointApi.get(likesParams[0], getCallbackFunction(context));
        }
    }

    protected void trackEvent(String category, String action, String label, Long val){
        AlphaTracker.trackEvent(category, action, label, val);
    }

    protected CallbackFunction<EVPoint> getCallbackFunction(final Context context){
        return new CallbackFunction<EVPoint>() {
            @Override
            public void run(EVPoint point) {
                if (point != null) {
                    // NEW_TASK is required because this starts from a receiver context; a click
                    // event with the spot name is tracked before the activity starts.
                    Intent intent = new Intent(context, getRootActivityClass())
                            .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("evpoint", EVJson.toJson(point));
                    AlphaTracker.trackEvent("notification", "click", point.Name, 0l);
                    context.startActivity(intent);
                }
            }
        };

    }
}
