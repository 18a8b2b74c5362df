/*
 * Static wrapper over AlphaTracker that boots it with the app's tracker XML resource. It adds
 * convenience overloads: each short form fills in defaults and calls the full form, and the full
 * form passes straight to AlphaTracker.
 */
package jp.co.cyvolor.evsupport_eu;

import android.content.Context;

import java.util.List;
import java.util.Map;

import jp.evvitor.android.AlphaTracker;

public class EVTracker extends AlphaTracker {
    public static void boot(Context context) {
        AlphaTracker.boot(context, R.xml.app_tracker);
    }
    public static void trackScreen(String screenName, String key, String value, List<Map.Entry<String, String>> dimensions) {
        AlphaTracker.trackScreen(screenName, key, value, dimensions);
    }
    public static void trackScreen(String screenName) {
        // The key is "default", the value is the screen name itself, and no extra dimensions are
        // sent.
        trackScreen(screenName, "default", screenName, null);
    }
    public static void trackEvent(String category, String action, String label, Long value) {
        AlphaTracker.trackEvent(category, action, label, value);
    }
    public static void trackEvent(String category, String action, String label) {
        // Events sent without a value are recorded with 0.
        trackEvent(category, action, label, 0l);
    }
    public static void setCustomDimension(int index, String value) {
        AlphaTracker.setCustomDimension(index, value);
    }
    public static void setCustomDimension(int index, int value) {
        // Ints are sent as their decimal string, so 3 becomes "3".
        setCustomDimension(index, String.valueOf(value));
    }
    public static void setCustomDimension(int index, boolean value) {
        // Booleans are sent as the text "ON" or "OFF" rather than as numbers.
        setCustomDimension(index, getCustomDimensionToggleString(value));
    }
    public static String getCustomDimensionToggleString(boolean ON) {
        return ON ? "ON" : "OFF";
    }
}
