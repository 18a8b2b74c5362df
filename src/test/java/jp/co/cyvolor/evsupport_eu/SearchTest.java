/*
 * Robolectric tests of the search screen, opened either from the map toolbar for a result or
 * directly with a plain intent. Typing sets the text box, and rows() reads every adapter position,
 * section headers included, as joined text. choose() waits for a row, clicks its last occurrence,
 * waits for the activity to finish with RESULT_OK and returns the result intent. The map tests
 * pass that intent back through receiveResult and check the camera target. The history test writes
 * the searchHistory preference after MapScreen.prepare and before opening the screen.
 */
package jp.co.cyvolor.evsupport_eu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.LatLng;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jp.co.cyvolor.evsupport_eu.models.dataTypes.coordinateClass.point;
import jp.evvitor.evsmart.model.EVServiceBase;

/** The search screen (EVSearchActivity, EVSearchFragmentBase, CompositeAdapter, GooglePlaces) against the stand-in's Places. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    @After
    public void tearDown() {
        // Clears statics, including the search fragment's last userLocation, before the next test.
        ProcessReset.singletons();
    }

    /** The map screen's toolbar search item: the intent it starts for a result. */
    private static IntentForResult searchFromToolbar(MapScreen m) {
        shadowOf(m.activity).clickMenuItem(R.id.action_search);
        MapScreen.idle();
        // The intent for a result is kept so the chosen result can be delivered back against it.
        IntentForResult r = shadowOf(m.activity).getNextStartedActivityForResult();
        assertEquals(EVSearchActivity.class.getName(), r.intent.getComponent().getClassName());
        return r;
    }

    private static EVSearchActivity open(Intent intent) {
        // setup() runs create, start and resume, so the list and search box exist.
        return Robolectric.buildActivity(EVSearchActivity.class, intent).setup().get();
    }

    private static Intent plain() {
        return new Intent(RuntimeEnvironment.getApplication(), EVSearchActivity.class);
    }

    /** The texts of the list's rows as shown (section headers too), each row's TextViews joined by " | ". */
    private static List<String> rows(Activity a) {
        ListView list = a.findViewById(android.R.id.list);
        List<String> out = new ArrayList<>();
        // Each row is built fresh with getView and no recycled view, so headers and rows are read
        // alike.
        for (int i = 0; i < list.getAdapter().getCount(); i++) out.add(text(list.getAdapter().getView(i, null, list)));
        return out;
    }

    private static String text(View v) {
        if (v instanceof TextView) return String.valueOf(((TextView) v).getText());
        List<String> parts = new ArrayList<>();
        // Every non-TextView in a row is treated as a ViewGroup and walked recursively.
        for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
            String t = text(((ViewGroup) v).getChildAt(i));
            // Empty texts are skipped, so a blank field adds no " | " separator.
            if (!t.isEmpty()) parts.add(t);
        }
        return String.join(" | ", parts);
    }

    private static void type(Activity a, String text) {
        ((AutoCompleteTextView) a.findViewById(R.id.search_text)).setText(text);
    }

    private static Intent choose(Activity a, String row) {
        // Predictions may arrive asynchronously, so the test waits for the row before clicking.
        assertTrue(row + " in " + rows(a), MapScreen.waitFor(() -> rows(a).contains(row)));
        ListView list = a.findViewById(android.R.id.list);
        // With rows ["Current location", "Current location"], lastIndexOf picks index 1, the row
        // rather than its header.
        shadowOf(list).performItemClick(rows(a).lastIndexOf(row)); // a row, not the header of its name
        // Choosing finishes the activity with RESULT_OK; the result intent is what the caller
        // hands to the map.
        assertTrue(MapScreen.waitFor(a::isFinishing));
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        return shadowOf(a).getResultIntent();
    }

    private static void assertCameraMovesTo(MapScreen m, double lat, double lng) {
        // Waits for the latitude to reach the target, then checks both coordinates within 1e-4.
        MapScreen.waitFor(() -> Math.abs(m.map().getCameraPosition().target.latitude - lat) < 1e-4);
        assertEquals(lat, m.map().getCameraPosition().target.latitude, 1e-4);
        assertEquals(lng, m.map().getCameraPosition().target.longitude, 1e-4);
    }

    @Test
    public void typedPlaceListsItsPredictionAndChoosingItMovesTheMap() {
        MapScreen m = MapScreen.start(MapScreen.AGREED);
        assertTrue(MapScreen.waitFor(() -> m.map() != null));
        IntentForResult search = searchFromToolbar(m);
        EVSearchActivity a = open(search.intent);
        assertEquals("Search", a.getTitle().toString());
        // "Potsdam" yields one station prediction and one town prediction.
        type(a, "Potsdam");
        // a station (establishment) shows name and address; a town its description
        assertEquals(Arrays.asList("Potsdamer Platz Parkhaus | Potsdamer Platz Parkhaus, Alte Potsdamer Str. 7, 10785 Berlin",
                "Potsdam, Germany"), rows(a));
        Intent result = choose(a, "Potsdam, Germany");
        // The result carries the chosen prediction's reference, here place-2.
        assertEquals("place-2", result.getStringExtra("reference"));
        // Delivering the result to the map activity makes it move the camera to the chosen place.
        shadowOf(m.activity).receiveResult(search.intent, Activity.RESULT_OK, result);
        assertCameraMovesTo(m, 52.3906, 13.0645);
    }

    @Test
    public void currentPointRowMovesTheMapToTheUserLocation() {
        MapScreen m = MapScreen.start(MapScreen.AGREED);
        assertTrue(MapScreen.waitFor(() -> m.map() != null));
        // The fix is given as x = 13.3777 (longitude), y = 52.5163 (latitude).
        m.activity.onLocationObtained(new point(13.3777, 52.5163)); // a location fix (x = longitude)
        // Moving the camera away first makes the later move to the user location observable.
        m.map().moveCamera(CameraUpdateFactory.newLatLng(new LatLng(48.85, 2.35)));
        IntentForResult search = searchFromToolbar(m);
        EVSearchActivity a = open(search.intent);
        // A header and a row both read "Current location"; choose() picks the second one.
        assertEquals(Arrays.asList("Current location", "Current location"), rows(a));
        Intent result = choose(a, "Current location");
        // The result flags moveToUserLocation instead of carrying a reference.
        assertTrue(result.getBooleanExtra("moveToUserLocation", false));
        shadowOf(m.activity).receiveResult(search.intent, Activity.RESULT_OK, result);
        assertCameraMovesTo(m, 52.5163, 13.3777);
    }

    @Test
    public void historyKeepsTheTenLatestChoicesNewestFirst() {
        // ten entries in the capitalized form the loader also accepts
        StringBuilder stored = new StringBuilder("[");
        // Builds ten history entries Old 0 to Old 9, each with ID, Description, Reference, Terms
        // and Types.
        for (int i = 0; i < 10; i++) {
            stored.append(i == 0 ? "" : ",").append("{\"ID\":\"old-").append(i).append("\",\"Description\":\"Old ").append(i)
                    .append("\",\"Reference\":\"old-").append(i).append("\",\"Terms\":[{\"Value\":\"Old ").append(i)
                    .append("\",\"Offset\":0}],\"Types\":[\"geocode\"]}");
        }
        MapScreen.prepare(MapScreen.AGREED);
        // Written after prepare and before the activity opens, so the loader reads these ten
        // entries.
        MapScreen.prefs().edit().putString("searchHistory", stored.append("]").toString()).commit();
        // The expected list is the "Search History" header followed by the entries in stored
        // order.
        List<String> history = new ArrayList<>(Arrays.asList("Search History"));
        for (int i = 0; i < 10; i++) history.add("Old " + i);
        EVSearchActivity a = open(plain());
        assertEquals(history, rows(a));

        type(a, "Paris, France");
        assertEquals("place-3", choose(a, "Paris, France").getStringExtra("reference"));
        // A new choice goes in at index 1, just under the header, and Old 9 drops off so ten
        // entries remain.
        history.remove("Old 9");
        history.add(1, "Paris, France");
        assertEquals(history, rows(open(plain())));

        // choosing a history entry returns it and moves it to the front, once
        assertEquals("old-4", choose(open(plain()), "Old 4").getStringExtra("reference"));
        history.remove("Old 4");
        // Choosing Old 4 moves it to index 1 without a duplicate, so the list still has eleven
        // rows.
        history.add(1, "Old 4");
        assertEquals(history, rows(open(plain())));
    }

    @Test
    public void fromTheDetailsPageTheChoiceCarriesLabelValueAndCoordinates() {
        // the extras EVProtoDetailsFragmentBase.search sends
        EVSearchActivity a = open(plain().putExtra("label", "goal").putExtra("value", "").putExtra("title", "Goal")
                .putExtra("userLocation", new LatLng(52.52, 13.405)));
        type(a, "Paris, France");
        Intent result = choose(a, "Paris, France");
        assertEquals("goal", result.getStringExtra("label"));
        assertEquals("France", result.getStringExtra("value")); // the description's second word
        // Coordinates come back as strings, e.g. "48.8566" for latitude and "2.3522" for
        // longitude.
        assertEquals("48.8566", result.getStringExtra("lat"));
        assertEquals("2.3522", result.getStringExtra("lng"));
    }

    @Test
    public void searchBoxCommandsRunOnEnter() {
        EVSearchActivity a = open(plain());
        AutoCompleteTextView box = a.findViewById(R.id.search_text);
        box.setText("show lang");
        // Enter is handled by the box, and "show lang" only shows a toast while the screen stays
        // open.
        assertTrue(box.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER)));
        assertEquals("Language .json version: 1", ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());

        assertFalse(EVServiceBase.getInstance().getIsDebugMode());
        // "debug on" switches the service's debug mode on and then finishes the search screen.
        box.setText("debug on");
        box.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        assertTrue(EVServiceBase.getInstance().getIsDebugMode());
        assertTrue(a.isFinishing());
    }
}
