// Stand-in for Google Play services' Tasks API (a client library of the Google Play services
// app, which no machine here has): called on the main looper when a Task completes.
package com.google.android.gms.tasks;

public interface OnCompleteListener<TResult> {
    void onComplete(Task<TResult> task);
}
