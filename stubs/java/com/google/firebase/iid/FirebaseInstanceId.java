// Stand-in for Firebase Instance ID (a client of the Google Play services app and Google's
// servers, which no machine here has). The instance id and the push token are made locally
// (random UUIDs, kept for the life of the process); getInstanceId() returns a Task that completes
// successfully on the main looper. Test hook: getToken() (the token, at once).
package com.google.firebase.iid;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.UUID;

public class FirebaseInstanceId {
    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

    private final String id = UUID.randomUUID().toString().replace("-", "").substring(0, 22);
    private final String token = id + ":" + UUID.randomUUID();

    private FirebaseInstanceId() {}

    public static FirebaseInstanceId getInstance() { return INSTANCE; }

    public Task<InstanceIdResult> getInstanceId() {
        final TaskCompletionSource<InstanceIdResult> source = new TaskCompletionSource<>();
        new Handler(Looper.getMainLooper()).post(() -> source.setResult(new InstanceIdResult() {
            @Override public String getId() { return id; }

            @Override public String getToken() { return token; }
        }));
        return source.getTask();
    }

    public String getId() { return id; }

    public String getToken() { return token; }
}
