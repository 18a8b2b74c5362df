package jp.evvitor.android.xamarin.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.JobIntentService;

/**
 * Passes every intent it receives to the service that getGcmServiceType names.
 */
public abstract class GcmBroadcastReceiverBase extends BroadcastReceiver {
	/**
	 * JobIntentService needs one job id per service class; EVGcmService enqueues its own work with
	 * JOB_ID 1, so this must be the same.
	 */
	protected int getJobId() {
		return 1;
	}

	public abstract Class getGcmServiceType();

	@Override
	public void onReceive(Context context, Intent intent) {
		JobIntentService.enqueueWork(context, getGcmServiceType(), getJobId(), intent);
	}
}
