// Stand-in for Google Analytics for Android (a client library of the Google Play services app,
// which no machine here has; its hits would go to Google's servers). One instance per process
// makes Trackers that keep the hits sent to them (see Tracker). newTracker(int) reads the
// tracker XML resource's <string name="ga_trackingId"> if there is one.
// Test hook: getTrackers().
package com.google.android.gms.analytics;

import android.content.Context;
import android.content.res.XmlResourceParser;

import org.xmlpull.v1.XmlPullParser;

import java.util.ArrayList;
import java.util.List;

public final class GoogleAnalytics {
    private static GoogleAnalytics instance;

    private final Context context;
    private final List<Tracker> trackers = new ArrayList<>();

    private GoogleAnalytics(Context context) { this.context = context; }

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) instance = new GoogleAnalytics(context.getApplicationContext() != null ? context.getApplicationContext() : context);
        return instance;
    }

    public synchronized Tracker newTracker(String trackingId) {
        Tracker tracker = new Tracker(trackingId);
        trackers.add(tracker);
        return tracker;
    }

    public Tracker newTracker(int configResId) {
        return newTracker(readTrackingId(configResId));
    }

    private String readTrackingId(int resId) {
        try (XmlResourceParser p = context.getResources().getXml(resId)) {
            for (int e = p.getEventType(); e != XmlPullParser.END_DOCUMENT; e = p.next()) {
                if (e == XmlPullParser.START_TAG && "string".equals(p.getName())
                        && "ga_trackingId".equals(p.getAttributeValue(null, "name"))) {
                    return p.nextText().trim();
                }
            }
        } catch (Exception e) {
            // no such resource or not the tracker format: a tracker without id
        }
        return null;
    }

    /** Stand-in hook: the trackers made so far, in order. */
    public synchronized List<Tracker> getTrackers() { return new ArrayList<>(trackers); }
}
