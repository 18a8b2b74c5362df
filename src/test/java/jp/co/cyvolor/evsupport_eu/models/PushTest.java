/*
 * Checks push handling end to end: hub registration from the FCM token, an FCM "liked" message, a
 * GCM "mmc" broadcast, the map acting on liked_params, and the media browser service. Before each
 * test useCompatEnqueuer installs the enqueuer, so EVGcmService work surfaces as started services.
 * runNextWork uses await to wait for that intent, then runs it through onHandleWork on a built
 * service. The tests then inspect posted notifications, stored counts, the badge broadcast and the
 * saved intents of pending intents. tearDown resets singletons so nick and counts don't carry into
 * the next test.
 */
package jp.co.cyvolor.evsupport_eu.models;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.media.browse.MediaBrowser;
import android.os.Binder;
import android.os.Looper;
import android.support.v4.app.JobIntentService;

import com.google.firebase.iid.FirebaseInstanceId;
import com.microsoft.windowsazure.messaging.NotificationHub;
import com.microsoft.windowsazure.messaging.Registration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPendingIntent;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Supplier;

import jp.co.cyvolor.evsupport_eu.EVFirstDetailsActivity;
import jp.co.cyvolor.evsupport_eu.EVFirstMapsActivity;
import jp.co.cyvolor.evsupport_eu.MapScreen;
import jp.co.cyvolor.evsupport_eu.MyMusicService;
import jp.co.cyvolor.evsupport_eu.ProcessReset;
import jp.co.cyvolor.evsupport_eu.R;
import jp.co.cyvolor.evsupport_eu.models.firebase.MyFirebaseMessagingService;
import jp.evvitor.evsmart.model.EVNick;

/**
 * Push and the media browser service. Robolectric's JobScheduler keeps a job's JobInfo but drops its
 * JobWorkItem and runs no job, so EVGcmService's work goes through JobIntentService's own pre-O enqueuer
 * (startService, which Robolectric records) and each started intent is handed to onHandleWork of a built service.
 */
@RunWith(RobolectricTestRunner.class)
@SuppressWarnings("unchecked")
public class PushTest {
    /**
     * The one context used for services, broadcasts and every shadow lookup in these tests.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void useCompatEnqueuer() throws Exception {
        // The compat enqueuer is a non-public nested class, so its (Context, ComponentName)
        // constructor is reached by reflection.
        Constructor<?> make = Class.forName("android.support.v4.app.JobIntentService$CompatWorkEnqueuer")
                .getDeclaredConstructor(Context.class, ComponentName.class);
        // sClassWorkEnqueuer is the static cache JobIntentService consults by component before
        // creating an enqueuer. Filling it first makes enqueueWork for EVGcmService reuse this
        // one; map.get(null) reads it because the field is static.
        Field map = JobIntentService.class.getDeclaredField("sClassWorkEnqueuer");
        make.setAccessible(true);
        map.setAccessible(true);
        // The key must equal the component enqueueWork uses for EVGcmService, or the cache entry
        // is never hit.
        ComponentName gcm = new ComponentName(app, EVGcmService.class);
        ((Map<ComponentName, Object>) map.get(null)).put(gcm, make.newInstance(app, gcm));
    }

    @After
    public void tearDown() {
        ProcessReset.singletons();
    }

    static <T> T await(Supplier<T> what) throws InterruptedException {
        T got = null;
        // got is reassigned on each pass, and a non-null value or the 10 s deadline ends the loop.
        // Each miss idles the main looper so posted work runs, then sleeps 10 ms so background
        // threads such as the token fetch can progress.
        for (long end = System.currentTimeMillis() + 10000; (got = what.get()) == null && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // On timeout got is still null and this assertion fails the test.
        assertNotNull("nothing within 10 s", got);
        return got;
    }

    /** Waits for the next work enqueued to EVGcmService and runs it as the service does. */
    private Intent runNextWork() throws Exception {
        // Each enqueued work item is recorded as one started service, so each call consumes
        // exactly one.
        Intent work = await(() -> shadowOf(app).getNextStartedService());
        // Guards against taking a start meant for some other service.
        assertEquals(EVGcmService.class.getName(), work.getComponent().getClassName());
        // Only create() is run, not startCommand, so nothing but the call below processes the
        // work.
        EVGcmService service = Robolectric.buildService(EVGcmService.class, work).create().get();
        // onHandleWork is protected and declared on JobIntentService. Invoking it reflectively
        // dispatches to EVGcmService's override, synchronously on the test thread.
        Method handle = JobIntentService.class.getDeclaredMethod("onHandleWork", Intent.class);
        handle.setAccessible(true);
        handle.invoke(service, work);
        return work;
    }

    private Notification onlyNotification() {
        List<Notification> all = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        // Fails on no notification or on duplicates, not just on a wrong one.
        assertEquals(1, all.size());
        return all.get(0);
    }

    /** makeSureInitializeGcm (the map's onInit): probe, checks, FCM token → REGISTRATION work → hub tag of the nick. */
    @Test
    public void tokenEndsInHubRegistrationWithNickTag() throws Exception {
        EVNick.save(101, 5101, null);
        // Initialisation fetches the token and then enqueues REGISTRATION work, so runNextWork
        // waits for it rather than assuming it is already there.
        EVGcmService.makeSureInitializeGcm();
        Intent work = runNextWork();
        String token = FirebaseInstanceId.getInstance().getToken();
        assertEquals("com.google.android.c2dm.intent.REGISTRATION", work.getAction());
        // The work's registration_id must be the same token the instance ID now returns.
        assertEquals(token, work.getStringExtra("registration_id"));
        // The hub created while the work ran, with its path and registration.
        NotificationHub hub = NotificationHub.getLastCreated();
        assertEquals("mmceuro", hub.getHubPath());
        Registration r = hub.getRegistration();
        assertEquals(token, r.getPNSHandle());
        // The nick saved above shows as 101 in the single tag, and the rest is compared as
        // written.
        assertEquals(Collections.singletonList("N-101-8890A9D80F7B38B52156113DF9AB56"), r.getTags());
    }

    /** An FCM data message "liked" reaches EVGcmService and posts a notification that opens the map with liked_params. */
    @Test
    public void likedMessagePostsNotificationOpeningTheMap() throws Exception {
        // The data fields travel as string extras, as a delivered message arrives in the service's
        // intent.
        Intent fcm = new Intent("com.google.firebase.MESSAGING_EVENT").putExtra("from", "sender")
                .putExtra("PointID", "1003").putExtra("PostID", "77")
                .putExtra("PointName", "Alexanderplatz Ladestation A").putExtra("message", "liked");
        // startCommand hands the intent to onStartCommand with flags 0 and start id 1.
        Robolectric.buildService(MyFirebaseMessagingService.class, fcm).create().startCommand(0, 1);
        // The messaging service forwards the message as RECEIVE work to EVGcmService.
        assertEquals("com.google.android.c2dm.intent.RECEIVE", runNextWork().getAction());
        Notification n = onlyNotification();
        assertEquals("EV Charging Station Finder - New like", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Someone liked your post on Alexanderplatz Ladestation A", n.extras.getString(Notification.EXTRA_TEXT));
        assertEquals("evsupport_eu", n.getChannelId());
        assertEquals(R.drawable.icon_silhouette, n.getSmallIcon().getResId());
        ShadowPendingIntent tap = shadowOf(n.contentIntent);
        assertTrue(tap.isActivity() && tap.isImmutable());
        assertEquals(EVFirstMapsActivity.class.getName(), tap.getSavedIntent().getComponent().getClassName());
        // PointID and PostID arrive as strings and must reach the map as the int pair {1003, 77}.
        assertArrayEquals(new int[]{1003, 77}, tap.getSavedIntent().getIntArrayExtra("liked_params"));
    }

    /** A GCM "mmc" broadcast for the stored nick: PushHandlerBroadcastReceiver → counts saved, badge, info-page notification. */
    @Test
    public void mmcMessageSavesCountsSetsBadgeAndPostsNotification() throws Exception {
        EVNick.save(102, 5102, null);
        ResolveInfo launcher = new ResolveInfo();
        launcher.activityInfo = new ActivityInfo();
        launcher.activityInfo.packageName = "com.example.launcher";
        launcher.activityInfo.name = "com.example.launcher.Badges";
        // Gives the package manager a component that resolves BADGE_COUNT_UPDATE, the action the
        // broadcast below is then searched for.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent("android.intent.action.BADGE_COUNT_UPDATE"), launcher);
        String url = "https://api.production.example/app/mmc/infolist?mmc_user_id=102";
        // The category carries the app's package name, and counts are sent as strings as a GCM
        // broadcast carries them.
        app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(app.getPackageName())
                .putExtra("app_type", "mmc").putExtra("url", url).putExtra("NickID", "102")
                .putExtra("title", "Price update").putExtra("message", "New prices")
                .putExtra("info_count", "4").putExtra("unread_count", "3"));
        runNextWork();
        // The string extras "4" and "3" are stored as the ints 4 and 3.
        assertEquals(4, EVService.getInfoCount());
        assertEquals(3, EVService.getUnreadCount());
        // orElse(null) lets the next assertion fail with a message rather than an exception.
        Intent badge = shadowOf(app).getBroadcastIntents().stream()
                .filter(i -> "android.intent.action.BADGE_COUNT_UPDATE".equals(i.getAction())).findFirst().orElse(null);
        assertNotNull("no badge broadcast", badge);
        assertEquals(3, badge.getIntExtra("badge_count", -1));
        Notification n = onlyNotification();
        assertEquals("Price update", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("New prices", n.extras.getString(Notification.EXTRA_TEXT));
        ShadowPendingIntent tap = shadowOf(n.contentIntent);
        assertTrue(tap.isActivity() && tap.isImmutable());
        // The push URL already has a query, so from=push and lang=en are appended with &, and lang
        // is en under the test's locale.
        assertEquals(url + "&from=push&lang=en", tap.getSavedIntent().getStringExtra("push_info_params"));
    }

    /** The map given the liked notification's liked_params opens that point's details; its onInit made the channel. */
    @Test
    public void likedParamsOnTheMapOpenThePointsDetails() throws Exception {
        MapScreen.prepare(MapScreen.AGREED);
        // The same flag pair a notification tap uses to reach an existing map.
        Intent open = new Intent(app, EVFirstMapsActivity.class).putExtra("liked_params", new int[]{1003, 77})
                .setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        EVFirstMapsActivity map = Robolectric.buildActivity(EVFirstMapsActivity.class, open).setup().get();
        Intent details = await(() -> {
            // Drains started activities, skipping any the map starts before the details one, and
            // await retries while the map's asynchronous work continues.
            for (Intent i; (i = shadowOf(map).getNextStartedActivity()) != null; )
                if (EVFirstDetailsActivity.class.getName().equals(i.getComponent().getClassName())) return i;
            return null;
        });
        // The point id is the first element of liked_params, and the default 0 would mean the
        // extra was missing.
        assertEquals(1003, details.getIntExtra("evpoint_id", 0));
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals("You have a new notification", nm.getNotificationChannel("evsupport_eu").getName().toString());
    }

    /** A media browser connects to MyMusicService: root "root", no children. */
    @Test
    public void musicServiceAnswersRootWithNoChildren() throws Exception {
        ComponentName music = new ComponentName(app, MyMusicService.class);
        // bindService for this component returns the binder of an already created service, so the
        // browser connects without a real bind.
        shadowOf(app).setComponentNameAndServiceForBindService(music,
                Robolectric.buildService(MyMusicService.class).create().get().onBind(new Intent("android.media.browse.MediaBrowserService")));
        // Maps the calling uid to this package so the service's package check on connect passes.
        shadowOf(app.getPackageManager()).setPackagesForUid(Binder.getCallingUid(), app.getPackageName());
        AtomicReference<List<MediaBrowser.MediaItem>> children = new AtomicReference<>();
        // A one-element array lets the callback reach the browser that is still being constructed.
        MediaBrowser[] browser = new MediaBrowser[1];
        browser[0] = new MediaBrowser(app, music, new MediaBrowser.ConnectionCallback() {
            @Override public void onConnected() {
                // The root is only valid after connection, so the subscription is made inside
                // onConnected.
                browser[0].subscribe(browser[0].getRoot(), new MediaBrowser.SubscriptionCallback() {
                    @Override public void onChildrenLoaded(String parentId, List<MediaBrowser.MediaItem> items) { children.set(items); }
                });
            }
        }, null);
        browser[0].connect();
        // await waits until the callback has stored a list, which must be empty.
        assertTrue(await(children::get).isEmpty());
        assertEquals("root", browser[0].getRoot());
    }
}
