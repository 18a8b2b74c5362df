package jp.co.cyvolor.evsupport_eu.models;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import jp.evvitor.android.AlphaDebug;
import jp.evvitor.evsmart.model.EVGcmServiceBase;
import jp.evvitor.evsmart.model.EVNick;
import jp.evvitor.evsmart.model.EVServiceBase;
import jp.evvitor.evsmart.model.PushInformationNotificationParameters;
import jp.evvitor.util.ForegroundCheckTask;
import jp.co.cyvolor.evsupport_eu.EVFirstMapsActivity;
import jp.co.cyvolor.evsupport_eu.EVLikedActivity;
import jp.co.cyvolor.evsupport_eu.R;

/**
 * Push message receiver for this app. It binds the shared base to this app's sender ID, activities
 * and icon, and adds handling for "mmc" messages.
 */
public class EVGcmService extends jp.evvitor.evsmart.model.EVGcmServiceBase {

	/**
	 * Job ID passed to the base enqueueWork for all work on this class. Keep it fixed for this
	 * class and don't reuse it for another one.
	 */
	static public final int JOB_ID = 1;
	static public void enqueueWork(Context context, Intent work) {
		Log.d("evsupport", "enqueueWork");
		enqueueWork(context, EVGcmService.class, JOB_ID, work);
	}

	/**
	 * The base gets a one-element sender list, the same value EVService.getSenderId returns.
	 */
	public EVGcmService() {
		super(new String[] { EVService.SENDER_ID });
	}

	@Override
	public Class getRootActivityClass() {
		return EVFirstMapsActivity.class;
	}

	@Override
	public Class getLikedActivityClass() {
		return EVLikedActivity.class;
	}

	@Override
	public String L(String key) {
		return super.L(key);
	}

	/**
	 * Set by a UI component that wants to hear about new unread counts. When non-null it gets an
	 * "update_unread_count" command. When null, only the stored count and the badge change.
	 */
	static public Handler handler;
	
	@Override
	protected void onMessage(Context context, Intent intent) {
		AlphaDebug.log(Log.DEBUG, "EVGcmService.onMessage", intent.toString());
		// onMessage may run before anything else has created these singletons. Each boot does
		// nothing once its singleton is initialized.
		EVResource.boot();
		EVService.boot(getApplicationContext());

		// Base handling always runs first; the "mmc" handling below is extra.
		super.onMessage(context, intent);


		Bundle data= intent.getExtras();
		if (data.containsKey("app_type") && data.containsKey("url")) {
			String app_type = data.getString("app_type");
			String url = data.getString("url");
			// parseInt throws on a missing or non-numeric NickID. This happens before the try
			// block, so the exception leaves onMessage.
			int NickID = Integer.parseInt(data.getString("NickID"));
			// Only "mmc" messages addressed to the currently loaded nick reach the notification
			// path.
			if (app_type.equals("mmc")  && data.containsKey("url") && NickID == EVNick.load().id) {
                String mmcTitle = data.getString("title");
				String mmcMessage = data.getString("message");
				// A missing or empty message means nothing is tracked, stored or shown.
				if (mmcMessage != null && mmcMessage.length() > 0) {
					try {
                        Log.i(EVGcmService.class.getName(), "AppIsInForeground(context) : " + (ForegroundCheckTask.isForeground(context) ? "true" : "false"));
                        // The event label joins title and message with "_". For example, title
                        // "Hi" and message "News" give "Hi_News".
                        trackEvent("notification",ForegroundCheckTask.isForeground(context) ? "system_recieved_in_foreground" : "system_recieved_in_background", mmcTitle + "_" + mmcMessage, 0L);

                        if (data.containsKey("info_count")) {
							// Counts arrive as strings. A non-numeric value throws into the catch
							// below, and no notification is posted.
							String info_count = data.getString("info_count", "0");
							EVService.saveInfoCont(Integer.parseInt(info_count));
						}
						if (data.containsKey("unread_count")) {
							String unread_count = data.getString("unread_count", "0");
							int unreadCount=Integer.parseInt(unread_count);
							EVService.saveUnreadCount(unreadCount);
                            // The count is saved before the handler is told. Anything the handler
                            // reads from storage therefore already holds the new value.
                            if(handler!=null){
                                Message msg = new Message();
                                Bundle bdl = new Bundle();
                                bdl.putString("cmd", "update_unread_count");
                                msg.setData(bdl);
                                handler.sendMessage(msg);
                            }
                            EVService.updateShortcutBadgeCount(unreadCount);
						}

						createMMCNotification(mmcTitle, mmcMessage, new PushInformationNotificationParameters(app_type, url));
					} catch (Exception e) {
						// Any failure in parsing, storing, tracking or posting ends here. The push
						// is then dropped without a notification.
						e.printStackTrace();
					}

				}

			}
		}

	}

	/**
	 * Posts a notification that opens the root activity and passes the push URL, tagged with
	 * from=push and the current language.
	 */
	private void createMMCNotification(String title, String message, PushInformationNotificationParameters parameters) {

		// The low 32 bits of the clock serve as both notification id and request code. Each push
		// gets its own entry and its own PendingIntent, so FLAG_UPDATE_CURRENT does not overwrite
		// an earlier one's extras. Two pushes in the same millisecond share an id.
		int notificationID = (int)System.currentTimeMillis();
		String targetURL = parameters.url;

		// getQuery returns null when the URL has no query. Mapping null to "" lets the separator
		// test below run.
		String query = Uri.parse(targetURL).getQuery()==null?"":Uri.parse(targetURL).getQuery();
		String passUrl;

		// mark the URL as opened from a push notification
		if(query.isEmpty()) {
			// "/news" becomes "/news?from=push"; "/news?id=3" becomes "/news?id=3&from=push".
			passUrl = targetURL + "?from=push";
		}else {
			passUrl = targetURL + "&from=push";
		}

		// from=push always comes before this, so "&" is the right separator, e.g.
		// "/news?from=push&lang=en".
		passUrl = passUrl + "&lang=" + EVService.getInstance().getLangConfig();

		// NEW_TASK is needed to start an activity from a service context. CLEAR_TOP reuses an
		// existing root activity and removes the activities above it.
		Intent intent = new Intent(this, getRootActivityClass())
				.putExtra("push_info_params", passUrl)
				.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);

		PendingIntent contentIntent =
				PendingIntent.getActivity(this, notificationID, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

		NotificationManager manager =
				(NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

		// From Android O a notification needs a channel, and the channel's importance governs it;
		// setPriority only matters on older releases.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			String notificationChannelId = EVServiceBase.getInstance().getNotificationChannelId();
			Notification n = new NotificationCompat.Builder(this, notificationChannelId)
					.setTicker(message)
					.setContentTitle(title)
					.setContentText(message)
					.setSmallIcon(getNotificationSmallIcon())
					.setAutoCancel(true)
					.setDefaults(Notification.DEFAULT_ALL)
					.setContentIntent(contentIntent)
					.setPriority(NotificationCompat.PRIORITY_HIGH).build();
			manager.notify(notificationID, n);
		}else {
			Notification n = new Notification.Builder(this)
					.setTicker(message)
					.setContentTitle(title)
					.setContentText(message)
					.setSmallIcon(getNotificationSmallIcon())
					.setAutoCancel(true)
					.setDefaults(Notification.DEFAULT_ALL)
					.setContentIntent(contentIntent)
					.setPriority(Notification.PRIORITY_HIGH).build();
			manager.notify(notificationID, n);
		}
	}

	@Override
	public int getNotificationSmallIcon() {
		return R.drawable.icon_silhouette;
	}

	@Override
	public String getApplicationName() {
		// A fixed string, unlike EVResource.getApplicationName, which follows the chosen language.
		return "EV Charging Station Finder";
	}
}
