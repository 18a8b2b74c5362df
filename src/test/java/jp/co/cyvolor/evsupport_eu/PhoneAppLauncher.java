/*
 * Launches the map screen in the first-run state named by the system property launch.state,
 * logged-in by default. It waits for markers and, unless the state is fresh, for a stored
 * activation id. It then prints the started screens, toolbar, visible texts, camera and markers to
 * standard output. It asserts only that the map exists.
 */
package jp.co.cyvolor.evsupport_eu;

import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.maps.model.Marker;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import jp.co.cyvolor.evsupport_eu.fragments.toolbar.toolbarFragment;

/**
 * The README's phone-app run (build/run-phone.sh [fresh|loggedin], system property launch.state):
 * plays the host's part for EVFirstMapsActivity (launcher intent, create, start, resume, idle the
 * looper, wait for the markers) and prints what the screen shows. Not part of the test run (no
 * "Test" in its name).
 */
@RunWith(RobolectricTestRunner.class)
public class PhoneAppLauncher {

    @After
    public void tearDown() {
        ProcessReset.singletons();
    }

    /**
     * Depth-first over the view tree in child order. An invisible or gone view is skipped together
     * with everything under it, and only non-empty texts are printed.
     */
    private static void texts(View v, StringBuilder out) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) out.append("  ").append(((TextView) v).getText()).append('\n');
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), out);
    }

    @Test
    public void run() {
        // Any value other than the two states makes prepare throw IllegalArgumentException.
        String state = System.getProperty("launch.state", MapScreen.AGREED);
        MapScreen s = MapScreen.start(state);
        // The fresh state keeps no activation id to wait for. If the wait times out after 10 s, it
        // returns false without failing, and the report still prints.
        MapScreen.waitFor(() -> s.map() != null && !s.map().getMarkers().isEmpty()
                && (state.equals(MapScreen.FRESH) || MapScreen.prefs().contains("activateid")));
        assertNotNull(s.map());
        // waitFor idles without moving the looper clock, so this loop advances it to let the
        // delayed markers arrive.
        MapScreen.settleUntil(() -> !s.map().getMarkers().isEmpty()); // markers come one per delayed message
        StringBuilder out = new StringBuilder("=== Phone app: EVFirstMapsActivity, first-run state " + state + "\n");
        out.append("Started screens:\n");
        // started() drains the queue, so each intent is printed once; implicit intents print their
        // action.
        for (Intent i : s.started()) out.append("  ").append(i.getComponent() == null ? i.getAction() : i.getComponent().getShortClassName())
                .append(i.getExtras() == null ? "" : " " + i.getExtras()).append('\n');
        toolbarFragment toolbar = (toolbarFragment) s.activity.getSupportFragmentManager().findFragmentByTag("toolbar");
        out.append("Toolbar: ").append(toolbar.getTitle(toolbar.getView())).append(' ').append(toolbar.getItems(toolbar.getView())).append('\n');
        out.append("Visible texts:\n");
        texts(s.activity.getWindow().getDecorView(), out);
        out.append("Map: camera ").append(s.map().getCameraPosition()).append(", ").append(s.map().getMarkers().size()).append(" markers\n");
        for (Marker m : s.map().getMarkers()) out.append("  ").append(m.getTitle()).append(' ').append(m.getPosition()).append('\n');
        // Prints 0 when no activation id was stored.
        out.append("Activation id kept: ").append(MapScreen.prefs().getInt("activateid", 0)).append('\n');
        System.out.println(out.append("=== end"));
    }
}
