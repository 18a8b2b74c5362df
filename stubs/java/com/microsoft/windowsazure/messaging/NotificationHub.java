// Stand-in for the Azure Notification Hubs Android client (com.microsoft.windowsazure.messaging;
// not served here, and its hub lives on Azure's servers). Plain bookkeeping: register() keeps the
// push handle and tags as this installation's registration, unregister() drops it.
// Test hooks: getLastCreated(), getHubPath(), getConnectionString(), getRegistration().
package com.microsoft.windowsazure.messaging;

import android.content.Context;

import java.util.UUID;

public class NotificationHub {
    private static volatile NotificationHub lastCreated;

    private final String hubPath;
    private final String connectionString;
    private Registration registration;

    public NotificationHub(String notificationHubPath, String connectionString, Context context) {
        if (notificationHubPath == null || notificationHubPath.isEmpty()) throw new IllegalArgumentException("notificationHubPath");
        if (connectionString == null || connectionString.isEmpty()) throw new IllegalArgumentException("connectionString");
        this.hubPath = notificationHubPath;
        this.connectionString = connectionString;
        lastCreated = this;
    }

    public synchronized Registration register(String pnsHandle, String... tags) throws Exception {
        if (pnsHandle == null || pnsHandle.isEmpty()) throw new IllegalArgumentException("pnsHandle");
        String id = registration != null ? registration.getRegistrationId() : UUID.randomUUID().toString();
        registration = new Registration(id, pnsHandle, tags);
        return registration;
    }

    public synchronized void unregister() throws Exception {
        registration = null;
    }

    /** Stand-in hook: the hub made last in this process, or null. */
    public static NotificationHub getLastCreated() { return lastCreated; }

    public String getHubPath() { return hubPath; }

    public String getConnectionString() { return connectionString; }

    /** Stand-in hook: the current registration, or null (never registered, or unregistered). */
    public synchronized Registration getRegistration() { return registration; }
}
