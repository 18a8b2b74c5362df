/*
 * Keeps one process-wide instance that holds a context and caches one Tracker per configuration
 * resource id, so repeated get calls with the same id return the same Tracker. initialize and
 * getInstance are synchronized on the class and get on the instance, so no two threads can create
 * a tracker for the same id.
 */
package jp.evvitor.android;

import android.content.Context;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import java.util.HashMap;
import java.util.Map;

/**
 * One tracker per tracker configuration resource, made on first use. initialize must be called
 * before getInstance; later calls keep the first context.
 */
public final class AnalyticsTrackers {
	private static AnalyticsTrackers instance;

	private final Context context;
	private final Map<Integer, Tracker> trackers = new HashMap<>();

	private AnalyticsTrackers(Context context) {
		// Stores the application context where there is one, so the long-lived singleton does not
		// hold on to an activity.
		this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
	}

	public static synchronized void initialize(Context context) {
		if (instance == null) {
			instance = new AnalyticsTrackers(context);
		}
	}

	public static synchronized AnalyticsTrackers getInstance() {
		if (instance == null) {
			throw new IllegalStateException("AnalyticsTrackers.initialize has not been called");
		}
		return instance;
	}

	public synchronized Tracker get(int xmlRes) {
		Tracker tracker = trackers.get(xmlRes);
		if (tracker == null) {
			tracker = GoogleAnalytics.getInstance(context).newTracker(xmlRes);
			trackers.put(xmlRes, tracker);
		}
		return tracker;
	}
}
