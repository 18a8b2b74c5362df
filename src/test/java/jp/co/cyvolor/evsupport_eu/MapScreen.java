package jp.co.cyvolor.evsupport_eu;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import jp.co.cyvolor.evsupport_eu.fragmentsRetained.pointController.pointsControllerFragment;

/**
 * Test support: the map screen started as the launcher starts it (the manifest's MAIN/LAUNCHER
 * intent, EVApplication from the manifest), in a chosen first-run state.
 * <pre>
 *   MapScreen s = MapScreen.start(MapScreen.AGREED);    // or FRESH; prefs first: MapScreen.prepare(..), MapScreen.launch()
 *   MapScreen.settleUntil(() -> !s.map().getMarkers().isEmpty()); // runs the main looper's clock, at most 10 s
 *   s.map().performMarkerClick(s.map().getMarkers().get(0)); MapScreen.idle();
 *   s.started();                                      // intents the screen started since the last call
 * </pre>
 * AGREED: nick 101 (salt 5101) logged in, terms agreed, help and notice seen; it reads the stand-in
 * server's data (nick 101 has an unread important message). Call ProcessReset.singletons() in @After.
 */
public final class MapScreen {
    public static final String FRESH = "fresh", AGREED = "loggedin";

    public final ActivityController<EVFirstMapsActivity> controller;
    public final EVFirstMapsActivity activity;

    private MapScreen(ActivityController<EVFirstMapsActivity> controller) {
        this.controller = controller;
        this.activity = controller.get();
    }

    /** The app's "evsmart" preferences. */
    public static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("evsmart", Context.MODE_PRIVATE);
    }

    /** Writes the preferences of a first-run state: FRESH (none) or AGREED. */
    public static void prepare(String state) {
        SharedPreferences.Editor e = prefs().edit().clear();
        if (AGREED.equals(state)) {
            e.putInt("nick", 101).putInt("salt", 5101).putString("agreed_ver", "1")
                    .putBoolean("IsDisplayHelpWhenInitialLaunch", true).putBoolean("keyMmcInformationDisplayFlg", true);
        } else if (!FRESH.equals(state)) {
            throw new IllegalArgumentException(state);
        }
        e.commit();
    }

    public static MapScreen start(String state) {
        prepare(state);
        return launch();
    }

    /** Creates, starts and resumes the map screen from the launcher intent and idles the looper. */
    public static MapScreen launch() {
        Context app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        MapScreen s = new MapScreen(Robolectric.buildActivity(EVFirstMapsActivity.class, intent).setup());
        idle();
        return s;
    }

    public EVFirstMapsFragment mapFragment() {
        return (EVFirstMapsFragment) activity.getSupportFragmentManager().findFragmentById(R.id.map);
    }

    /** The Google Maps stand-in (null before the map fragment has its view). */
    public GoogleMap map() {
        return ((SupportMapFragment) mapFragment().getChildFragmentManager().findFragmentById(R.id.map)).getMapNow();
    }

    public pointsControllerFragment points() {
        return (pointsControllerFragment) activity.getSupportFragmentManager().findFragmentByTag("pointController");
    }

    /** Intents the screen started since the last call, oldest first. */
    public List<Intent> started() {
        List<Intent> out = new ArrayList<>();
        for (Intent i; (i = shadowOf(activity).getNextStartedActivity()) != null; ) out.add(0, i); // it gives the newest first
        return out;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper with its clock (markers come one per delayed message, panels slide) until the condition holds; false after 10 s. */
    public static boolean settleUntil(BooleanSupplier condition) {
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            if (condition.getAsBoolean()) return true;
        }
        return false;
    }

    /** Idles the main looper until the condition holds (background HTTP answers); false after 10 s. */
    public static boolean waitFor(BooleanSupplier condition) {
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; ) {
            idle();
            if (condition.getAsBoolean()) return true;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
        return false;
    }
}
