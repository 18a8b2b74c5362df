/*
 * Turns a received alarm broadcast into a status-bar notification that opens the subclass's target
 * activity. A spot saved under the "AlartPoint" preference, if there is one, is passed along as
 * the "evpoint" extra. Subclasses supply the target activity, the icon and the notification
 * content through the two makeNotification overloads. One overload is used on Android O and later
 * with the service's notification channel, the other on older versions, where sound, LED and
 * defaults are set on the built notification.
 */
package jp.evvitor.evsmart;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import jp.evvitor.evsmart.model.EVServiceBase;

/**
 * Broadcast Receiver。アラーム処理の受信する。
 */
public abstract class EVAlarmActivityBase extends BroadcastReceiver {

    public abstract Class getTargetActivity();
    public abstract int getNotificationSmallIcon();
    /**
     * Subclasses fill in the content on the given builder and return it; onReceive then adds the
     * time, the tap intent and auto-cancel.
     */
    public abstract NotificationCompat.Builder makeNotification(Context context, NotificationCompat.Builder b);
    public abstract Notification.Builder makeNotification(Context context, Notification.Builder b);

    @Override
    public void onReceive(Context context, Intent intent) {
        Intent notificationIntent = new Intent(context, getTargetActivity());
        String evPoint = EVServiceBase.getSharedPreferences(context).getString("AlartPoint", null);
        if (evPoint != null && !evPoint.isEmpty()) {
            notificationIntent.putExtra("evpoint", evPoint);
        }
        // A receiver has no activity task of its own, so NEW_TASK is needed; CLEAR_TASK makes the
        // opened activity replace whatever that task held.
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one pending intent and overwrites its
        // extras, so a tap carries the most recently saved spot.
        PendingIntent contentIntent = PendingIntent.getActivity(context,
                0, notificationIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationManager nm = (NotificationManager)
                context.getSystemService(Context.NOTIFICATION_SERVICE);

        // Notification channels are required from O on, so the compat builder gets the service's
        // channel id there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String id = EVServiceBase.getInstance().getNotificationChannelId();
            NotificationCompat.Builder builder = makeNotification(context, new NotificationCompat.Builder(context, id));
            builder.setWhen(System.currentTimeMillis());
            builder.setContentIntent(contentIntent);
            builder.setAutoCancel(true);

            Notification notification = builder.build();
            // Both branches post with id 0, so each alarm replaces the previous notification
            // instead of adding another.
            nm.notify(0, notification);
        } else {
            Notification.Builder builder = makeNotification(context, new Notification.Builder(context));
            builder.setWhen(System.currentTimeMillis());
            builder.setContentIntent(contentIntent);
            builder.setAutoCancel(true); // クリック後通知を削除
            Notification notification = builder.getNotification();
            // On older versions, DEFAULT_ALL, a blue LED blinking 100 ms on and 100 ms off, and
            // the default notification sound are set directly on the built notification.
            notification.defaults = Notification.DEFAULT_ALL;
            notification.ledARGB = Color.BLUE;
            notification.ledOnMS = 100;
            notification.ledOffMS = 100;
            notification.flags |= Notification.FLAG_SHOW_LIGHTS;

            Uri uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            notification.sound = uri;
            nm.notify(0, notification);
        }
    }


}
