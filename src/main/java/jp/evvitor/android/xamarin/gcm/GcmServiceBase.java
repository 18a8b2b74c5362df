/*
 * Dispatches each enqueued intent by its action: RECEIVE goes straight to onMessage, and
 * REGISTRATION is split by its extras into a new id, an unregistration or an error. A new id is
 * saved through GcmClient before onRegistered runs. An unregistration clears the stored id and
 * passes the old one to onUnRegistered.
 */
package jp.evvitor.android.xamarin.gcm;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v4.app.JobIntentService;
import android.util.Log;

/**
 * Handles the REGISTRATION and RECEIVE intents enqueued to it (by GcmBroadcastReceiverBase or
 * directly) and calls the hooks.
 */
public abstract class GcmServiceBase extends JobIntentService {
	private static final String TAG = "GcmServiceBase";
	/** An error that may pass; onRecoverableError decides whether registration is tried again. */
	public static final String ERROR_SERVICE_NOT_AVAILABLE = "SERVICE_NOT_AVAILABLE";
	private static final int MAX_RETRIES = 3;
	/**
	 * Static, so the count is shared by all instances and carries over between jobs; it is reset
	 * to 0 on success and whenever an error reaches onError.
	 */
	private static int retries = 0;

	protected final String[] senderIds;

	protected GcmServiceBase(String... senderIds) {
		this.senderIds = senderIds;
	}

	protected abstract void onRegistered(Context context, String registrationId);

	protected abstract void onUnRegistered(Context context, String registrationId);

	protected abstract void onMessage(Context context, Intent intent);

	protected abstract void onError(Context context, String errorId);

	protected boolean onRecoverableError(Context context, String errorId) {
		return true;
	}

	@Override
	protected void onHandleWork(@NonNull Intent intent) {
		Context context = getApplicationContext();
		String action = intent.getAction();
		if (GcmClient.ACTION_REGISTRATION.equals(action)) {
			handleRegistration(context, intent);
		} else if (GcmClient.ACTION_RECEIVE.equals(action)) {
			onMessage(context, intent);
		} else {
			Log.w(TAG, "unexpected action " + action);
		}
	}

	private void handleRegistration(Context context, Intent intent) {
		String registrationId = intent.getStringExtra("registration_id");
		String error = intent.getStringExtra("error");
		if (registrationId != null) {
			retries = 0;
			GcmClient.setRegistrationId(context, registrationId);
			onRegistered(context, registrationId);
		} else if (intent.getStringExtra("unregistered") != null) {
			// Read before clearing, because getRegistrationId returns "" once the keys are
			// removed.
			String oldId = GcmClient.getRegistrationId(context);
			GcmClient.clearRegistrationId(context);
			onUnRegistered(context, oldId);
		} else if (error != null) {
			// Only SERVICE_NOT_AVAILABLE is retried, at most MAX_RETRIES times in a row: with 3,
			// three errors re-register and the fourth in a row goes to onError.
			if (ERROR_SERVICE_NOT_AVAILABLE.equals(error) && onRecoverableError(context, error) && retries < MAX_RETRIES) {
				retries++;
				GcmClient.register(context, senderIds);
			} else {
				retries = 0;
				onError(context, error);
			}
		}
	}
}
