/*
 * Opens the map activity for a liked point: the callback starts the root activity in a new task
 * with the point as JSON in "evpoint", and records a notification-click event using the point's
 * name. A null point does nothing.
 */
package jp.co.cyvolor.evsupport_eu;

import android.content.Context;
import android.content.Intent;

import jp.evvitor.evsmart.EVLikedActivityBase;
import jp.evvitor.evsmart.model.EVJson;
import jp.evvitor.evsmart.model.EVPoint;
import jp.evvitor.util.CallbackFunction;

public class EVLikedActivity extends EVLikedActivityBase  {


    @Override
    public Class getRootActivityClass() {
        return jp.co.cyvolor.evsupport_eu.EVFirstMapsActivity.class;
    }

    @Override
    protected CallbackFunction<EVPoint> getCallbackFunction(final Context context)
    {
        return new CallbackFunction<EVPoint>() {
            @Override
            public void run(EVPoint p) {
                if (p != null ) {
                    // FLAG_ACTIVITY_NEW_TASK is needed because the given context may not be an
                    // Activity.
                    Intent intent = new Intent(context, getRootActivityClass())
                            .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("evpoint", EVJson.toJson(p));

                    //通知タップ時トラッキング
                    EVTracker.trackEvent("notification", "click", p.Name, 0L);

                    //普通にActivityを呼ぶと前のActivityを継承しつつ上に乗っていく
                    context.startActivity(intent);
                }
            }
        };
    }

}
