// Stand-in for the Azure Notification Hubs Android client's Registration (not served here): the
// push handle and tags a NotificationHub stand-in was registered with.
package com.microsoft.windowsazure.messaging;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public final class Registration {
    private final String registrationId;
    private final String pnsHandle;
    private final List<String> tags;

    Registration(String registrationId, String pnsHandle, String[] tags) {
        this.registrationId = registrationId;
        this.pnsHandle = pnsHandle;
        this.tags = Collections.unmodifiableList(Arrays.asList(tags == null ? new String[0] : tags.clone()));
    }

    public String getRegistrationId() { return registrationId; }

    public String getPNSHandle() { return pnsHandle; }

    public List<String> getTags() { return tags; }

    @Override public String toString() { return "Registration{" + registrationId + " handle=" + pnsHandle + " tags=" + tags + "}"; }
}
