/*
 * Tests the map screen's launcher start. The logged-in case checks the added fragments and
 * app-wide singletons, and that only a permission request is started. It also checks that the
 * activation id is kept and sent again with the nick after a process reset, and that a new intent
 * with evpoint_id opens details. The fresh case walks the first-run gates. It changes preferences
 * or the network and reruns the lifecycle, then checks which screens each start opens.
 */
package jp.co.cyvolor.evsupport_eu;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import jp.co.cyvolor.evsupport_eu.fragments.EVUnreachable;
import jp.co.cyvolor.evsupport_eu.fragments.toolbar.toolbarFragment;
import jp.co.cyvolor.evsupport_eu.models.EVResource;
import jp.co.cyvolor.evsupport_eu.models.EVService;
import jp.evvitor.evsmart.EVDeepLinkDispatcherBase;
import jp.evvitor.evsmart.model.EVNick;

/** The launcher start of the phone app and its first-run gates (EVFirstMapsFragment.onStart). */
@RunWith(RobolectricTestRunner.class)
public class PhoneStartTest {

    @After
    public void tearDown() {
        ProcessReset.singletons();
    }

    private static List<String> names(List<Intent> intents) {
        List<String> out = new ArrayList<>();
        // Explicit intents give their short class name, such as ".EVHelpActivity"; implicit ones
        // give their action, such as the permission request.
        for (Intent i : intents) out.add(i.getComponent() == null ? i.getAction() : i.getComponent().getShortClassName());
        return out;
    }

    /** What the stand-in server recorded for an activation id. */
    private static JSONObject activation(int id) throws Exception {
        try (InputStream in = new URL("https://api.production.example/_state").openStream()) {
            // optJSONObject gives null for an id the server never recorded; "" + id makes the map
            // key.
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getJSONObject("activations").optJSONObject("" + id);
        }
    }

    @Test
    public void launcherStartShowsTheMapScreenAndKeepsTheActivationId() throws Exception {
        MapScreen s = MapScreen.start(MapScreen.AGREED);
        FragmentManager fm = s.activity.getSupportFragmentManager();
        toolbarFragment toolbar = (toolbarFragment) fm.findFragmentByTag("toolbar");
        assertEquals("EV Station Map", ((TextView) toolbar.getView().findViewById(R.id.toolbarTitle)).getText().toString());
        assertEquals(View.VISIBLE, s.mapFragment().getView().getVisibility());
        assertNotNull(s.map());
        assertTrue(s.points().isAdded());
        assertTrue(fm.findFragmentByTag("pointInfo").isAdded());
        // onInit booted the app-wide parts
        assertNotNull(EVResource.getInstance());
        assertNotNull(EVService.getInstance());
        assertNotNull(EVFirstDetailsFragment.geStaticWebView());
        assertNotNull(EVDeepLinkDispatcherBase.getInstance());
        // past every gate: only the location permission is asked, no page covers the map
        assertEquals(asList(android.content.pm.PackageManager.ACTION_REQUEST_PERMISSIONS), names(s.started()));

        // the activation ping's id is kept; the next process start sends it again with the nick
        assertTrue(MapScreen.waitFor(() -> MapScreen.prefs().getInt("activateid", 0) > 0));
        int id = MapScreen.prefs().getInt("activateid", 0);
        assertEquals("mmc", activation(id).getString("brand"));
        // Clearing the singletons acts as a new process while the preferences stay, so the next
        // launch pings again and the count reaches 2.
        ProcessReset.singletons();
        MapScreen again = MapScreen.launch();
        assertTrue(MapScreen.waitFor(() -> {
            try {
                return activation(id).optInt("pings") == 2;
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }));
        assertEquals("101", activation(id).getString("nickid"));
        assertEquals(id, MapScreen.prefs().getInt("activateid", 0));

        // an intent that reaches the running map (a push, the alarm) is the one the map reads
        again.started();
        // The earlier started() call cleared the queue, so get(0) below is the details intent. The
        // new intent is delivered between pause and resume.
        again.controller.pause().newIntent(new Intent(again.activity, EVFirstMapsActivity.class).putExtra("evpoint_id", 1003)).resume();
        MapScreen.idle();
        Intent details = again.started().get(0);
        assertEquals(EVFirstDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals(1003, details.getIntExtra("evpoint_id", 0));
    }

    @Test
    public void firstRunGatesHelpThenNoticeThenLoginOrUnreachableThenAgreement() {
        // With no preferences, help and a details page start and the map stays invisible.
        MapScreen s = MapScreen.start(MapScreen.FRESH);
        assertEquals(asList(".EVHelpActivity", ".EVFirstDetailsActivity"), names(s.started()));
        assertEquals(View.INVISIBLE, s.mapFragment().getView().getVisibility());

        // help read: back on the map, the information notice, the login still due
        MapScreen.prefs().edit().putBoolean("IsDisplayHelpWhenInitialLaunch", true).commit();
        // The full stop and start cycle reruns the onStart gates with the changed preferences.
        s.controller.pause().stop().restart().start().resume();
        MapScreen.idle();
        assertEquals(asList(".EVInformationActivity", ".EVFirstDetailsActivity"), names(s.started()));
        assertEquals(View.VISIBLE, s.mapFragment().getView().getVisibility());

        // notice read but offline: the unreachable panel instead of the login page
        MapScreen.prefs().edit().putBoolean("keyMmcInformationDisplayFlg", true).commit();
        Context app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = cm.getActiveNetworkInfo();
        // A null active network means offline; online is kept so it can be restored.
        shadowOf(cm).setActiveNetworkInfo(null);
        s.controller.pause().stop().restart().start().resume();
        MapScreen.idle();
        // While offline, no screen starts; the unreachable panel shows its login message instead.
        assertTrue(s.started().isEmpty());
        Fragment unreachable = s.activity.getSupportFragmentManager().findFragmentByTag(EVUnreachable.Companion.getTag());
        assertEquals("Please connect this device to the internet to Log-in",
                ((TextView) unreachable.getView().findViewById(R.id.unreachable_text)).getText().toString());

        // the network returns: the panel goes, help (no nick yet) and the login page come
        shadowOf(cm).setActiveNetworkInfo(online);
        // The broadcast is what notifies the screen; changing the shadow's network sends no
        // broadcast by itself.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        MapScreen.idle();
        assertEquals(asList(".EVHelpActivity", ".EVFirstDetailsActivity"), names(s.started()));
        assertNull(s.activity.getSupportFragmentManager().findFragmentByTag(EVUnreachable.Companion.getTag()));

        // logged in (a nick) without an agreed version: the agreement page
        EVNick.save(101, 5101, null);
        // With a nick saved and no agreed version, the next start opens details with the
        // "agreement" extra and does not show help again.
        s.controller.pause().stop().restart().start().resume();
        MapScreen.idle();
        List<Intent> started = s.started();
        assertEquals(EVFirstDetailsActivity.class.getName(), started.get(0).getComponent().getClassName());
        assertTrue(started.get(0).getBooleanExtra("agreement", false));
        assertFalse(names(started).contains(".EVHelpActivity"));
    }
}
