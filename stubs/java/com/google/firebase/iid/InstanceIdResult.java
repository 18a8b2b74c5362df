// Stand-in for Firebase Instance ID (a client of the Google Play services app and Google's
// servers, which no machine here has): the id and push token of this app instance.
package com.google.firebase.iid;

public interface InstanceIdResult {
    String getId();

    String getToken();
}
