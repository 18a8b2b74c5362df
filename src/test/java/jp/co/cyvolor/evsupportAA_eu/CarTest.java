/*
 * Drives the Android Auto screen end to end through CarHost. Each test logs in, sets a location,
 * starts the car screen, and compares what the screen shows with what the server returns for the
 * same request. Expected texts go through L, so they match whatever language table EVService has
 * merged.
 */
package jp.co.cyvolor.evsupportAA_eu;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.google.android.apps.auto.sdk.notification.CarNotificationExtender;
import com.google.android.gms.maps.model.LatLng;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLog;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jp.co.cyvolor.evsupport_eu.EVFirstMapsActivity;
import jp.co.cyvolor.evsupport_eu.ProcessReset;
import jp.co.cyvolor.evsupport_eu.R;
import jp.co.cyvolor.evsupport_eu.models.EVService;

/** Android Auto: CarHost plays the car host for EVAAService against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class CarTest {
    /**
     * The nearby query for the location that startNearAlexanderplatz sets; tests fetch it
     * themselves to build the expected rows and pins.
     */
    private static final String NEAR = "/api/point/nearaaeuro?lat=52.52&lon=13.4&r=0.10";
    private final Application app = RuntimeEnvironment.getApplication();
    private CarHost host;

    @After
    public void tearDown() {
        try {
            if (host != null) host.destroy();
        } finally {
            // In finally, so singletons are reset even when destroying the host throws.
            ProcessReset.singletons();
        }
    }

    /** The stand-in server as the app reaches it: GET, or POST of a form. */
    private static JSONObject server(String path, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("https://api.production.example" + path).openConnection();
        // Setting doOutput turns the request into a POST with the form as its body; without a form
        // it stays a GET.
        if (form != null) {
            c.setDoOutput(true);
            c.getOutputStream().write(form.getBytes(UTF_8));
        }
        // Reads the whole body and parses it as one JSON object; a reply that is not JSON throws.
        try (InputStream in = c.getInputStream()) {
            return new JSONObject(new String(in.readAllBytes(), UTF_8));
        }
    }

    private static int lastVisited(int nick) {
        try {
            // The first entry of the nick's usernavito list in the server's state.
            return server("/_state", null).getJSONObject("nicks").getJSONObject("" + nick).getJSONArray("usernavito").getInt(0);
        } catch (Exception e) {
            // Any failure, such as an unknown nick, gives -1, so a waitFor on this keeps polling
            // instead of throwing.
            return -1;
        }
    }

    private String L(String key) {
        return EVService.getInstance().getMergedLang().get(key);
    }

    private EVAAActivityEuro car() {
        return (EVAAActivityEuro) host.car;
    }

    private void startNearAlexanderplatz(int nick, int salt) throws Exception {
        CarHost.login(nick, salt);
        CarHost.setLocation(52.52, 13.40);
        host = CarHost.start();
        // Fails with the visible screen texts in the message when neither list rows nor the reload
        // button appear within waitFor's limit.
        assertTrue("no list: " + host.screenTexts(), host.waitForList());
    }

    /** What rows for these spots show: name | open state | distance (getDistance) | the badges not hidden. */
    private List<String> expectedRows(JSONArray spots) throws Exception {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < spots.length(); i++) {
            JSONObject s = spots.getJSONObject(i);
            // The distance text comes from the server's getDistance for the same two points, so
            // the test computes no distances itself.
            String row = s.getString("Name") + " | " + L(s.getString("stationnowopenclose")) + " | " + server("/api/point/getDistance?now_lat=52.52&now_lon=13.4&target_lat="
                    + s.getDouble("Latitude") + "&target_lon=" + s.getDouble("Longitude"), null).getString("distance_text");
            for (String kind : new String[] {"highspeed", "normal"}) {
                JSONObject m = s.getJSONObject("stationmanku").getJSONObject(kind);
                // A badge is expected when usemanku is true or its callout text is not "0";
                // usemanku false with "0" adds nothing, just as rows() skips hidden or empty
                // views.
                row += m.getBoolean("usemanku") || !m.getString("callouttext").equals("0") ? " | " + m.getString("callouttext") : "";
            }
            rows.add(row);
        }
        return rows;
    }

    private boolean pinnedAt(JSONObject s) throws Exception {
        LatLng at = new LatLng(s.getDouble("Latitude"), s.getDouble("Longitude"));
        // Polls until a marker sits exactly at the spot's coordinates; LatLng equality compares
        // the doubles exactly.
        return CarHost.waitFor(() -> car().map.getMarkers().stream().anyMatch(m -> m.getPosition().equals(at)));
    }

    private void tapRow(int position) {
        host.list().findViewHolderForAdapterPosition(position).itemView.performClick();
        CarHost.idle();
    }

    private void click(int id) {
        host.view(id).performClick();
        CarHost.idle(300); // some taps act 100-250 ms later
    }

    @Test
    public void gateWithoutLogin_rootMenuAfterLogin() throws Exception {
        host = CarHost.start(); // no nick, salt or agreed_ver; no location permission
        assertEquals(L("Before using, please disconnect the USB cable and check the usage conditions of the [EV Charging Station Finder] smartphone application."),
                host.text(R.id.textView_loading));
        // startaa defaults to true here, so reading false shows that the gate wrote it.
        assertFalse(host.menu().isMenuButtonShown());
        assertFalse(app.getSharedPreferences("evsmart", 0).getBoolean("startaa", true));
        host.stop(); // no location updates were asked for

        CarHost.login(103, 5103);
        CarHost.setLocation(52.52, 13.40);
        host.resume();
        assertTrue(host.menu().isMenuButtonShown());
        assertEquals(L("ApplicationName"), host.car.getCarUiController().getStatusBarController().getTitle());
        assertEquals(Arrays.asList(L("Nearest Stations"), L("Favourites"), L("Recently Visited Stations"), L("My Checked In Stations")).toString(),
                host.menu().getMenuItems().toString());
        assertTrue(host.waitForList());

        app.getSharedPreferences("evsmart", 0).edit().putBoolean("debug", true).commit();
        host.destroy();
        host = CarHost.start(); // debug mode: a fifth menu item opens the debug panel
        assertTrue(host.waitForList());
        // Index 4 is the fifth item, after the four root entries checked above.
        assertEquals("Debuginfo", host.menu().getMenuItems().get(4).getTitle());
        host.clickMenuItem(4);
        assertTrue(host.view(R.id.linearLayout_debuginfo).isShown());
    }

    @Test
    public void nearestListIsTheStandInsStationsNearTheCar_rapidOnlyRebuildsIt() throws Exception {
        startNearAlexanderplatz(103, 5103);
        JSONObject near = server(NEAR, null);
        assertEquals(expectedRows(near.getJSONArray("result_ALL_ALL")), host.rows());
        assertTrue(pinnedAt(near.getJSONArray("result_ALL_ALL").getJSONObject(0)));

        // The cast assumes a whole starting zoom level: from 14, zooming in gives 15 and two
        // zoom-outs give 13, within 0.01.
        int zoom = (int) car().map.getCameraPosition().zoom;
        click(R.id.LinearLayout_map_zoom_in);
        assertEquals(zoom + 1, car().map.getCameraPosition().zoom, 0.01);
        click(R.id.LinearLayout_map_zoom_out);
        click(R.id.LinearLayout_map_zoom_out);
        assertEquals(zoom - 1, car().map.getCameraPosition().zoom, 0.01);

        click(R.id.CheckBox_Rapid_Only);
        assertTrue(app.getSharedPreferences("evsmart", 0).getBoolean("filter_key_only_quick_charger", false));
        assertTrue(host.waitForList());
        // The rebuilt list must equal the HighSpeed array from the same response fetched before
        // the filter changed.
        assertEquals(expectedRows(near.getJSONArray("result_HighSpeed_ALL")), host.rows());
    }

    @Test
    public void failedLoadsEndInTheReloadButton() throws Exception {
        // Stored before start so the car activity picks it up as serverurl; nothing listens on
        // loopback port 1, so every load fails.
        EVService.getInstance().getSharedPreferences().edit().putString("baseUrl", "https://127.0.0.1:1").commit();
        startNearAlexanderplatz(103, 5103);
        assertEquals("https://127.0.0.1:1", car().serverurl);
        assertTrue(host.view(R.id.button_spotdatareload).isShown());
        assertFalse(host.view(R.id.progressBar_loading).isShown());
        assertEquals(L("Information acquisition failed.") + "\n" + L("Please move to the location where radio waves."), host.text(R.id.textView_loading));
    }

    @Test
    public void tappedRowIsPinned_tappedAgainItsDetailPage_phoneDials() throws Exception {
        startNearAlexanderplatz(103, 5103);
        JSONArray all = server(NEAR, null).getJSONArray("result_ALL_ALL");
        JSONObject park = all.getJSONObject(2); // no phone, no cards, hours and closed notes
        // The first tap only selects and pins the row; a second tap on the same row opens its
        // detail page.
        tapRow(2);
        assertTrue(pinnedAt(park));
        assertFalse(host.view(R.id.linearLayout_desc).isShown());
        tapRow(2);
        assertTrue(host.view(R.id.linearLayout_desc).isShown());
        assertEquals(park.getString("Name"), host.text(R.id.TextView_descspotname));
        assertEquals(park.getString("Postal"), host.text(R.id.TextView_descspotpostal));
        // Opening hours and closed notes share one view, joined by a newline.
        assertEquals(park.getString("OpenCloseText") + "\n" + park.getString("ClosedNotes"), host.text(R.id.TextView_descOpenCloseText));
        assertFalse(host.view(R.id.LinearLayout_desccreditcard).isShown());
        assertFalse(host.view(R.id.LinearLayout_tel).isShown());
        assertEquals(park.getJSONArray("Plugs").getJSONObject(0).getString("DisplayConnectorname"), host.text(R.id.TextView_connector1_connectorname));
        assertFalse(host.view(R.id.LinearLayout_connector2).isShown());

        click(R.id.TextView_descclose);
        assertTrue(host.view(R.id.linearLayout_list).isShown());
        assertTrue(host.menu().isMenuButtonShown());
        JSONObject alex = all.getJSONObject(0);
        tapRow(0);
        tapRow(0);
        assertEquals(alex.getString("Name"), host.text(R.id.TextView_descspotname));
        // JSONArray.join quotes strings, so the quotes are stripped to get the card types as
        // shown, joined with " , ".
        assertEquals(alex.getJSONObject("creditcard").getJSONArray("type").join(" , ").replace("\"", ""), host.text(R.id.TextView_desccreditcard));
        click(R.id.LinearLayout_tel);
        // Index 0 is the dial intent, since nothing else was started from the car earlier in this
        // test.
        Intent dial = host.car.getStartedCarIntents().get(0);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:" + alex.getJSONArray("Phones").getJSONObject(0).getString("Number"), dial.getDataString());
    }

    @Test
    public void navigatePostsTheVisit_thenTheNicksListsShowIt() throws Exception {
        // Nick_id 0 and salt 0 record a visit to point 1001 and return the nick and salt the test
        // then logs in with.
        JSONObject fresh = server("/api/point/setnavitospoint", "Nick_id=0&salt=0&MMCUserID=&Point_id=1001");
        int nick = fresh.getInt("nick");
        startNearAlexanderplatz(nick, fresh.getInt("salt"));
        JSONObject alex = server(NEAR, null).getJSONArray("result_ALL_ALL").getJSONObject(0);
        tapRow(0); // the selected row: its detail page
        click(R.id.LinearLayout_navi);
        Intent navi = host.car.getStartedCarIntents().get(0);
        assertEquals(Intent.ACTION_VIEW, navi.getAction());
        assertEquals("google.navigation:q=" + alex.getDouble("Latitude") + "," + alex.getDouble("Longitude"), navi.getDataString());
        // The visit is posted without blocking the screen, so the server state is polled until the
        // nick's latest entry is 1003.
        assertTrue(CarHost.waitFor(() -> lastVisited(nick) == 1003));

        host.stop(); // the navigation app in front, then the car screen again: the page stays
        host.resume();
        assertTrue(host.view(R.id.linearLayout_desc).isShown());
        click(R.id.TextView_descclose);
        JSONArray visited = server("/api/point/nearaaeuro?mode=usernavito&lat=52.52&lon=13.4&Nick_id=" + nick, null).getJSONArray("result_ALL_ALL");
        // After the navigation, 1001, visited when the nick was made, is the second entry.
        assertEquals(1001, visited.getJSONObject(1).getInt("ID"));
        // Menu positions 1, 2 and 3 are Favourites, Recently Visited and My Checked In, in the
        // order the first test asserts.
        host.clickMenuItem(2);
        assertTrue(host.waitForList());
        assertEquals(expectedRows(visited), host.rows());
        host.clickMenuItem(1);
        assertTrue(host.waitForList());
        // With no favourites the list holds a single row whose text is the empty-list message.
        assertEquals(Arrays.asList(L("Favourite station not found")), host.rows());
        host.clickMenuItem(3);
        assertTrue(host.waitForList());
        assertEquals(Arrays.asList(L("Station not found.")), host.rows());
    }

    @Test
    public void tapToStartAndBatteryNotificationsCarryTheCarExtender() throws Exception {
        CarHost.login(103, 5103);
        // Starting the phone app from its launch intent posts notification 999, whose car extender
        // targets EVAAService with taptostart set.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        ActivityController<EVFirstMapsActivity> phone = Robolectric.buildActivity(EVFirstMapsActivity.class, launch).setup();
        NotificationManager nm = app.getSystemService(NotificationManager.class);
        CarNotificationExtender tap = CarNotificationExtender.from(shadowOf(nm).getNotification(999));
        assertEquals(L("Tap to Start!"), tap.getTitle());
        assertEquals(EVAAService.class.getName(), tap.getActionIntent().getComponent().getClassName());
        assertTrue(tap.getActionIntent().getBooleanExtra("taptostart", false));
        assertTrue(tap.getShouldShowAsHeadsUp());
        phone.pause().stop().destroy();

        host = CarHost.start(); // the car screen is up: the phone's prompt goes
        assertNull(shadowOf(nm).getNotification(999));
        car().postBatteryNotification();
        Notification n = shadowOf(nm).getNotification(1);
        assertEquals("Tap to find nearby charging stations", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        CarNotificationExtender battery = CarNotificationExtender.from(n);
        // The thumbnail's width must equal the thumbnail_size dimension in pixels.
        assertEquals(app.getResources().getDimensionPixelSize(R.dimen.thumbnail_size), battery.getThumbnail().getWidth());
        assertEquals(EVAAService.class.getName(), battery.getActionIntent().getComponent().getClassName());
        assertTrue(battery.getActionIntent().getBooleanExtra("batteryNotification", false));
    }

    @Test
    public void connectedActivityConnectsTheCar_uiModeServiceAndBootReceiverRun() throws Exception {
        ActivityController<EVAAConnectedActivity> phone = Robolectric.buildActivity(EVAAConnectedActivity.class).setup();
        // mIsCarConnected is private, so reflection reads it: true after setup, false after pause
        // and stop.
        Field connected = EVAAConnectedActivity.class.getDeclaredField("mIsCarConnected");
        connected.setAccessible(true);
        assertTrue(connected.getBoolean(phone.get()));
        phone.pause().stop();
        assertFalse(connected.getBoolean(phone.get()));

        ServiceController<EVAAServiceUImode> ui = Robolectric.buildService(EVAAServiceUImode.class).create();
        assertSame(ui.get(), ((EVAAServiceUImode.LocalBinder) ui.get().onBind(new Intent())).getService());
        app.sendBroadcast(new Intent(Intent.ACTION_CONFIGURATION_CHANGED));
        CarHost.idle();
        // The service's receiver logs "received" plus the action under this tag, which shows it
        // handled the broadcast.
        assertTrue(ShadowLog.getLogsForTag("Serviceui LifeCycle").stream().anyMatch(l -> l.msg.equals("received" + Intent.ACTION_CONFIGURATION_CHANGED)));
        ui.destroy();
        // After destroy, the service's receiver must no longer be among the application's
        // registered receivers.
        assertFalse(shadowOf(app).getRegisteredReceivers().stream().anyMatch(w -> w.broadcastReceiver == ui.get().mBroadcastReceiver));

        Intent boot = new Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(app.getPackageName());
        // The manifest must route BOOT_COMPLETED for this package to EVAABroadcastReceiver before
        // the broadcast is sent.
        assertTrue(app.getPackageManager().queryBroadcastReceivers(boot, 0).stream().anyMatch(r -> r.activityInfo.name.equals(EVAABroadcastReceiver.class.getName())));
        app.sendBroadcast(boot);
        CarHost.idle();
        assertFalse(ShadowLog.getLogsForTag("BR onReceive").isEmpty());
    }
}
