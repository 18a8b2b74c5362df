package com.google.android.gms.car.support;

import android.os.Handler;
import android.os.Looper;

/**
 * Collection of utility methods for projections to use
 */
public class ProjectionUtils {

    /**
     * Performs {@param runnable} on {@param looper}.
     */
    public static void runOnLooper(Looper looper, Runnable runnable) {
        Handler handler = new Handler(looper);
        handler.post(runnable);
    }

    /**
     * This method will block until {@param runnable} has been executed on {@param looper}.  If the
     * caller is on {@param looper}, will execute {@param runnable} immediately.
     */
    public static void runOnLooperSync(Looper looper, Runnable runnable) {
        final Looper myLooper = Looper.myLooper();
        // Running inline on the caller's own looper avoids posting to its queue and then waiting,
        // which would block forever because that queue cannot run while this thread waits.
        if (myLooper == looper) {
            runnable.run();
        } else {
            Handler handler = new Handler(looper);
            SyncRunnable syncRunnable = new SyncRunnable(runnable);
            handler.post(syncRunnable);
            // Blocks until the posted runnable has finished; interrupts do not end the wait.
            syncRunnable.waitForComplete();
        }
    }

    /**
     * Executes {@param runnable} on the main looper.
     */
    public static void runOnMain(Runnable runnable) {
        runOnLooper(Looper.getMainLooper(), runnable);
    }

    /**
     * This method will block until {@param runnable} has been executed on the main looper. It will
     * not interrupt the current thread, it will return from {@link #runOnMainSync} as soon as
     * {@param runnable} has been executed on the main looper.  If the caller is on the main
     * looper, {@param runnable} will be executed immediately.
     */
    public static void runOnMainSync(Runnable runnable) {
        runOnLooperSync(Looper.getMainLooper(), runnable);
    }

    private static final class SyncRunnable implements Runnable {
        private volatile boolean mComplete = false;
        private final Runnable mTarget;

        public SyncRunnable(Runnable target) {
            mTarget = target;
        }

        @Override
        public final void run() {
            mTarget.run();
            // The flag is set and notified under the same monitor the waiter holds, so the notify
            // cannot fall between the waiter's check and its wait().
            synchronized (this) {
                mComplete = true;
                notifyAll();
            }
        }

        public final void waitForComplete() {
            synchronized (this) {
                // The loop rechecks the flag because wait() can return spuriously or after an
                // interrupt.
                while (!mComplete) {
                    try {
                        wait();
                    } catch (InterruptedException e) {
                        // ignore
                    }
                }
            }
        }
    }
}
