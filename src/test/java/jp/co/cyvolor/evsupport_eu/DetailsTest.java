package jp.co.cyvolor.evsupport_eu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.util.Base64;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.JsResult;
import android.webkit.WebView;
import android.widget.PopupMenu;

import com.google.android.gms.maps.model.LatLng;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.Locale;
import java.util.Scanner;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

import jp.co.cyvolor.evsupport_eu.models.EVFilter;
import jp.co.cyvolor.evsupport_eu.models.EVService;
import jp.evvitor.evsmart.model.EVLatLong;
import jp.evvitor.evsmart.model.EVNick;
import jp.evvitor.evsmart.model.EVPoint;

/** The details web view, its JavaScript command bridge, the photo path and the charge timer. */
@RunWith(RobolectricTestRunner.class)
public class DetailsTest {
    /**
     * The Robolectric application, used to read started activities, grant permissions and get
     * system services.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Set by open(); tests read its fragment's point and the activities it starts.
     */
    private EVFirstDetailsActivity activity;
    /**
     * Only created in setUp; the login-gate test starts and restarts it itself.
     */
    private ActivityController<EVFirstMapsActivity> map;

    /**
     * Only create() runs here, so the map's start-time gate does not fire until a test calls
     * map.start().
     */
    @Before
    public void setUp() {
        // The launcher boots the app (EVFirstMapsActivity.onInit: services, shared web view, filter, channel).
        map = Robolectric.buildActivity(EVFirstMapsActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).create();
    }

    @After
    public void tearDown() {
        // Each test changes process-wide state such as the saved nick and agreed version, which
        // would otherwise reach the next test.
        ProcessReset.singletons();
    }

    private static String fetch(String url) throws Exception {
        try (InputStream in = new URL(url).openStream(); Scanner s = new Scanner(in, "UTF-8")) {
            // "\A" matches only at the start of input, so next() returns the whole body; an empty
            // body makes next() throw NoSuchElementException.
            return s.useDelimiter("\\A").next();
        }
    }

    private void login() {
        // Nick id 4242, salt 777, name "tester", plus an agreed terms version, so the screen opens
        // as a signed-in user; the gate test skips this and gets the mmclogin page instead.
        EVNick.save(4242, 777, "tester");
        EVService.getInstance().setAgreedVersion("1");
    }

    /** Opens the details screen as the map does and lets the page report it has loaded. */
    private WebView open(Intent extras) {
        // setup() runs create, start and resume; setClass fills in the component, so callers pass
        // only the extras.
        activity = Robolectric.buildActivity(EVFirstDetailsActivity.class,
                extras.setClass(app, EVFirstDetailsActivity.class)).setup().get();
        WebView web = EVFirstDetailsFragment.geStaticWebView().webView;
        ShadowWebView sw = shadowOf(web);
        // Reporting the page finished with its last loaded URL, then the loaded command, stands
        // for the web app coming up, before any reply script is checked.
        sw.getWebViewClient().onPageFinished(web, sw.getLastLoadedUrl());
        alert("evsmart://loaded/1");
        return web;
    }

    /** The page's alert("evsmart://cmd/args"), as the WebChromeClient receives it. */
    private boolean alert(String message) {
        WebView web = EVFirstDetailsFragment.geStaticWebView().webView;
        // The JsResult listener does nothing because no dialog waits on it; the returned boolean
        // is whatever the client answers, which the gate test expects true for a nick command.
        return shadowOf(web).getWebChromeClient().onJsAlert(web, "", message, new JsResult(r -> { }));
    }

    private String lastScript() {
        // Only the latest evaluated script is visible, so tests that expect a reply poll until it
        // shows up.
        return shadowOf(EVFirstDetailsFragment.geStaticWebView().webView).getLastEvaluatedJavascript();
    }

    /**
     * Polls up to 100 times with 100 ms sleeps, about 10 s, idling the main looper each time so
     * posted callbacks run; null means not ready yet.
     */
    private static <T> T await(Callable<T> value) throws Exception {
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            T v = value.call();
            if (v != null) return v;
            Thread.sleep(100);
        }
        throw new AssertionError("timed out");
    }

    private String stationJson(int id) throws Exception {
        // Fetches the same JSON the map passes in the "evpoint" extra.
        return fetch(EVService.getInstance().getEVPointUri(id).toString());
    }

    @Test
    public void moreInfoOpensDetailsWithTheStationInTheWebApp() throws Exception {
        login();
        WebView web = open(new Intent().putExtra("evpoint", stationJson(1001)));
        String url = shadowOf(web).getLastLoadedUrl();
        assertEquals(EVService.getInstance().embedWebAppUri().toString(), url);
        // The embed URL carries mode, the mmc brand value and a version parameter.
        assertTrue(url, url.startsWith("https://api.production.example/app/embed?mode=app&brand=mmc&ver="));
        assertTrue(fetch(url).contains("var app="));
        String script = lastScript();
        assertTrue(script, script.contains("app.go(\"details\",{"));
        assertTrue(script, script.contains("\"ID\":1001"));
        assertTrue(script, script.contains("Berlin Hauptbahnhof"));
        assertEquals(1001, activity.getFragment().getPoint().ID);
    }

    @Test
    public void theUsersLocationReachesThePageWithDecimalPointsInAGermanPhone() throws Exception {
        Locale phone = Locale.getDefault();
        // A German default locale formats 52.45 with "%f" as "52,450000"; the page must still get
        // "52.450000".
        Locale.setDefault(Locale.GERMANY);
        try {
            login();
            EVFirstDetailsFragment.geStaticWebView().setCurrentLocation(new EVLatLong(52.45, 13.3), null);
            open(new Intent().putExtra("evpoint", stationJson(1001)));
            assertTrue(lastScript(), lastScript().contains("app.set_user_location(52.450000, 13.300000);"));
        } finally {
            // Restored so later tests run with the phone's own locale.
            Locale.setDefault(phone);
        }
    }

    @Test
    public void nickFromTheLoginPageLogsInAndTheMapGateLetsTheUserThrough() throws Exception {
        // With help and notice already seen, the only gate left on start is the missing login,
        // which sends the user to the details screen.
        EVService.getInstance().setHelpWasDisplayedAfterInitialLaunch(true);
        EVService.saveMmcInformationDisplayFlg(true);
        map.start();
        Intent gate = shadowOf(app).getNextStartedActivity();
        assertEquals(EVFirstDetailsActivity.class.getName(), gate.getComponent().getClassName());
        open(gate);
        assertTrue(lastScript(), lastScript().contains("app.go(\"mmclogin\""));

        // The path is nick/id/salt/name; the true result shows the command was handled.
        assertTrue(alert("evsmart://nick/4242/777/tester"));
        assertEquals(4242, EVNick.load().id);
        assertEquals(777, EVNick.load().salt);
        assertTrue(EVService.isLoggedIn());
        // Agreeing stores the version from the link and returns the user to the map.
        alert("evsmart://agree/3");
        assertEquals("3", EVService.getInstance().getAgreedVersion());
        Intent back = shadowOf(app).getNextStartedActivity();
        assertEquals(EVFirstMapsActivity.class.getName(), back.getComponent().getClassName());

        // Now logged in and agreed, a restarted map starts nothing.
        map.stop().start();
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void openRouteMapStartsTheRouteMapWithItsExtras() throws Exception {
        login();
        // With only an id, the page is filled after the fetch completes, hence the await below.
        open(new Intent().putExtra("evpoint_id", 1001)); // the point is fetched with EVPointApi, then shown
        await(() -> lastScript().contains("\"ID\":1001") ? lastScript() : null);
        // The path is polylines id, start latitude and longitude, then goal latitude and
        // longitude.
        alert("evsmart://open_route_map/7/52.52/13.36/48.85/2.35");
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(EVRouteMapsActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(7, started.getIntExtra("polylines_id", 0));
        LatLng start = started.getParcelableExtra("start"), goal = started.getParcelableExtra("goal");
        assertEquals(52.52, start.latitude, 1e-9);
        assertEquals(13.36, start.longitude, 1e-9);
        assertEquals(48.85, goal.latitude, 1e-9);
        assertEquals(2.35, goal.longitude, 1e-9);
        // No current location was set in this test, so none is passed on.
        assertFalse(started.hasExtra("currentLocation"));
    }

    @Test
    public void aStationIdTheServerDoesNotKnowLeavesThePageAsItWas() throws Exception {
        login();
        open(new Intent().putExtra("evpoint_id", 9999)); // the server answers null
        String before = lastScript();
        // About 1 s of idling gives the fetch for the unknown id time to finish before checking
        // nothing changed.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertEquals(before, lastScript());
        assertNull(activity.getFragment().getPoint());
    }

    @Test
    public void passSpotIdsAnswersWithTheStationsTheFilterKeeps() throws Exception {
        login();
        open(new Intent().putExtra("evpoint", stationJson(1001)));
        alert("evsmart://pass_spot_ids_to_native/1001,1002,2001");
        // With the filter off, every id is kept and each is followed by a comma.
        assertEquals("app.apply_route_filter('1001,1002,2001,');",
                await(() -> lastScript().contains("apply_route_filter") ? lastScript() : null));
        EVFilter.PreferenceValues filter = EVFilter.PreferenceValues.getInstance();
        // With the master switch on and only quick chargers, 1001 passes and 1002 does not.
        filter.masterSwitch = true;
        filter.only.onlyQuickCharger = true;
        alert("evsmart://pass_spot_ids_to_native/1001,1002");
        assertEquals("app.apply_route_filter('1001,');",
                await(() -> lastScript().contains("'1001,')") ? lastScript() : null));
        alert("evsmart://pass_spot_ids_to_native/1002");
        // When no id passes, the page gets 'nothing' rather than an empty list.
        assertEquals("app.apply_route_filter('nothing');",
                await(() -> lastScript().contains("nothing") ? lastScript() : null));
    }

    @Test
    public void timerOnSetsTheAlarmWhoseReceiverPostsTheNotification() throws Exception {
        login();
        open(new Intent().putExtra("evpoint", stationJson(1003)));
        long before = System.currentTimeMillis();
        alert("evsmart://timer/on/1003/30");
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertNotNull(alarm);
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
        // 30 minutes plus 5 s: now + 1,800,000 + 5,000 = now + 1,805,000 ms, within 2 s.
        assertEquals(before + 30 * 60_000 + 5_000, alarm.triggerAtTime, 2_000);
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification id 0 announces the expected end time; the receiver later replaces it under
        // the same id.
        Notification scheduled = shadowOf(nm).getNotification(0);
        assertTrue(scheduled.extras.getString(Notification.EXTRA_TITLE).startsWith("Charging will be complete at "));

        alarms.fireAlarm(alarm);
        // Idling lets the fired receiver post its notification.
        shadowOf(Looper.getMainLooper()).idle();
        Notification done = shadowOf(nm).getNotification(0);
        assertEquals("Charging is complete", done.extras.getString(Notification.EXTRA_TITLE));
        Intent reopen = shadowOf(done.contentIntent).getSavedIntent();
        assertEquals(EVFirstMapsActivity.class.getName(), reopen.getComponent().getClassName());
        assertEquals(1003, EVPoint.fromJson(reopen.getStringExtra("evpoint")).ID);

        // Turning the timer off cancels both the alarm and notification 0.
        alert("evsmart://timer/off");
        assertNull(alarms.peekNextScheduledAlarm());
        assertNull(shadowOf(nm).getNotification(0));
    }

    @Test
    public void pickedPhotoReachesThePageAsAScaledJpegDataUrl() throws Exception {
        login();
        open(new Intent().putExtra("evpoint", stationJson(1001)));
        alert("evsmart://ui/set/camera/send");
        shadowOf(Looper.getMainLooper()).idle();
        // A PopupMenu only supplies an empty Menu for onCreateOptionsMenu to fill.
        Menu menu = new PopupMenu(activity, activity.getWindow().getDecorView()).getMenu();
        activity.onCreateOptionsMenu(menu);
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        // The camera item's id is the framework camera drawable id.
        MenuItem camera = menu.findItem(android.R.drawable.ic_menu_camera);
        assertTrue(activity.onOptionsItemSelected(camera));
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent pick = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());

        File photo = File.createTempFile("picked", ".jpg");
        photo.deleteOnExit();
        // A 1000x500 image scaled to 640 wide keeps its 2:1 ratio, giving 640x320.
        ImageIO.write(new BufferedImage(1000, 500, BufferedImage.TYPE_INT_RGB), "jpg", photo);
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        String script = lastScript();
        String prefix = "app.raiseChromeUI(\"camera\", \"data:image/jpeg;base64,";
        assertTrue(script, script.startsWith(prefix));
        // The last 3 characters are the closing quote, parenthesis and semicolon, dropped before
        // decoding.
        byte[] jpeg = Base64.decode(script.substring(prefix.length(), script.length() - 3), Base64.DEFAULT);
        BufferedImage sent = ImageIO.read(new ByteArrayInputStream(jpeg));
        assertEquals(640, sent.getWidth());
        assertEquals(320, sent.getHeight());

        // A picked image the app may no longer open: the page gets nothing and the user is told.
        Uri revoked = Uri.parse("content://gone.example/images/1");
        // Opening this uri throws SecurityException, as a revoked read grant does.
        shadowOf(app.getContentResolver()).registerInputStreamSupplier(revoked, () -> {
            throw new SecurityException("Permission Denial: reading " + revoked);
        });
        assertTrue(activity.onOptionsItemSelected(camera));
        chooser = shadowOf(activity).getNextStartedActivity();
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(revoked));
        assertEquals("Loading photo failed", ShadowToast.getTextOfLatestToast());
        assertEquals(script, lastScript());
    }
}
