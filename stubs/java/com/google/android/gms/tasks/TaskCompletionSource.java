// Stand-in for Google Play services' Tasks API (a client library of the Google Play services
// app, which no machine here has): makes a Task and completes it with setResult / setException;
// the Task's listeners are then posted to the main looper. Thread-safe.
package com.google.android.gms.tasks;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class TaskCompletionSource<TResult> {
    private final TaskImpl task = new TaskImpl();

    public Task<TResult> getTask() { return task; }

    public void setResult(TResult result) { task.complete(result, null); }

    public void setException(Exception e) {
        if (e == null) throw new NullPointerException("Exception must not be null");
        task.complete(null, e);
    }

    private final class TaskImpl extends Task<TResult> {
        private final Handler main = new Handler(Looper.getMainLooper());
        private final List<OnCompleteListener<TResult>> listeners = new ArrayList<>();
        private boolean complete;
        private TResult result;
        private Exception exception;

        synchronized void complete(TResult r, Exception e) {
            if (complete) throw new IllegalStateException("Task is already complete");
            complete = true;
            result = r;
            exception = e;
            for (OnCompleteListener<TResult> l : listeners) post(l);
            listeners.clear();
        }

        private void post(final OnCompleteListener<TResult> listener) {
            main.post(() -> listener.onComplete(this));
        }

        @Override public synchronized boolean isComplete() { return complete; }

        @Override public synchronized boolean isSuccessful() { return complete && exception == null; }

        @Override public synchronized TResult getResult() {
            if (!complete) throw new IllegalStateException("Task is not yet complete");
            // The failure is wrapped in a plain RuntimeException, whereas the Tasks library throws
            // RuntimeExecutionException, so a catch for that class does not match here.
            if (exception != null) throw new RuntimeException(exception);
            return result;
        }

        @Override public synchronized Exception getException() { return exception; }

        @Override public synchronized Task<TResult> addOnCompleteListener(OnCompleteListener<TResult> listener) {
            if (complete) post(listener);
            else listeners.add(listener);
            return this;
        }
    }
}
