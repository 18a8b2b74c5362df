package jp.evvitor.android.xamarin.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;

/**
 * Registration with the push service. The registration id that GcmServiceBase receives is kept
 * in this class's preferences together with the app version it was received under; after an app
 * update getRegistrationId returns "" until a new id arrives.
 */
public final class GcmClient {
	private static final String TAG = "GcmClient";
	public static final String ACTION_REGISTER = "com.google.android.c2dm.intent.REGISTER";
	public static final String ACTION_REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";
	public static final String ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";
	static final String REGISTRATION_PACKAGE = "com.google.android.gms";
	private static final String PREFERENCES = "jp.evvitor.android.xamarin.gcm";
	private static final String KEY_REGISTRATION_ID = "regId";
	private static final String KEY_APP_VERSION = "appVersion";

	private GcmClient() {
	}

	/**
	 * Asks the registration service of the Google Play services app for a registration id; its
	 * answer comes back as a REGISTRATION intent. Where that service is not installed nothing is
	 * sent, and the id arrives from elsewhere (EVGcmServiceBase.registerFCM sends the FCM token as
	 * a REGISTRATION intent).
	 */
	public static void register(Context context, String... senderIds) {
		Intent intent = new Intent(ACTION_REGISTER).setPackage(REGISTRATION_PACKAGE);
		if (context.getPackageManager().resolveService(intent, 0) == null) {
			Log.d(TAG, "no registration service; waiting for a registration id");
			return;
		}
		intent.putExtra("app", android.app.PendingIntent.getBroadcast(context, 0, new Intent(),
				android.app.PendingIntent.FLAG_IMMUTABLE));
		intent.putExtra("sender", TextUtils.join(",", senderIds));
		try {
			context.startService(intent);
		} catch (RuntimeException e) {
			Log.w(TAG, "register failed", e);
		}
	}

	/**
	 * Returns "" when no id is stored or it was stored under another app version.
	 */
	public static String getRegistrationId(Context context) {
		SharedPreferences prefs = getPreferences(context);
		if (prefs.getInt(KEY_APP_VERSION, Integer.MIN_VALUE) != getAppVersion(context)) {
			return "";
		}
		return prefs.getString(KEY_REGISTRATION_ID, "");
	}

	static void setRegistrationId(Context context, String registrationId) {
		getPreferences(context).edit()
				.putString(KEY_REGISTRATION_ID, registrationId)
				.putInt(KEY_APP_VERSION, getAppVersion(context))
				.apply();
	}

	static void clearRegistrationId(Context context) {
		getPreferences(context).edit().remove(KEY_REGISTRATION_ID).remove(KEY_APP_VERSION).apply();
	}

	/**
	 * Throws UnsupportedOperationException below API 8, where push registration does not exist.
	 */
	public static void checkDevice(Context context) {
		if (Build.VERSION.SDK_INT < 8) {
			throw new UnsupportedOperationException("Device must be at least API Level 8 (instead of " + Build.VERSION.SDK_INT + ")");
		}
	}

	/**
	 * Throws IllegalStateException unless the app declares a receiver for both the REGISTRATION
	 * and the RECEIVE action.
	 */
	public static void checkManifest(Context context) {
		PackageManager pm = context.getPackageManager();
		for (String action : new String[] { ACTION_REGISTRATION, ACTION_RECEIVE }) {
			Intent intent = new Intent(action).setPackage(context.getPackageName());
			if (pm.queryBroadcastReceivers(intent, 0).isEmpty()) {
				throw new IllegalStateException("No receiver for action " + action + " in " + context.getPackageName());
			}
		}
	}

	public static void checkGooglePlayServices(Context context) throws GooglePlayServicesNotAvailableException {
		int result = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context);
		if (result != ConnectionResult.SUCCESS) {
			throw new GooglePlayServicesNotAvailableException(result);
		}
	}

	private static SharedPreferences getPreferences(Context context) {
		return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
	}

	private static int getAppVersion(Context context) {
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			return info.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			return 0;
		}
	}
}
