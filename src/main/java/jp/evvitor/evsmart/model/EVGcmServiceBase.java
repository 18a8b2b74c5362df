/*
 * Registers the device for push delivery and turns incoming "liked" pushes into notifications.
 * registerFCM fetches an FCM token and hands it to EVGcmService as a C2DM-style registration
 * intent. onRegistered starts a background setup that builds the Azure NotificationHub, then tries
 * to register the hub with a tag from EVNick. All instances and the static helpers share the
 * static state: hub, notificationHubTag, registraionID and two one-time flags. Subclasses supply
 * the app name, the icon and the activity classes.
 */
package jp.evvitor.evsmart.model;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.microsoft.windowsazure.messaging.NotificationHub;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Iterator;

import jp.evvitor.android.AlphaTracker;
import jp.evvitor.android.xamarin.gcm.GcmClient;
import jp.evvitor.android.xamarin.gcm.GcmServiceBase;
import jp.evvitor.util.ForegroundCheckTask;
import jp.co.cyvolor.evsupport_eu.models.EVGcmService;

public abstract class EVGcmServiceBase extends GcmServiceBase {

	private static final String TAG = EVGcmServiceBase.class.getName();
	/**
	 * Stays null until initialize runs, so registerAzureTag skips hub registration and
	 * onUnRegistered skips hub unregistration while it is null.
	 */
	static NotificationHub hub;

	/**
	 * Looks the key up in the merged language map of the EVServiceBase singleton; used for the
	 * notification title and message text.
	 */
	public String L(String key) {
		return EVServiceBase.getInstance().getMergedLang().get(key);
	}

	/**
	 * Takes the sender IDs from PushHandlerBroadcastReceiverBase, as the static register overloads
	 * do.
	 */
	public EVGcmServiceBase() {
		super(PushHandlerBroadcastReceiverBase.getSenderIds());
		Log.i("GoogleCloudMessaging", "GcmService() constructor");
	}

	public EVGcmServiceBase(String[] senderIds) {
		super(senderIds);
		Log.i("GoogleCloudMessaging", "GcmService() constructor");
	}

	/**
	 * Written by register(context, tag) and registerWithGCM; registerAzureTag overwrites it with
	 * the EVNick tag, or "" when that tag is null.
	 */
	public static String notificationHubTag;
	/**
	 * Filled by registerAzureTag from GcmClient and passed to hub.register.
	 */
	public static String registraionID;

	/**
	 * Hub の設定をする
	 */
	public static void initialize(Context context) {
		EVServiceBase evsvc = EVServiceBase.getInstance();
		hub = new NotificationHub(evsvc.getHubName(), evsvc.getHubListenConnectionString(), context);
	}

	/**
	 * 名前だけ変えて、タグを設定しないバージョン。  オプションタグを設定しない場合のみ、このバージョンを呼ぶこと。
	 */
	public static void register(Context context) {
		// Leaves notificationHubTag as it currently is, then registers with GcmClient and requests
		// an FCM token.
		GcmClient.register(context, PushHandlerBroadcastReceiverBase.getSenderIds());
		registerFCM(context);
	}

	/**
	 * タグを設定して登録する
	 */
	public static void register(Context context, String notificationHubTag) {
		EVGcmServiceBase.notificationHubTag = notificationHubTag;
		GcmClient.register(context, PushHandlerBroadcastReceiverBase.getSenderIds());
		registerFCM(context);
	}

	public static void registerFCM(final Context context) {

		Log.d("evtag", "registerFCM " + notificationHubTag);

		// Asynchronous: the listener runs later, when Firebase completes the task. On failure it
		// only logs, so no registration intent is sent.
		FirebaseInstanceId.getInstance().getInstanceId()
				.addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
					@Override
					public void onComplete(Task<InstanceIdResult> task) {
						if (!task.isSuccessful()) {
							Log.w(TAG, "getInstanceId failed", task.getException());
							return;
						}

						// Get new Instance ID token
						String token = task.getResult().getToken();

						Log.d("evtag", "TOKEN " + token + " " + notificationHubTag);

						// token を registration_id として EVGcmService に渡す
						Intent intent = new Intent(context, EVGcmService.class);
						// The token travels in the C2DM registration action under the
						// registration_id extra, and the intent is queued as work for
						// EVGcmService.
						intent.setAction("com.google.android.c2dm.intent.REGISTRATION");
						intent.putExtra("registration_id", token);
						EVGcmService.enqueueWork(context, intent);
					}
				});
	}

	@Override
	protected void onRegistered(Context context, String registrationId) {
		// The registrationId argument is ignored here; registerAzureTag reads the ID again from
		// GcmClient.
		EVGcmServiceBase.makeSureInitializeGcm();//初始GCM，注册Azure tag
		EVGcmServiceBase.registerAzureTag();
	}

	/*
	 * Unregister された場合は Azure Hub からも unregister する
	 */
	@Override
	protected void onUnRegistered(Context context, String registrationId) {
		// Unregister failures are only printed. A null hub means initialize has not run.
		try {
			if (hub != null) {
				hub.unregister();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onMessage(Context context, Intent intent) {
		Log.i(TAG, "Received Notification");
		Log.i("GoogleCloudMessaging", "GCM Message Received!");

		// Joins every extra as key=value with no separator, so message=hi and PostID=3 become
		// "message=hiPostID=3". The result is logged and saved under last_msg with a synchronous
		// commit.
		StringBuilder strBuilder = new StringBuilder();
		if (null != intent && null != intent.getExtras()) {
			Iterator<String> it = intent.getExtras().keySet().iterator();

			while (it.hasNext()) {
				String key = it.next();

				strBuilder.append(key + "=" + intent.getExtras().get(key).toString());
			}
		}

		Log.d("onMessage", strBuilder.toString());
		SharedPreferences sharedPreferences = getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
		sharedPreferences.edit().putString("last_msg", strBuilder.toString()).commit();

		String msg = intent.getExtras().getString("message");
		// A notification is built only when both PointID and PostID are present and message is
		// non-empty. Any other message is just logged and stored.
		if (intent.getExtras().containsKey("PointID")
				&& intent.getExtras().containsKey("PostID")
				) {
			// The IDs arrive as strings and are parsed, e.g. "42" becomes 42.
			int pointID = Integer.parseInt(intent.getExtras().getString("PointID"));
			int postID = Integer.parseInt(intent.getExtras().getString("PostID"));
			String pointName = intent.getExtras().getString("PointName");
			Log.d("got message ids", pointID + " " + postID + " " + pointName);
			if (null != msg && msg.length() > 0) {

				String title = L("LikedNotificationAlertTitle");
				// The text of the message extra is not shown. The body is the localized template
				// with __POINTNAME__ replaced by PointName, e.g. "__POINTNAME__ liked" with
				// "Station A" becomes "Station A liked".
				String message = L("LikedNotificationAlertMessage").replace("__POINTNAME__", pointName);

				try {

					Log.i(TAG, "AppIsInForeground(context) : " + (ForegroundCheckTask.isForeground(context) ? "true" : "false"));
					trackEvent("notification", ForegroundCheckTask.isForeground(context) ? "system_recieved_in_foreground" : "system_recieved_in_background", "liked_" + message, 0L);

					LikedNotificationParameters params = new LikedNotificationParameters();
					params.pointID = pointID;
					params.postID = postID;
					createNotification(this.getApplicationName() + " - " + title, message, params);

					// Returns after posting; an exception only prints its stack trace, and the
					// method ends the same way.
					return;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * The current millisecond time, cut to an int, serves as both the notification ID and the
	 * PendingIntent request code. Notifications from different milliseconds therefore stay
	 * separate instead of replacing each other.
	 */
	void createNotification(String title, String message, LikedNotificationParameters params) {

		//Create an intent which is triggered when the notification is tapped.
		int notificationId = (int) System.currentTimeMillis();

		// Passes [pointID, postID] to the root activity. SINGLE_TOP with CLEAR_TOP reuses an
		// existing instance and removes the activities above it.
		Intent intent = new Intent(this, getRootActivityClass())
				.putExtra("liked_params",
						new int[]{params.pointID, params.postID})
				.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);

		PendingIntent pIntent = PendingIntent.getActivity(this, notificationId, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		// Below API 26 the framework builder needs no channel. From 26 the compat builder posts to
		// the channel ID from EVServiceBase, which createNotificationChannel makes.
		if (Build.VERSION.SDK_INT < 26) {
			Notification.Builder builder = new Notification.Builder(this);
			builder
					.setTicker(message)
					.setContentTitle(title)
					.setContentText(message)
					.setSmallIcon(getNotificationSmallIcon())
					.setAutoCancel(true)
					.setDefaults(Notification.DEFAULT_ALL)
					.setContentIntent(pIntent)
					.setPriority(Notification.PRIORITY_HIGH);
			notificationManager.notify(notificationId, builder.build());

		} else {
			String id = EVServiceBase.getInstance().getNotificationChannelId();

			NotificationCompat.Builder builder = new NotificationCompat.Builder(this, id);
			builder
					.setTicker(message)
					.setContentTitle(title)
					.setContentText(message)
					.setSmallIcon(getNotificationSmallIcon())
					.setAutoCancel(true)
					.setDefaults(Notification.DEFAULT_ALL)
					.setContentIntent(pIntent)
					.setPriority(Notification.PRIORITY_HIGH);

			notificationManager.notify(notificationId, builder.build());
		}
	}


	@Override
	protected void onError(Context context, String registrationId) {
	}

	@Override
	protected boolean onRecoverableError(Context context, String errorId) {
		return true;
	}

	/**
	 * Becomes true only once registerWithGCM has called register with a non-null tag. Until then,
	 * each makeSureInitializeGcm call starts another thread.
	 */
	private static boolean isGcmInitialized = false;

	public static void makeSureInitializeGcm() {
		if (!isGcmInitialized) {
			Thread thread = new Thread(new Runnable() {
				@Override
				public void run() {
					EVGcmServiceBase.registerWithGCM();
				}
			});
			thread.start();
		}
	}

	private static void registerWithGCM() {
		Log.d("evtag", "registerWithGCM");
		try {
			// 名前解決できなければ何もしない
			InetAddress.getByName("pushhub.example");
			Context currentContext = EVServiceBase.getInstance().context;
			GcmClient.checkDevice(currentContext);
			GcmClient.checkManifest(currentContext);
			GcmClient.checkGooglePlayServices(currentContext);
			Log.d(TAG, "Registering...");
			// The hub is built before the tag check, so it exists even when no tag is available
			// yet.
			EVGcmServiceBase.initialize(currentContext);
			//タグを設定して登録
			EVNick nick = EVNick.load();
			Log.d("registering nick", nick.id + " " + nick.salt + " " + (nick.tagForAzure() != null ? "1" : "0"));
			String tag = nick.tagForAzure();
			// With a null tag nothing is registered and the flag stays false, so the next
			// makeSureInitializeGcm tries again.
			if (tag != null) {
				//全てＯＫ, 実際に登録開始
				EVGcmServiceBase.notificationHubTag = tag;
				EVGcmServiceBase.register(currentContext);
				EVGcmServiceBase.isGcmInitialized = true;  //register呼び出し以降に1回限り初期化
			}
		} catch (java.net.UnknownHostException e) {
			//Server refused to be reachable
			//何もしない
		} catch (GooglePlayServicesNotAvailableException e) {
			//G.Play refused to be reachable
			//何もしない

		} catch (Exception e) {
			Log.d(TAG, "RegisterWithGCM() 内で, こけました");
			e.printStackTrace();
		}
	}

	public static void registerAzureTag() {
		Log.d("evtag", "registerAzureTag " + EVGcmServiceBase.isAzureTagInitialized);

		// The flag is set only after hub.register returns. A missing hub, an empty tag or a thrown
		// exception leaves it false, so a later call retries.
		if (!EVGcmServiceBase.isAzureTagInitialized) {//防止未完成之前重复调用
			registraionID = GcmClient.getRegistrationId(EVServiceBase.getInstance().getContext());

			//Tag 取出し後、Hub 登録開始
			EVGcmServiceBase.notificationHubTag = EVNick.load().tagForAzure();
			if (EVGcmServiceBase.notificationHubTag == null) {
				EVGcmServiceBase.notificationHubTag = "";
			}

			//タグに問題が無くて、HUBも存在したら、登録続行
			if (EVGcmServiceBase.hub != null && !EVGcmServiceBase.notificationHubTag.isEmpty()) {
				try {
					Log.d("Register with IDs", registraionID + " " + EVGcmServiceBase.notificationHubTag);
					EVGcmServiceBase.hub.register(registraionID, EVGcmServiceBase.notificationHubTag);
					isAzureTagInitialized = true;  //register呼び出し以降に1回限り初期化
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	public abstract String getApplicationName();

	public abstract int getNotificationSmallIcon();

	/**
	 * @return アプリのメインアクティビティ。Push通知のIntentでここが指定される。
	 */
	public abstract Class getRootActivityClass();

	/**
	 * Pushで呼ばれるアクティビティ
	 */
	public abstract Class getLikedActivityClass();

	protected void trackEvent(String category, String action, String label, Long value) {
		AlphaTracker.trackEvent(category, action, label, value);
	}

	private static boolean isAzureTagInitialized = false;

	public static void createNotificationChannel() {
		// Does nothing below API 26. From 26 it creates the channel only if none exists under the
		// configured ID, taking its name and importance from EVServiceBase.
		if (Build.VERSION.SDK_INT < 26)
			return;

		Context ctx = EVServiceBase.getInstance().getContext();
		NotificationManager notificationManager = ctx.getSystemService(NotificationManager.class);

		String id = EVServiceBase.getInstance().getNotificationChannelId();
		NotificationChannel channel = notificationManager.getNotificationChannel(id);
		if (null == channel) {
			CharSequence name = EVServiceBase.getInstance().getNotificationChannelName();
			int importance = EVServiceBase.getInstance().getNotificationChannelImportance();
			channel = new NotificationChannel(id, name, importance);
			// Configure the notification channel.
			channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
			notificationManager.createNotificationChannel(channel);
		}
	}

	public static NotificationChannel getNotificationChannel() {
		// Returns null below API 26. Otherwise it creates the channel when it is missing and then
		// reads it back from the manager.
		if (Build.VERSION.SDK_INT < 26)
			return null;

		Context ctx = EVServiceBase.getInstance().getContext();
		NotificationManager notificationManager = ctx.getSystemService(NotificationManager.class);

		String id = EVServiceBase.getInstance().getNotificationChannelId();
		NotificationChannel channel = notificationManager.getNotificationChannel(id);
		if (null == channel) {
			createNotificationChannel();
			channel = notificationManager.getNotificationChannel(id);
		}
		return channel;
	}
}
