/*
 * Drives the filter screen and car select under Robolectric and checks two things: the values they
 * write to the "evsmart" preferences, and the markers the map shows once the filter result comes
 * back. The helpers find the preference fragment and read or tap its list rows. They also pass
 * results between activities by hand. openCarSelect captures the started request and choose
 * finishes car select and feeds its result to the filter screen. filterFromMap and backToMap stop
 * and restart the map around the filter screen. The marker strings, expect and moveTo come from
 * MarkersTest, and every test ends by draining the looper and resetting the singletons.
 */
package jp.co.cyvolor.evsupport_eu;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.SwitchPreference;
import android.widget.ListAdapter;
import android.widget.ListView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jp.co.cyvolor.evsupport_eu.models.EVFilter;
import jp.co.cyvolor.evsupport_eu.models.filterClasses.maskType;
import jp.co.cyvolor.evsupport_eu.models.otherClasses.EVPointJsonParser;

import static jp.co.cyvolor.evsupport_eu.MarkersTest.*;

/** The filter screen and car select: what they save in the "evsmart" preferences and what the map then shows. */
@RunWith(RobolectricTestRunner.class)
public class FilterTest {
    /**
     * This is the same store that MapScreen.prefs() returns, so a test can seed values here before
     * the map or filter screen starts.
     */
    final Context app = RuntimeEnvironment.getApplication();
    final SharedPreferences prefs = app.getSharedPreferences("evsmart", Context.MODE_PRIVATE);
    /**
     * Set by openCarSelect and read by choose, so choose must follow an openCarSelect on the same
     * filter screen; its result is delivered against this request's intent.
     */
    ShadowActivity.IntentForResult carRequest;

    @After public void tearDown() throws InterruptedException {
        for (int i = 0; i < 40; i++) { idle(); Thread.sleep(25); } // answers the map asked for land in this test, not the next
        // The reset comes after the drain, so the callbacks that the drain delivers still run
        // against this test's singletons.
        ProcessReset.singletons();
    }

    /**
     * Runs the messages already due on the main looper without moving its clock; delayed messages
     * stay queued, which is why expect and settleUntil advance the clock instead.
     */
    static void idle() { shadowOf(Looper.getMainLooper()).idle(); }

    static PreferenceFragment screen(Activity a) {
        // Any activity that is not an EVFilterActivity is treated as car select, so the fragment
        // id depends only on this type check.
        return (PreferenceFragment) a.getFragmentManager().findFragmentById(a instanceof EVFilterActivity ? R.id.filter_fragment : R.id.car_select_fragment);
    }

    /** The rows the preference list shows. */
    static List<Preference> rows(Activity a) {
        // Idles first so list changes made by the last tap, such as the plug section appearing,
        // reach the adapter before it is read; adapter order is row order, so the indexes match
        // list positions.
        idle();
        ListAdapter ad = ((ListView) screen(a).getView().findViewById(android.R.id.list)).getAdapter();
        List<Preference> out = new ArrayList<>();
        for (int i = 0; i < ad.getCount(); i++) out.add((Preference) ad.getItem(i));
        return out;
    }

    /** Taps the list row that shows the preference with this key. */
    static void tap(Activity a, String key) {
        ListView lv = screen(a).getView().findViewById(android.R.id.list);
        // A preference that exists but is not in the list, or a key with no preference, gives -1
        // and fails with the key in the message.
        int i = rows(a).indexOf(screen(a).findPreference(key));
        assertTrue("row shown: " + key, i >= 0);
        // The click goes through the ListView with a row view built by the adapter, so the
        // fragment's own click handling runs as it would for a real tap.
        lv.performItemClick(lv.getAdapter().getView(i, null, lv), i, lv.getAdapter().getItemId(i));
        idle();
    }

    static Activity start(Intent intent) {
        // The intent that the filter screen starts for car select names its class, so the
        // component suffix picks the activity; setup() runs create, start and resume.
        Class<? extends Activity> k = intent.getComponent().getClassName().endsWith("CarSelectActivity") ? EVCarSelectActivity.class : EVFilterActivity.class;
        return Robolectric.buildActivity(k, intent).setup().get();
    }

    /** The filter screen on its own (the map boots the filter values before its filter item opens it). */
    Activity openFilter() {
        EVFilter.PreferenceValues.boot();
        return start(new Intent(app, EVFilterActivity.class));
    }

    /** Taps the car entry: car select opens for request 1. */
    Activity openCarSelect(Activity filter) {
        tap(filter, "filter_key_car");
        // Asserting request code 1 ties the later receiveResult to the filter screen's car-select
        // branch.
        carRequest = shadowOf(filter).getNextStartedActivityForResult();
        assertEquals(1, carRequest.requestCode);
        return start(carRequest.intent);
    }

    /** Taps a row of car select (then a purchasing year if year >= 0; a null row presses Back) and hands the result to the filter screen. */
    Intent choose(Activity filter, Activity car, String row, int year) {
        // A row tap or Back must both finish car select. year picks that index in the latest
        // dialog: index 0 of "2013", "2016", "2019" is 2013.
        if (row == null) car.onBackPressed();
        else tap(car, row);
        if (year >= 0) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(year);
        idle();
        assertTrue(car.isFinishing());
        // The result code and intent of the finished car select are handed to the filter screen's
        // onActivityResult. After Back, the returned intent may be null.
        shadowOf(filter).receiveResult(carRequest.intent, shadowOf(car).getResultCode(), shadowOf(car).getResultIntent());
        idle();
        return shadowOf(car).getResultIntent();
    }

    /** The map (logged in) over the Berlin stations. */
    static MapScreen berlin() {
        MapScreen s = MapScreen.launch();
        // Waits until the first markers are on the map, so the camera move below applies to a
        // loaded map.
        MapScreen.settleUntil(() -> s.map() != null && !s.map().getMarkers().isEmpty());
        moveTo(s, BERLIN);
        return s;
    }

    /** Taps the map's toolbar filter item; the map stops while the filter screen (request 777) covers it. */
    static ShadowActivity.IntentForResult filterFromMap(MapScreen s) {
        // The toolbar item is found by its view tag "filter". The map is then paused and stopped
        // as if covered, and backToMap must bring it back.
        s.activity.getWindow().getDecorView().findViewWithTag("filter").performClick();
        ShadowActivity.IntentForResult req = shadowOf(s.activity).getNextStartedActivityForResult();
        assertEquals(EVFilterActivity.requestCode, req.requestCode);
        s.controller.pause().stop();
        return req;
    }

    /** Back in the filter screen: the map restarts with its result. */
    static void backToMap(MapScreen s, ShadowActivity.IntentForResult req, Activity filter) {
        filter.onBackPressed();
        assertEquals(Activity.RESULT_OK, shadowOf(filter).getResultCode());
        // Restart, then the result, then resume: the map gets onActivityResult before onResume,
        // which is the order Android uses when returning to an activity.
        s.controller.restart();
        shadowOf(s.activity).receiveResult(req.intent, shadowOf(filter).getResultCode(), shadowOf(filter).getResultIntent());
        s.controller.resume();
    }

    /**
     * With master and only-rapid on, 1002 and the overlapping pair drop out and 1003 shows on its
     * own at the same position.
     */
    @Test public void onlyRapidSwitchedOnInTheFilterScreenLeavesTheRapidStationsOnTheMap() {
        MapScreen.prepare(MapScreen.AGREED);
        MapScreen s = berlin();
        expect(s, S1001, S1002, S1005, OVERLAP);
        ShadowActivity.IntentForResult req = filterFromMap(s);
        Activity filter = start(req.intent);
        tap(filter, "filter_key_master");
        tap(filter, "filter_key_only_quick_charger");
        backToMap(s, req, filter);
        expect(s, S1001, S1003, S1005);
    }

    /**
     * Car select lists a model header, "Not selected", "Select plugs" and two cars. Choosing car
     * 30 with year index 0 gives car_id 30 and "2013", saved as 302013 (30 × 10000 + 2013).
     */
    @Test public void carAndGenerationChosenInCarSelectBecomeThatCarsConnectorFilter() {
        MapScreen.prepare(MapScreen.AGREED);
        MapScreen s = berlin();
        expect(s, S1001, S1002, S1005, OVERLAP);
        ShadowActivity.IntentForResult req = filterFromMap(s);
        Activity filter = start(req.intent);
        tap(filter, "filter_key_master");
        Activity car = openCarSelect(filter);
        List<String> titles = new ArrayList<>();
        for (Preference p : rows(car)) titles.add(String.valueOf(p.getTitle()));
        assertEquals(Arrays.asList("Select a model", "Not selected", "Select plugs", "OUTLANDER PHEV", "i-MiEV"), titles);
        Intent result = choose(filter, car, "register_my_car_30", 0);
        // The purchasing-year dialog is still the latest alert dialog after choose, so its items
        // can be read afterwards.
        assertEquals(Arrays.asList("2013", "2016", "2019"), Arrays.asList(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems()));
        assertEquals(30, result.getIntExtra("car_id", 0));
        assertEquals("2013", result.getStringExtra("car_generation"));
        assertEquals(302013, prefs.getInt("filter_key_car", 0));
        assertEquals("OUTLANDER PHEV 2013", screen(filter).findPreference("filter_key_car").getTitle());
        backToMap(s, req, filter);
        expect(s, S1001); // CHAdeMO or Type 1: of the Berlin stations only 1001 has one
    }

    /**
     * The preferences are seeded before launch, so the map starts filtered; switching master off
     * must show everything again without clearing the saved only-rapid value.
     */
    @Test public void masterSwitchOffShowsEveryStationAgain() {
        MapScreen.prepare(MapScreen.AGREED);
        prefs.edit().putBoolean("filter_key_master", true).putBoolean("filter_key_only_quick_charger", true).commit();
        MapScreen s = berlin();
        expect(s, S1001, S1003, S1005);
        ShadowActivity.IntentForResult req = filterFromMap(s);
        Activity filter = start(req.intent);
        assertTrue(((SwitchPreference) screen(filter).findPreference("filter_key_only_quick_charger")).isChecked());
        tap(filter, "filter_key_master");
        backToMap(s, req, filter);
        expect(s, S1001, S1002, S1005, OVERLAP);
        assertTrue("only-rapid stays saved", prefs.getBoolean("filter_key_only_quick_charger", false));
    }

    /**
     * findPreference returning null means the plug section is not in the hierarchy at all at
     * first. Car 31 with year index 2 saves 312016, so this car's year list differs from car 30's.
     */
    @Test public void selectPlugsShowsTwelvePlugSwitchesAndAChosenCarHidesThemAgain() {
        Activity filter = openFilter();
        assertNull("plug section hidden at first", screen(filter).findPreference("section_plug_select"));
        choose(filter, openCarSelect(filter), "register_my_car_31", 2);
        assertEquals(312016, prefs.getInt("filter_key_car", 0));

        choose(filter, openCarSelect(filter), "enable_select_plug", -1);
        // The default -1 shows that a 0 is stored, not that the key was removed.
        assertEquals("the car is cleared", 0, prefs.getInt("filter_key_car", -1));
        assertEquals("Select a model", screen(filter).findPreference("filter_key_car").getTitle());
        assertTrue(prefs.getBoolean("enable_select_plug", false));
        int plugs = 0;
        // Counts only the shown rows whose key starts with "filter_plug_", so the section header
        // and other rows are excluded.
        for (Preference p : rows(filter)) if (p.getKey() != null && p.getKey().startsWith("filter_plug_")) plugs++;
        assertEquals(12, plugs);
        tap(filter, "filter_plug_chademo");
        assertTrue(prefs.getBoolean("filter_plug_chademo", false));

        filter = openFilter(); // a new filter screen keeps the plug section and its switch
        assertTrue(((SwitchPreference) screen(filter).findPreference("filter_plug_chademo")).isChecked());
        choose(filter, openCarSelect(filter), null, -1); // Back in car select changes nothing
        assertTrue(prefs.getBoolean("enable_select_plug", false));

        // Year index 1 for car 30 is 2016, giving 302016; choosing a car must also store
        // enable_select_plug as false.
        choose(filter, openCarSelect(filter), "register_my_car_30", 1);
        assertEquals("the car survives the plug flag's save", 302016, prefs.getInt("filter_key_car", 0));
        assertFalse(prefs.getBoolean("enable_select_plug", true));
        filter = openFilter();
        assertEquals("OUTLANDER PHEV 2016", screen(filter).findPreference("filter_key_car").getTitle());
        // The plug switch still exists as a preference but is not among the rows once a car is
        // chosen.
        assertFalse(rows(filter).contains(screen(filter).findPreference("filter_plug_chademo")));

        choose(filter, openCarSelect(filter), "car_not_selected", -1);
        assertEquals(0, prefs.getInt("filter_key_car", -1));
    }

    /**
     * Saves two switches and a power choice, then checks them in the preferences, in the result
     * intent and on a new screen.
     */
    @Test public void switchesAndPowerListAreSavedAndShownAgain() {
        Activity filter = openFilter();
        tap(filter, "filter_key_master");
        tap(filter, "filter_key_only_24h_spot");
        tap(filter, "filter_key_power");
        AlertDialog power = ShadowAlertDialog.getLatestAlertDialog();
        List<CharSequence> labels = Arrays.asList(shadowOf(power).getItems());
        assertEquals(4, labels.size());
        // The power list has four labels; the last one contains "44", and picking it stores its
        // index 3, not the number.
        assertTrue(labels.get(3).toString(), labels.get(3).toString().contains("44"));
        shadowOf(power).clickOnItem(3);
        idle();
        assertEquals(3, prefs.getInt("filter_key_power", 0));
        assertTrue(prefs.getBoolean("filter_key_master", false));
        assertTrue(prefs.getBoolean("filter_key_only_24h_spot", false));
        // With default true, a false here means the untouched switch was stored as false.
        assertFalse(prefs.getBoolean("filter_key_only_quick_charger", true));

        filter.onBackPressed();
        assertEquals(Activity.RESULT_OK, shadowOf(filter).getResultCode());
        // Back returns RESULT_OK with filterSelectionCompleteKey set to true in the result intent.
        assertTrue(shadowOf(filter).getResultIntent().getBooleanExtra(EVFilterActivity.filterSelectionCompleteKey, false));

        filter = openFilter();
        assertTrue(((SwitchPreference) screen(filter).findPreference("filter_key_only_24h_spot")).isChecked());
        assertFalse(((SwitchPreference) screen(filter).findPreference("filter_key_only_quick_charger")).isChecked());
        // The power row's title is the chosen label itself.
        assertEquals(labels.get(3), screen(filter).findPreference("filter_key_power").getTitle());
        // After a fresh boot from these saved values, the filter counts as set.
        assertTrue(EVFilter.PreferenceValues.getInstance().isFilteredValue());
    }

    @Test public void aPlugTypeTheAppDoesNotKnowLeavesTheStationsFilterMaskAsItWas() throws Exception {
        JSONObject station = new JSONObject(PointInfoTest.get("https://api.production.example/api/point/get?id=1001"));
        maskType known = EVPointJsonParser.Companion.parseJSON(station).getMask();
        JSONArray plugs = station.getJSONArray("Plugs");
        // The plug at index 2 is copied through its string form, so the put changes only the copy;
        // station 1001 must have at least three plugs.
        plugs.put(new JSONObject(plugs.getJSONObject(2).toString()).put("connectorType_id", "99"));
        // The mask is compared before and after adding the plug with connector type "99", which
        // must change nothing.
        assertEquals(known, EVPointJsonParser.Companion.parseJSON(station).getMask());
    }
}
