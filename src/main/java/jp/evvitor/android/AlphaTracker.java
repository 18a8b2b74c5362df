/*
 * Sends screen-view and event hits through one shared analytics Tracker held in a static field,
 * which boot must fill before any hit goes out; until then each track call only writes an error
 * log line. trackForWebView turns a list of strings into one of those calls.
 */
package jp.evvitor.android;

import android.content.Context;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.List;
import java.util.Map;

public class AlphaTracker {
	static public Tracker tracker = null;

	static public void boot(Context context, int target) {
		// Setup runs only while no tracker is held; if the lookup yields null, a later boot tries
		// again.
		if (!isInitialized()) {
			AnalyticsTrackers.initialize(context);
			tracker = AnalyticsTrackers.getInstance().get(target);
		}
	}

	static public boolean isInitialized() {
		return tracker != null;
	}

	static public void trackScreen(String screenName, String category, String action, List<Map.Entry<String, String>> customDimensions) {
        if (tracker != null) {
            AlphaDebug.log(android.util.Log.INFO, "📈", "\"" + screenName + "\"");
	        tracker.setScreenName(screenName);
			tracker.send(new HitBuilders.ScreenViewBuilder()
				.build());
		}
		else {
			AlphaDebug.log(android.util.Log.ERROR, "🚫uninitialized", "\"" + screenName + "\"");
		}
    }

	static public void trackScreen(String screenName) {
		trackScreen(screenName, "default", screenName, null);
	}

	static public void trackEvent(String category, String action, String label, Long value) {
		if (tracker != null) {
			// A null value throws NullPointerException here and in the error branch below.
			AlphaDebug.log(android.util.Log.INFO, "📈", "\"" + category + "\",\"" + action + "\",\"" + label + "\"," + value.toString());
			tracker.send(new HitBuilders.EventBuilder()
				.setCategory(category)
				.setAction(action)
				.setLabel(label)
				.setValue(value)
				.build());
		}
		else {
			AlphaDebug.log(android.util.Log.ERROR, "🚫uninitialized", "\"" + category + "\",\"" + action + "\",\"" + label + "\"," + value.toString());
		}
	}

	static public void trackEvent(String category, String action, String label) {
		trackEvent(category, action, label, (long)0);
	}

	static public void trackForWebView(List<String> dat) {
		// Four or more items make an event: category, action, label, value, with action and label
		// URL-decoded as UTF-8 but category left as is. For ["ui","tap%20it","x","5"] this sends
		// ("ui","tap it","x",5), and a value that fails to parse stays 0. A four-item list
		// starting with "screen" still takes this branch.
		if (4 <= dat.size()) {
			Long value = (long)0;
			try {
				value = Long.parseLong(dat.get(3));
			}
			catch (Exception e) {
				e.printStackTrace();
			}
			try {
				trackEvent(dat.get(0), URLDecoder.decode(dat.get(1), "UTF-8"), URLDecoder.decode(dat.get(2), "UTF-8"), value);
			}
			catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		else if (2 <= dat.size() && dat.get(0).equals("screen")) {
			trackScreen(dat.get(1).replace("%EF%BC%8F", "/"));
		}
	}

	static public void setCustomDimension(int index, String value) {
		// Without a tracker the dimension is dropped and nothing is logged.
		if (tracker != null) {
			tracker.send(new HitBuilders.ScreenViewBuilder()
				.setCustomDimension(index, value)
				.build());
		}
	}
}
