// Stand-in for Firebase Cloud Messaging's RemoteMessage (a client of the Google Play services app
// and Google's servers, which no machine here has): a push message with a sender, a data map and
// an optional notification part. Built by tests or a host from a Bundle (string extras; "from"
// is the sender, "gcm.notification.title"/"gcm.notification.body" the notification part, every
// other string extra a data entry) or from its parts.
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public final class RemoteMessage {
    private static final String NOTIFICATION_PREFIX = "gcm.notification.";

    private final String from;
    private final Map<String, String> data;
    private final Notification notification;

    public RemoteMessage(String from, Map<String, String> data, Notification notification) {
        this.from = from;
        this.data = Collections.unmodifiableMap(new LinkedHashMap<>(data == null ? Collections.<String, String>emptyMap() : data));
        this.notification = notification;
    }

    public RemoteMessage(Bundle bundle) {
        Map<String, String> d = new LinkedHashMap<>();
        String title = null, body = null;
        for (String key : bundle.keySet()) {
            Object value = bundle.get(key);
            if (!(value instanceof String) || "from".equals(key)) continue;
            if (key.equals(NOTIFICATION_PREFIX + "title")) title = (String) value;
            else if (key.equals(NOTIFICATION_PREFIX + "body")) body = (String) value;
            else if (!key.startsWith(NOTIFICATION_PREFIX)) d.put(key, (String) value);
        }
        this.from = bundle.getString("from");
        this.data = Collections.unmodifiableMap(d);
        this.notification = title != null || body != null ? new Notification(title, body) : null;
    }

    public String getFrom() { return from; }

    public Map<String, String> getData() { return data; }

    public Notification getNotification() { return notification; }

    @Override public String toString() { return "RemoteMessage{from=" + from + ", data=" + data + ", notification=" + notification + "}"; }

    public static class Notification {
        private final String title;
        private final String body;

        public Notification(String title, String body) {
            this.title = title;
            this.body = body;
        }

        public String getTitle() { return title; }

        public String getBody() { return body; }

        @Override public String toString() { return "Notification{title=" + title + ", body=" + body + "}"; }
    }
}
