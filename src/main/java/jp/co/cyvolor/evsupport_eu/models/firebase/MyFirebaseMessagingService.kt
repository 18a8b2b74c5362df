package jp.co.cyvolor.evsupport_eu.models.firebase

import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.support.v4.app.NotificationCompat
import android.util.Log

import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage

import jp.evvitor.evsmart.model.EVServiceBase
import jp.co.cyvolor.evsupport_eu.EVFirstMapsActivity
import jp.co.cyvolor.evsupport_eu.R
import jp.co.cyvolor.evsupport_eu.models.EVGcmService
import jp.co.cyvolor.evsupport_eu.other.utilities

/**
 * Receives push tokens and messages: data messages go on to EVGcmService; any other message
 * becomes both a system notification and a direct launch of EVFirstMapsActivity.
 */
class MyFirebaseMessagingService: FirebaseMessagingService() {

    override fun onNewToken(token: String?) {
        Log.d("evtag", "onNewToken ")
        //onNewToken メソッドをオーバーライドすることで
        //registration_id がアプリケーションインスタンスに対して生成されたタイミングで処理が実行されます。
        if (token != null) {
            Log.d("evtag", "onNewToken $token")
            // The token is handed to EVGcmService as a legacy c2dm REGISTRATION intent carrying a
            // "registration_id" extra. A null token is dropped without starting the service.
            val intent = Intent(this, EVGcmService::class.java)
            intent.action = "com.google.android.c2dm.intent.REGISTRATION"
            // Setup Intent Extras
            intent.putExtra("registration_id", token)
            // A JobIntentService ignores startService on O+, so the work is enqueued
            EVGcmService.enqueueWork(this, intent)
        }
    }

    override fun onMessageReceived(remoteMessage: RemoteMessage?) {
        if (remoteMessage != null) {
            utilities.msg("From: ${remoteMessage.from}")
        }

        // A data message goes to EVGcmService as a GCM RECEIVE intent with the data as extras;
        // a notification message results in a posted notification and an immediate activity start.
        remoteMessage?.let {
            if (remoteMessage.data.isNotEmpty()) {
                val work = Intent(this, EVGcmService::class.java).setAction("com.google.android.c2dm.intent.RECEIVE")
                remoteMessage.data.forEach { (key, value) -> work.putExtra(key, value) }
                EVGcmService.enqueueWork(this, work)
                return@let
            }
            utilities.msg("Notification Message Body: " + remoteMessage.notification?.body)
            sendNotification(remoteMessage)
            val intent = Intent(this, EVFirstMapsActivity::class.java)
            // Starting an activity from a Service context needs NEW_TASK.
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            intent.putExtra("message", remoteMessage.notification?.body)
            startActivity(intent)
        }
    }

    private fun sendNotification(remoteMessage: RemoteMessage) {
        val intent = Intent(this, EVFirstMapsActivity::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        // Request code 0 and FLAG_ONE_SHOT mean the tap intent can fire only once.
        val pendingIntent = PendingIntent.getActivity(this, 0 /* Request code */, intent,
            PendingIntent.FLAG_ONE_SHOT or PendingIntent.FLAG_IMMUTABLE)

        val channelId = EVServiceBase.getInstance().notificationChannelId
        val notificationBuilder = NotificationCompat.Builder(this, channelId)
            .setContentText(remoteMessage.notification?.body)
            .setAutoCancel(true)
            .setSmallIcon(R.drawable.icon_silhouette)
            .setContentIntent(pendingIntent)

        val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        // The notification ID is always 0, so each message replaces the previously shown
        // notification.
        notificationManager.notify(0 /* ID of notification */, notificationBuilder.build())
    }


}
