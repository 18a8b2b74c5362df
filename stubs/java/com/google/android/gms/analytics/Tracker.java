// Stand-in for Google Analytics for Android's Tracker (a client library of the Google Play
// services app, which no machine here has; its hits would go to Google's servers). send() keeps
// each hit as a map of Measurement Protocol parameters (&t, &cd, &ec, &ea, &el, &ev, &cdN), the
// screen name from setScreenName added as &cd. Test hooks: getHits(), clearHits(), getTrackingId().
package com.google.android.gms.analytics;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Tracker {
    private final String trackingId;
    private final List<Map<String, String>> hits = new ArrayList<>();
    private String screenName;

    Tracker(String trackingId) { this.trackingId = trackingId; }

    public synchronized void setScreenName(String screenName) { this.screenName = screenName; }

    public synchronized void send(Map<String, String> params) {
        Map<String, String> hit = new LinkedHashMap<>(params);
        if (screenName != null && !hit.containsKey("&cd")) hit.put("&cd", screenName);
        hits.add(Collections.unmodifiableMap(hit));
    }

    /** Stand-in hook: every hit sent so far, oldest first. */
    public synchronized List<Map<String, String>> getHits() { return new ArrayList<>(hits); }

    /** Stand-in hook: forgets the hits sent so far. */
    public synchronized void clearHits() { hits.clear(); }

    /** Stand-in hook: the tracking id read from the tracker configuration, or null. */
    public String getTrackingId() { return trackingId; }
}
