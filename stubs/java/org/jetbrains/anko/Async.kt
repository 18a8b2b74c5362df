// Stand-in for Anko's async helpers (org.jetbrains.anko, not served here): doAsync runs the task
// on one background daemon thread, tasks in the order given, with a weak reference to its
// receiver (so a map region's markers never land after a later region's); uiThread runs
// a block with that receiver on the main looper (at once if already there), or skips it and
// answers false when the receiver has been collected. An exception in the task goes to
// exceptionHandler (default: its stack trace is printed).
package org.jetbrains.anko

import android.os.Handler
import android.os.Looper
import java.lang.ref.WeakReference
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.Future
import java.util.concurrent.atomic.AtomicInteger

class AnkoAsyncContext<T>(val weakRef: WeakReference<T>)

private val mainHandler by lazy { Handler(Looper.getMainLooper()) }

private val crashLogger = { throwable: Throwable -> throwable.printStackTrace() }

internal object BackgroundExecutor {
    private val count = AtomicInteger()
    val executor: ExecutorService = Executors.newSingleThreadExecutor { runnable ->
        Thread(runnable, "anko-async-" + count.incrementAndGet()).apply { isDaemon = true }
    }
}

fun <T> T.doAsync(
        exceptionHandler: ((Throwable) -> Unit)? = crashLogger,
        task: AnkoAsyncContext<T>.() -> Unit
): Future<Unit> {
    val context = AnkoAsyncContext(WeakReference(this))
    return BackgroundExecutor.executor.submit<Unit> {
        try {
            context.task()
        } catch (thr: Throwable) {
            exceptionHandler?.invoke(thr)
        }
        Unit
    }
}

fun <T> AnkoAsyncContext<T>.uiThread(f: (T) -> Unit): Boolean {
    val ref = weakRef.get() ?: return false
    if (Looper.myLooper() == Looper.getMainLooper()) {
        f(ref)
    } else {
        mainHandler.post { f(ref) }
    }
    return true
}
