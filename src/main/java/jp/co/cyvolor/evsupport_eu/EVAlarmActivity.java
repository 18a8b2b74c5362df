/*
 * Specialises the shared charge-alarm activity: it names the activity the notification leads to
 * and the silhouette icon. It also fills both Notification and NotificationCompat builders with
 * the localized charge-complete title and icons.
 */
package jp.co.cyvolor.evsupport_eu;

import android.app.Notification;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.support.v4.app.NotificationCompat;

import jp.evvitor.evsmart.EVAlarmActivityBase;
import jp.evvitor.evsmart.model.EVServiceBase;
import jp.co.cyvolor.evsupport_eu.models.EVResource;

// 充電完了時刻の通知を行う
public class EVAlarmActivity extends EVAlarmActivityBase {
    /**
     * Looks the key up in the merged language table of the current service singleton.
     */
    public String L(String key) {
        return EVServiceBase.getInstance().getMergedLang().get(key);
    }

    @Override
    public Class getTargetActivity() {
        return EVFirstMapsActivity.class;
    }

    @Override
    public int getNotificationSmallIcon() {
        return R.drawable.icon_silhouette;
    }

    @Override
    public Notification.Builder makeNotification(Context context, Notification.Builder builder) {
        // If EVResource has not been booted, the builder comes back unchanged, with no title or
        // icons added.
        if (EVResource.getInstance() == null) {
            return builder;
        } else {
            return builder
                    .setContentTitle(L("ChargeCompleteTimeMessage"))
                    .setSmallIcon(EVResource.getInstance().getNotificationSmallIcon())
                    .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.icon));
        }
    }

    @Override
    public NotificationCompat.Builder makeNotification(Context context, NotificationCompat.Builder builder) {
        // Same rule as the platform-builder overload, applied to the support-library builder.
        if (EVResource.getInstance() == null) {
            return builder;
        } else {
            return builder
                    .setContentTitle(L("ChargeCompleteTimeMessage"))
                    .setSmallIcon(EVResource.getInstance().getNotificationSmallIcon())
                    .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.icon));
        }
    }
}
