/*
 * Robolectric tests that drive the map screen through MapScreen: setup grants location permission,
 * seeds a network fix, registers an activity for Google Maps http VIEW intents, and fits the
 * camera to Berlin until both test station markers exist. Each test taps a marker with
 * performMarkerClick and waits for the point-info panel's slide to end. It then reads the panel's
 * rows by creating and binding a view holder per adapter position, and checks rows, started
 * intents, dialogs and selection state. The expected distance and duration are computed from a
 * Directions response fetched for the same origin and destination. tearDown clears static
 * singletons through ProcessReset so the next test's Application starts without them.
 */
package jp.co.cyvolor.evsupport_eu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.location.LocationManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import jp.co.cyvolor.evsupport_eu.fragments.infoViews.pointInfo.pointInfoFragment;

/** Tap a station on the map (point-info panel, Directions, availability, Google Maps intents, more info) or an overlapping spot (spot list). */
@RunWith(RobolectricTestRunner.class)
public class PointInfoTest {
    /**
     * The fix seeded into the network provider in start(); it becomes the route origin, so the
     * Google Maps intent reads saddr=52.45,13.3, because Double's toString drops the trailing zero
     * of 13.30.
     */
    static final double USER_LAT = 52.45, USER_LNG = 13.30; // the phone's network fix, ~10 km south-west of station 1001
    /**
     * marker() compares positions with LatLng.equals, so these must match the markers' coordinates
     * exactly; two stations sharing ALEX make a tap there an overlap tap that opens the spot list
     * instead of a panel.
     */
    static final LatLng S1001 = new LatLng(52.52508, 13.36941), ALEX = new LatLng(52.5219, 13.4132); // 1003 and 1004 share ALEX
    /**
     * Fitted with zero padding in start() and again in the overlap test; both S1001 and ALEX lie
     * inside these bounds.
     */
    static final LatLngBounds BERLIN = new LatLngBounds(new LatLng(52.25, 12.95), new LatLng(52.6, 13.5));

    /**
     * Set anew in start() before each test and read by every helper below.
     */
    MapScreen s;

    /** Location permission granted with a network fix, a Google Maps app installed; the map started and moved to Berlin. */
    @Before public void start() {
        Application app = RuntimeEnvironment.getApplication();
        // Both permissions are granted so the app may read the last known location set below.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(USER_LAT);
        fix.setLongitude(USER_LNG);
        fix.setTime(System.currentTimeMillis());
        LocationManager lm = app.getSystemService(LocationManager.class);
        // The provider must be enabled as well as holding a last known fix for the location to be
        // served.
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        shadowOf(lm).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix);
        // Registering this component with an http VIEW filter lets the http Google Maps intents
        // from the panel resolve to an installed activity.
        ComponentName maps = new ComponentName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(maps);
        IntentFilter http = new IntentFilter(Intent.ACTION_VIEW);
        http.addCategory(Intent.CATEGORY_DEFAULT);
        http.addDataScheme("http");
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(maps, http);

        s = MapScreen.start(MapScreen.AGREED);
        // Integer tags mark station markers, the same test marker() uses; the camera gesture below
        // needs the map to exist first.
        MapScreen.settleUntil(() -> s.map() != null && s.map().getMarkers().stream().anyMatch(m -> m.getTag() instanceof Integer)); // the launch region's markers
        // Fitting to BERLIN brings both test positions into view; the assertion below fails setup
        // if either marker never appears.
        s.map().performCameraGesture(CameraUpdateFactory.newLatLngBounds(BERLIN, 0));
        assertTrue("station markers", MapScreen.settleUntil(() -> marker(S1001) != null && marker(ALEX) != null));
    }

    /**
     * Without this reset, statics from this test's Application would leak into the next test.
     */
    @After public void tearDown() { ProcessReset.singletons(); }

    @Test public void stationTapShowsPanelWithDirectionsAndAvailability() throws Exception {
        tap(S1001);
        // Takes the first leg of the first route, so the expected strings follow whatever the
        // Directions response holds.
        JSONObject leg = new JSONObject(get("https://maps.googleapis.com/maps/api/directions/json?key=k&origin=" + USER_LAT + "," + USER_LNG
                + "&destination=" + S1001.latitude + "," + S1001.longitude)).getJSONArray("routes").getJSONObject(0).getJSONArray("legs").getJSONObject(0);
        // Metres to kilometres with one decimal, e.g. a value of 10342 gives "10.3km".
        String km = String.format("%3.1fkm", leg.getJSONObject("distance").getInt("value") / 1000.0);
        // Seconds to rounded minutes, e.g. 1290 s is 21.5 min, which rounds to 22 and gives
        // "(22mins)".
        String mins = "(" + Math.round(leg.getJSONObject("duration").getInt("value") / 60.0) + "mins)";
        // Directions and availability arrive asynchronously, so the test waits for the full 11
        // rows and the filled duration row before reading any rows.
        assertTrue(MapScreen.settleUntil(() -> panel().size() == 11 && panel().get(5).endsWith(mins))); // Directions and availability answered
        List<String> rows = panel();
        assertEquals("Berlin Hauptbahnhof Schnellladepark", rows.get(0));
        assertEquals("More info", rows.get(1));
        assertEquals("Available/Total 2/2", rows.get(2)); // normal: Type 2, 2 of 2 free
        assertEquals("Available/Total 2/3", rows.get(3)); // rapid: CCS and CHAdeMO, 2 of 3 free
        assertEquals("Distance " + km, rows.get(4));
        assertTrue(rows.get(5), rows.get(5).startsWith("Duration ") && rows.get(5).endsWith(mins));
        assertEquals("Opening hours 24 hours", rows.get(6));
        assertEquals(List.of("CCS x2 (150kW)", "CHAdeMO x1 (50kW)", "Type 2 x2 (22kW)"), rows.subList(7, 10));
        assertEquals("About use costs", rows.get(10));
        // The overlay is shown with the panel; the overlap test checks it becomes INVISIBLE after
        // Cancel.
        assertEquals(View.VISIBLE, s.activity.findViewById(R.id.google_maps_overlay_view).getVisibility());
    }

    @Test public void overlapTapListsTheSpotsAndAChoiceOpensItsPanel() {
        // A panel is already open, so choosing from the spot list below must swap panels rather
        // than open a first one.
        tap(S1001);
        s.map().performCameraGesture(CameraUpdateFactory.newLatLngBounds(BERLIN, 0)); // the route, fitted above the panel, leaves ALEX off the map
        assertTrue(MapScreen.settleUntil(() -> marker(ALEX) != null));
        // ALEX holds stations 1003 and 1004, so this tap adds the spotSelectList fragment instead
        // of a panel.
        tap(ALEX);
        assertNotNull(s.activity.getSupportFragmentManager().findFragmentByTag("spotSelectList"));
        RecyclerView list = s.activity.findViewById(R.id.spotSelectRecyclerView);
        assertEquals(List.of("Alexanderplatz Ladestation A", "Alexanderplatz Ladestation B"), texts(list));
        click(list, "Alexanderplatz Ladestation B");
        MapScreen.settleUntil(() -> "Alexanderplatz Ladestation B".equals(panel().get(0))); // 1001's panel slides out, 1004's in
        // Choosing a row removes the list, shows the chosen station's panel and makes 1004 the
        // selected point.
        assertNull(s.activity.getSupportFragmentManager().findFragmentByTag("spotSelectList"));
        assertEquals("Alexanderplatz Ladestation B", panel().get(0));
        assertTrue(info().isShowing());
        assertEquals(1004, s.points().getSelectedPoint().getIdentifiers().getID());

        // A second overlap tap while 1004's panel is open, this time leaving by Cancel.
        tap(ALEX);
        assertNotNull(s.activity.getSupportFragmentManager().findFragmentByTag("spotSelectList"));
        ((TextView) s.activity.findViewById(R.id.spotSelectBack)).performClick(); // Cancel
        MapScreen.settleUntil(() -> !info().isShowing() && !info().isInTransition());
        assertNull(s.activity.getSupportFragmentManager().findFragmentByTag("spotSelectList"));
        // Cancel also clears the selected point and hides the overlay, not just the list.
        assertNull(s.points().getSelectedPoint());
        assertEquals(View.INVISIBLE, s.activity.findViewById(R.id.google_maps_overlay_view).getVisibility());
    }

    @Test public void aStationTappedWhileThePanelSlidesOutIsShownOnceAndClosesForGood() {
        tap(S1001);
        // The click hits no marker, so the open panel starts its slide-out while the next call
        // arrives.
        s.map().performMapClick(new LatLng(52.3, 13.2)); // no marker there: the panel starts to slide out
        s.activity.onPointClicked(1002); // what a tap on its marker calls
        // After the slide ends, the panel shows 1002 instead of staying closed.
        MapScreen.settleUntil(() -> !info().isInTransition() && info().isShowing());
        assertEquals("Potsdamer Platz Parkhaus", panel().get(0));
        // A second empty map click must close the panel for good.
        s.map().performMapClick(new LatLng(52.3, 13.2));
        MapScreen.settleUntil(() -> !info().isInTransition() && !info().isShowing());
        assertFalse(info().isShowing());
        // No point stays queued, so 1002 is not shown again after the close.
        assertTrue(info().getPendingDataArray().isEmpty());
    }

    @Test public void panelActionsOpenGoogleMapsDetailsAndUsageFees() throws Exception {
        tap(S1001);
        // Collects the intents started so far and discards them, so the list taken after the two
        // clicks begins with the route intent.
        s.started();
        s.activity.findViewById(R.id.action_open_googlemaps_route).performClick();
        s.activity.findViewById(R.id.action_open_googlemaps_region).performClick();
        List<Intent> maps = s.started();
        // Route intent: saddr is the seeded fix and daddr is station 1001.
        assertEquals("http://maps.google.com/maps?saddr=52.45,13.3&daddr=52.52508,13.36941", maps.get(0).getDataString());
        assertEquals("http://maps.google.com/maps?q=loc:52.52508,13.36941", maps.get(1).getDataString());
        assertEquals(Intent.ACTION_VIEW, maps.get(1).getAction());

        // clickRow clicks a freshly bound copy of the row, so the fee dialog comes from the
        // adapter's click handling.
        clickRow("About use costs");
        android.app.Dialog fee = ShadowDialog.getLatestDialog();
        TextView msg = fee.findViewById(android.R.id.message);
        assertEquals("DC 0.59 EUR/kWh, AC 0.45 EUR/kWh\n\nAMEX:  No\nMASTERCARD:  Yes\nVISA:  Yes\nDINERSCLUB:  No\nOTHER:  No\n", msg.getText().toString());
        fee.dismiss();

        clickRow("More info");
        // The details activity is started asynchronously, so the test waits until an intent is
        // queued.
        assertTrue(MapScreen.waitFor(() -> shadowOf(s.activity).peekNextStartedActivity() != null));
        Intent details = s.started().get(0);
        assertEquals(EVFirstDetailsActivity.class.getName(), details.getComponent().getClassName());
        // The evpoint extra carries the point as JSON, whose ID is 1001.
        assertEquals(1001, new JSONObject(details.getStringExtra("evpoint")).getInt("ID"));
    }

    Marker marker(LatLng at) {
        // Returns null when no station marker sits exactly at that position; callers wait for a
        // non-null result before tapping.
        for (Marker m : s.map().getMarkers()) if (m.getTag() instanceof Integer && m.getPosition().equals(at)) return m;
        return null;
    }

    void tap(LatLng at) {
        s.map().performMarkerClick(marker(at));
        // Waits only for the transition to end; whether the panel ends up shown is left to the
        // caller.
        MapScreen.settleUntil(() -> !info().isInTransition()); // the panel slides
    }

    pointInfoFragment info() {
        return (pointInfoFragment) s.activity.getSupportFragmentManager().findFragmentByTag("pointInfo");
    }

    /** The panel's rows as its adapter's view holders show them: each row's texts joined by a space. */
    List<String> panel() {
        List<String> out = new ArrayList<>();
        // One string per row, e.g. a row holding "Available/Total" and "2/2" becomes
        // "Available/Total 2/2".
        for (View v : rows()) out.add(String.join(" ", texts(v)));
        return out;
    }

    /**
     * Builds a new holder for each adapter position instead of reading laid-out children, so every
     * row is included even if it would be scrolled off-screen.
     */
    List<View> rows() {
        RecyclerView table = info().getContents();
        RecyclerView.Adapter a = table.getAdapter();
        List<View> out = new ArrayList<>();
        for (int i = 0; i < a.getItemCount(); i++) {
            // The view type is looked up per position so each row gets its matching layout before
            // binding.
            RecyclerView.ViewHolder h = a.createViewHolder(table, a.getItemViewType(i));
            a.bindViewHolder(h, i);
            out.add(h.itemView);
        }
        return out;
    }

    void clickRow(String text) {
        // Clicks the first row whose texts contain the string, then idles; if none matches, the
        // error lists all rows.
        for (View v : rows()) if (texts(v).contains(text)) { v.performClick(); MapScreen.idle(); return; }
        throw new AssertionError(text + " not in " + panel());
    }

    static List<String> texts(View v) {
        List<String> out = new ArrayList<>();
        // An invisible or gone view contributes nothing, and neither do its children.
        if (v.getVisibility() != View.VISIBLE) return out;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) out.add(((TextView) v).getText().toString());
        // Children are visited depth-first in order, so texts come out in layout order.
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) out.addAll(texts(((ViewGroup) v).getChildAt(i)));
        return out;
    }

    static void click(ViewGroup list, String text) {
        // Unlike clickRow, this searches only the list's current child views.
        for (int i = 0; i < list.getChildCount(); i++) if (texts(list.getChildAt(i)).contains(text)) { list.getChildAt(i).performClick(); MapScreen.idle(); return; }
        throw new AssertionError(text + " not in " + texts(list));
    }

    static String get(String url) throws Exception {
        // Reads the whole body as UTF-8; try-with-resources closes the stream.
        try (InputStream in = new URL(url).openStream()) { return new String(in.readAllBytes(), StandardCharsets.UTF_8); }
    }
}
