package jp.co.cyvolor.evsupport_eu;

import java.lang.reflect.Field;

/** Robolectric starts a new Application per test in one class loader: clear the singletons a new process would not have. */
public final class ProcessReset {
    private ProcessReset() {}

    public static void singletons() {
        apiCalls();
        clear("jp.evvitor.evsmart.model.EVServiceBase", "instance");
        clear("jp.evvitor.evsmart.model.EVResourceBase", "instance");
        clear("jp.evvitor.evsmart.EVDeepLinkDispatcherBase", "instance");
        set("jp.evvitor.evsmart.EVProtoMapsActivityBase", "isInitialized", false); // map's onInit runs once per process
        for (String f : new String[]{"hub", "notificationHubTag", "registraionID"}) clear("jp.evvitor.evsmart.model.EVGcmServiceBase", f);
        set("jp.evvitor.evsmart.model.EVGcmServiceBase", "isGcmInitialized", false); // push registration state
        set("jp.evvitor.evsmart.model.EVGcmServiceBase", "isAzureTagInitialized", false);
        clear("com.microsoft.windowsazure.messaging.NotificationHub", "lastCreated");
        clearMap("android.support.v4.app.JobIntentService", "sClassWorkEnqueuer"); // enqueuers keep the old app's JobScheduler
        for (String f : new String[]{"webView", "_point"}) clear("jp.evvitor.evsmart.EVFirstDetailsFragmentBase", f); // details: shared web view, point
        clear("jp.co.cyvolor.evsupport_eu.EVFirstDetailsFragment", "webView");
        set("jp.evvitor.evsmart.EVProtoDetailsFragmentBase", "isCallOnActivityResultFlg", false);
        clear("jp.co.cyvolor.evsupport_eu.models.EVService", "euroMmcLoginArgument");
        clear("jp.evvitor.evsmart.model.EVFilterBase$PreferenceValuesBase", "instance");
        clear("jp.co.cyvolor.evsupportAA_eu.EVAAActivityEuro", "preference"); // car screen keeps the first app's "evsmart" preferences
        clear("jp.evvitor.evsmart.EVSearchFragmentBase", "_userLocation"); // search keeps the last userLocation extra
        clear("jp.evvitor.android.AlphaTracker", "tracker"); // analytics: a new process makes its tracker anew
        clear("jp.evvitor.android.AnalyticsTrackers", "instance");
        clear("com.google.android.gms.analytics.GoogleAnalytics", "instance");
    }

    /** A new process has no API calls in flight: let the old ones end now, not in the next test, and start a new pool. */
    static void apiCalls() {
        try {
            Field f = Class.forName("jp.evvitor.evsmart.api.EVApi").getDeclaredField("executorService");
            f.setAccessible(true);
            java.util.concurrent.ExecutorService old = (java.util.concurrent.ExecutorService) f.get(null);
            old.shutdown();
            old.awaitTermination(15, java.util.concurrent.TimeUnit.SECONDS);
            f.set(null, java.util.concurrent.Executors.newFixedThreadPool(8));
        } catch (ReflectiveOperationException | InterruptedException e) {
            throw new IllegalStateException(e);
        }
        clear("jp.evvitor.evsmart.api.EVApi", "uiThreadHandler");
    }

    static void clear(String className, String field) {
        try {
            Field f = Class.forName(className).getDeclaredField(field);
            f.setAccessible(true);
            f.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    static void set(String className, String field, Object value) {
        try {
            Field f = Class.forName(className).getDeclaredField(field);
            f.setAccessible(true);
            f.set(null, value);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    static void clearMap(String className, String field) {
        try {
            Field f = Class.forName(className).getDeclaredField(field);
            f.setAccessible(true);
            ((java.util.Map<?, ?>) f.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
