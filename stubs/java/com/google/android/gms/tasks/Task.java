// Stand-in for Google Play services' Tasks API (a client library of the Google Play services
// app, which no machine here has): the result of an asynchronous call. Completed through
// TaskCompletionSource; listeners run on the main looper (posted, also when added after
// completion).
package com.google.android.gms.tasks;

public abstract class Task<TResult> {
    public abstract boolean isComplete();

    public abstract boolean isSuccessful();

    /** The result; IllegalStateException before completion, RuntimeException wrapping the failure. */
    public abstract TResult getResult();

    public abstract Exception getException();

    public abstract Task<TResult> addOnCompleteListener(OnCompleteListener<TResult> listener);
}
