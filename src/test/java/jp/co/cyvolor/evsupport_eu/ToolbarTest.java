/*
 * Robolectric tests of the map screen's toolbar and overflow menu, the unread-message banner,
 * language choice and analytics hits. Toolbar and overflow items are found by their view tags and
 * clicked, then the main looper is idled. http() calls the test server under HOST directly, to
 * obtain a nick before launch or to read its /_state. hits() returns the tracker's recorded hits,
 * which are checked by parameter keys such as &el, &cd and &t. readyMap waits for the map and
 * drains started intents, so only() sees just the intent from the next tap.
 */
package jp.co.cyvolor.evsupport_eu;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.LatLng;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import jp.co.cyvolor.evsupport_eu.fragments.toolbar.shareActivityReceiver;
import jp.co.cyvolor.evsupport_eu.fragments.toolbar.toolbarFragment;
import jp.evvitor.android.AlphaTracker;
import jp.evvitor.evsmart.model.EVServiceBase;

/** The map screen's toolbar and overflow items, the unread banner, language table, analytics. */
@RunWith(RobolectricTestRunner.class)
public class ToolbarTest {
    /**
     * Prefix for http() calls; the banner test expects it at the start of the opened url.
     */
    static final String HOST = "https://api.production.example";

    @After public void tearDown() { ProcessReset.singletons(); }

    /**
     * Sends a POST with the form as UTF-8 body when form is non-null, otherwise a GET, and returns
     * the response body.
     */
    static String http(String path, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(HOST + path).openConnection();
        if (form != null) {
            c.setDoOutput(true);
            try (OutputStream o = c.getOutputStream()) { o.write(form.getBytes(StandardCharsets.UTF_8)); }
        }
        try (InputStream in = c.getInputStream()) { return new String(in.readAllBytes(), StandardCharsets.UTF_8); }
    }

    /** Taps the toolbar item view with this key, as the map screen built it. */
    static void tapToolbar(MapScreen s, String key) {
        toolbarFragment t = (toolbarFragment) s.activity.getSupportFragmentManager().findFragmentByTag("toolbar");
        // Items are found by tag under toolbarItemsContainer; the assertion names the missing key.
        View item = t.getView().findViewById(R.id.toolbarItemsContainer).findViewWithTag(key);
        assertNotNull("toolbar item " + key, item);
        item.performClick();
        MapScreen.idle();
    }

    /** Opens the overflow from the toolbar; its item keys as shown. */
    static List<String> openOverflow(MapScreen s) {
        tapToolbar(s, "overflow");
        // Only tagged children of overflowLayout count as items; untagged views such as separators
        // are skipped.
        ViewGroup rows = s.activity.getSupportFragmentManager().findFragmentByTag("overflow").getView().findViewById(R.id.overflowLayout);
        List<String> keys = new ArrayList<>();
        for (int i = 0; i < rows.getChildCount(); i++) if (rows.getChildAt(i).getTag() != null) keys.add((String) rows.getChildAt(i).getTag());
        return keys;
    }

    static void tapOverflow(MapScreen s, String key) {
        // The overflow is reopened each time, since choosing an item closes it.
        openOverflow(s);
        s.activity.getSupportFragmentManager().findFragmentByTag("overflow").getView().findViewWithTag(key).performClick();
        MapScreen.idle();
    }

    static MapScreen readyMap(MapScreen s) {
        assertTrue("map ready", MapScreen.waitFor(() -> s.mapFragment().isReady()));
        // Drains the intents started during launch so only() counts just those from the next tap.
        s.started();
        return s;
    }

    static Intent only(List<Intent> started) {
        // Fails with the list's contents unless exactly one intent was started.
        assertEquals(started.toString(), 1, started.size());
        return started.get(0);
    }

    static List<Map<String, String>> hits() { return AlphaTracker.tracker.getHits(); }

    @Test
    public void toolbarItemsOpenSearchMylistAndFilterWhichShowsItsState() {
        MapScreen.prepare(MapScreen.AGREED);
        // Filtering switched on with a quick-charger-only filter makes the filter icon use the
        // filtered drawable.
        MapScreen.prefs().edit().putBoolean("filter_key_master", true).putBoolean("filter_key_only_quick_charger", true).commit();
        MapScreen s = readyMap(MapScreen.launch());
        toolbarFragment t = (toolbarFragment) s.activity.getSupportFragmentManager().findFragmentByTag("toolbar");
        assertEquals("[search, mylist, filter, overflow]", t.getItems(t.getView()).toString());
        ImageView filter = t.getView().findViewWithTag("filter");
        assertEquals(R.drawable.filtered, shadowOf(filter.getDrawable()).getCreatedFromResId());

        tapToolbar(s, "search");
        assertEquals(EVSearchActivity.class.getName(), only(s.started()).getComponent().getClassName());
        tapToolbar(s, "filter");
        // Filter is started for a result with request code 777.
        IntentForResult f = shadowOf(s.activity).getNextStartedActivityForResult();
        assertEquals(EVFilterActivity.class.getName(), f.intent.getComponent().getClassName());
        assertEquals(777, f.requestCode);
        s.started();
        tapToolbar(s, "mylist");
        Intent mylist = only(s.started());
        assertEquals(EVFirstDetailsActivity.class.getName(), mylist.getComponent().getClassName());
        // Mylist opens the details activity with the favorite flag set.
        assertTrue(mylist.getBooleanExtra("favorite", false));
    }

    @Test
    public void overflowItemsDoTheirActions() {
        MapScreen s = readyMap(MapScreen.start(MapScreen.AGREED));
        // no location fix: register a spot at the map centre; debug items only in debug mode
        assertEquals("[traffic, help, register2, feedback, privacy, notifications, language, version]", openOverflow(s).toString());
        // Back closes the overflow before the next tapOverflow reopens it.
        s.activity.onBackPressed();
        MapScreen.idle();

        tapOverflow(s, "traffic");
        assertNull("overflow closed", s.activity.getSupportFragmentManager().findFragmentByTag("overflow"));
        // The traffic item closes the overflow and turns on the map's traffic layer.
        assertTrue(s.map().isTrafficEnabled());
        tapOverflow(s, "help");
        assertEquals(EVHelpActivity.class.getName(), only(s.started()).getComponent().getClassName());
        tapOverflow(s, "privacy");
        assertTrue(only(s.started()).getBooleanExtra("agreement", false));
        tapOverflow(s, "notifications");
        assertEquals(EVNotificationWebViewActivity.class.getName(), only(s.started()).getComponent().getClassName());
        tapOverflow(s, "feedback");
        Intent mail = only(s.started());
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:support@mail.example", mail.getDataString());
        tapOverflow(s, "version");
        String about = ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
        assertTrue(about, about.endsWith("Version 1.0.6.8125.0"));
    }

    @Test
    public void debugItemShowsInDebugModeCheckedAndTurnsItOff() {
        MapScreen.prepare(MapScreen.AGREED);
        EVServiceBase.getInstance().setIsDebugMode(true); // as the search box's "debug on" does
        MapScreen s = readyMap(MapScreen.launch());
        assertTrue(openOverflow(s).contains("debug"));
        // Child 1 of the debug row is its check icon, which uses the same filtered drawable as the
        // filter item.
        ImageView check = (ImageView) ((ViewGroup) s.activity.getSupportFragmentManager().findFragmentByTag("overflow").getView().findViewWithTag("debug")).getChildAt(1);
        assertEquals(R.drawable.filtered, shadowOf(check.getDrawable()).getCreatedFromResId());
        s.activity.onBackPressed();
        MapScreen.idle();
        tapOverflow(s, "debug");
        // The "debug" preference defaults to true here, so false means the tap wrote false.
        assertFalse(MapScreen.prefs().getBoolean("debug", true));
        // With debug mode off, the next overflow no longer lists the item.
        assertFalse(openOverflow(s).contains("debug"));
    }

    @Test
    public void register2MailsTheMapCentre() {
        MapScreen s = readyMap(MapScreen.start(MapScreen.AGREED));
        // Waits for the first markers so the launch camera move is done before the test pans away.
        MapScreen.settleUntil(() -> !s.map().getMarkers().isEmpty()); // the launch region comes with the first markers
        s.map().moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(48.8566, 2.3522), 14)); // the user pans to Paris
        MapScreen.idle();
        tapOverflow(s, "register2");
        Intent mail = only(s.started());
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertArrayEquals(new String[]{"support@mail.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        String subject = mail.getStringExtra(Intent.EXTRA_SUBJECT);
        assertTrue(subject, subject.startsWith("New charging spot near "));
        // The subject ends in "lat,lng", e.g. "New charging spot near 48.8566,2.3522" splits into
        // two parsed doubles.
        String[] at = subject.substring("New charging spot near ".length()).split(",");
        assertEquals(48.8566, Double.parseDouble(at[0]), 0.001);
        assertEquals(2.3522, Double.parseDouble(at[1]), 0.001);
        // The newest hit's label names the register action.
        Map<String, String> hit = hits().get(hits().size() - 1);
        assertEquals("register_a_spot_at_the_center_of_the_map", hit.get("&el"));
    }

    @Test
    public void registerWithAFilterOnAsksToChangeTheFilterFirst() {
        MapScreen.prepare(MapScreen.AGREED);
        // An active filter makes register2 show a confirm dialog instead of a mail.
        MapScreen.prefs().edit().putBoolean("filter_key_master", true).putBoolean("filter_key_only_24h_spot", true).commit();
        MapScreen s = readyMap(MapScreen.launch());
        tapOverflow(s, "register2");
        // The dialog is reported as its own screen name under &cd.
        assertEquals("dialog/newspot-confirm", hits().get(hits().size() - 1).get("&cd"));
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        // The positive button opens the filter screen instead of the mail.
        d.getButton(Dialog.BUTTON_POSITIVE).performClick();
        MapScreen.idle();
        assertEquals(EVFilterActivity.class.getName(), only(s.started()).getComponent().getClassName());
    }

    @Test
    public void languageChoiceIsSavedSentAndRelabelsTheScreen() throws Exception {
        // Asks the server for a nick and salt and stores them before launch, so the app sends its
        // language change under that nick.
        JSONObject nick = new JSONObject(http("/api/point/setnavitospoint", "Nick_id=0&salt=0&MMCUserID=&Point_id=1001"));
        MapScreen.prepare(MapScreen.AGREED);
        MapScreen.prefs().edit().putInt("nick", nick.getInt("nick")).putInt("salt", nick.getInt("salt")).commit();
        MapScreen s = readyMap(MapScreen.launch());

        tapOverflow(s, "language");
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView list = d.getListView();
        assertEquals("French", list.getAdapter().getItem(2).toString());
        // Clicks position 2, with id 2, the entry whose label is "French".
        list.performItemClick(list.getAdapter().getView(2, null, list), 2, 2);
        MapScreen.idle();

        // The choice is saved as "fr", reported by a toast and tracked as select_language.
        assertEquals("fr", MapScreen.prefs().getString("lang", null));
        assertEquals("Langue changée : Français", ShadowToast.getTextOfLatestToast());
        assertEquals("select_language", hits().get(hits().size() - 1).get("&el"));
        toolbarFragment t = (toolbarFragment) s.activity.getSupportFragmentManager().findFragmentByTag("toolbar");
        // The toolbar title and activity title are relabelled right away in French.
        assertEquals("Carte des bornes VE", t.getTitle(t.getView()));
        assertEquals("Carte des bornes VE", s.activity.getTitle().toString());
        openOverflow(s);
        View row = s.activity.getSupportFragmentManager().findFragmentByTag("overflow").getView().findViewWithTag("language");
        // Child 0 of the reopened overflow's language row holds the relabelled item text.
        assertEquals("Langue", ((TextView) ((ViewGroup) row).getChildAt(0)).getText().toString());
        String key = String.valueOf(nick.getInt("nick"));
        // Polls the server state until this nick's lang is "fr"; any request or parse error counts
        // as not yet posted.
        assertTrue("setlang posted", MapScreen.waitFor(() -> {
            try {
                return "fr".equals(new JSONObject(http("/_state", null)).getJSONObject("nicks").getJSONObject(key).optString("lang"));
            } catch (Exception e) {
                return false;
            }
        }));
        // this nick has no unread important message: no banner
        assertEquals(View.GONE, s.activity.findViewById(R.id.map_notification_view).getVisibility());
    }

    @Test
    public void bannerShowsTheUnreadImportantMessageAndOpensIt() {
        MapScreen s = MapScreen.start(MapScreen.AGREED); // nick 101
        TextView banner = s.activity.findViewById(R.id.map_notification_text_view);
        // The banner is filled asynchronously, so both the text view and its container must become
        // visible.
        assertTrue("banner shown", MapScreen.waitFor(() -> banner.getVisibility() == View.VISIBLE
                && s.activity.findViewById(R.id.map_notification_view).getVisibility() == View.VISIBLE));
        assertEquals("Maintenance at Berlin Hauptbahnhof on Sunday", banner.getText().toString());
        s.started();
        banner.performClick();
        Intent open = only(s.started());
        assertEquals(EVNotificationWebViewActivity.class.getName(), open.getComponent().getClassName());
        // The opened url names the MMC user 101 and info index 0.
        assertEquals(HOST + "/app/mmc/infolist?mmc_user_id=101&info=0", open.getStringExtra("url"));
    }

    @Test
    public void screenHitsGoToTheAppTracker() {
        MapScreen.start(MapScreen.AGREED);
        assertEquals("UA-000000-0", AlphaTracker.tracker.getTrackingId()); // made from R.xml.app_tracker
        Map<String, String> hit = hits().get(hits().size() - 1);
        assertEquals("screenview", hit.get("&t"));
        // The last hit after launch is a screenview of "map".
        assertEquals("map", hit.get("&cd"));
        // the share chooser reports the chosen app to the manifest's receiver
        Context app = RuntimeEnvironment.getApplication();
        // The chosen component lies in this app's package, so the share hit's label is this app's
        // label.
        app.sendBroadcast(new Intent(app, shareActivityReceiver.class)
                .putExtra(Intent.EXTRA_CHOSEN_COMPONENT, new ComponentName(app.getPackageName(), "Any")));
        MapScreen.idle();
        hit = hits().get(hits().size() - 1);
        assertEquals("share", hit.get("&ea"));
        assertEquals(app.getPackageManager().getApplicationLabel(app.getApplicationInfo()).toString(), hit.get("&el"));
    }

    @Test
    public void aNewerPageLanguageVersionDownloadsTheTable() throws Exception {
        MapScreen s = readyMap(MapScreen.start(MapScreen.AGREED));
        tapToolbar(s, "mylist");
        // Opening mylist's details activity creates the static web view that the alert below
        // targets.
        Robolectric.buildActivity(EVFirstDetailsActivity.class, only(s.started())).setup();
        WebView web = EVFirstDetailsFragment.geStaticWebView().webView;
        // The table is stored under a key ending in the app's version name, which is absent before
        // the alert.
        String key = "langs.json_" + s.activity.getPackageManager().getPackageInfo(s.activity.getPackageName(), 0).versionName;
        assertFalse(MapScreen.prefs().contains(key));
        // A loaded command with page language version 2 makes the app download the table.
        shadowOf(web).getWebChromeClient().onJsAlert(web, "", "evsmart://loaded/2", new JsResult(r -> { }));
        assertTrue("downloaded", MapScreen.waitFor(() -> MapScreen.prefs().contains(key)));
        // The stored value is the server's Langs response body exactly as returned.
        assertEquals(http("/api/Resource/Langs", null), MapScreen.prefs().getString(key, null));
    }
}
