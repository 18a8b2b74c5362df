// Stand-in for Google Analytics for Android's HitBuilders (a client library of the Google Play
// services app, which no machine here has): builds hit parameter maps (Measurement Protocol
// names) for Tracker.send.
package com.google.android.gms.analytics;

import java.util.LinkedHashMap;
import java.util.Map;

public class HitBuilders {
    public static class ScreenViewBuilder {
        private final Map<String, String> params = new LinkedHashMap<>();

        public ScreenViewBuilder() { params.put("&t", "screenview"); }

        public ScreenViewBuilder setCustomDimension(int index, String dimension) {
            params.put("&cd" + index, dimension);
            return this;
        }

        public Map<String, String> build() { return new LinkedHashMap<>(params); }
    }

    public static class EventBuilder {
        private final Map<String, String> params = new LinkedHashMap<>();

        public EventBuilder() { params.put("&t", "event"); }

        public EventBuilder setCategory(String category) { params.put("&ec", category); return this; }

        public EventBuilder setAction(String action) { params.put("&ea", action); return this; }

        public EventBuilder setLabel(String label) { params.put("&el", label); return this; }

        public EventBuilder setValue(long value) { params.put("&ev", Long.toString(value)); return this; }

        public Map<String, String> build() { return new LinkedHashMap<>(params); }
    }
}
