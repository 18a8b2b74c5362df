/*
 * Checks which markers the map shows for given camera regions and filter preferences, using
 * MapScreen to launch the map. shown() reads the map fragment's private mapPoints set by
 * reflection. It renders each point whose marker is on the map as its ids, image name and
 * position. expect() advances the looper clock until that set matches. The station strings are
 * shared with FilterTest by static import.
 */
package jp.co.cyvolor.evsupport_eu;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Set;
import java.util.TreeSet;

import jp.co.cyvolor.evsupport_eu.models.dataTypes.spotIDType;
import jp.co.cyvolor.evsupport_eu.models.mapAPIClasses.mapPointClass;
import jp.evvitor.evsmart.EVProtoMapsFragmentBase;

/** The map's points controller downloads, caches, filters and clusters the stations into markers. */
@RunWith(RobolectricTestRunner.class)
public class MarkersTest {
    /**
     * Southwest and northeast corners of the Berlin test region; moveTo fits the camera to it with
     * no padding.
     */
    static final LatLngBounds BERLIN = new LatLngBounds(new LatLng(52.25, 12.95), new LatLng(52.6, 13.5));
    /**
     * Each string has the format shown() builds: the id or ids, then the image name, then the
     * marker position at four decimals.
     */
    static final String S1001 = "1001 pin_mmc_h_n_24 (52.5251,13.3694)", S1002 = "1002 pin_unknown_x_n_x (52.5096,13.3760)",
            S1003 = "1003 pin_unknown_h_n_24 (52.5219,13.4132)", S1005 = "1005 pin_unknown_h_x_24 (52.3031,13.0280)",
            S2001 = "2001 pin_mmc_h_n_24 (48.8443,2.3744)", S2002 = "2002 pin_unknown_x_n_x (48.8584,2.2945)",
            S2003 = "2003 pin_mmc_h_n_x (48.8590,2.4370)", OVERLAP = "1003+1004 overlapping_1_10 (52.5219,13.4132)";
    /**
     * Berlin's five stations form one cluster at launch, while the three Paris stations stay
     * apart.
     */
    static final String[] LAUNCH = {"cluster of 5 cluster_-5 (52.4763,13.3200)", S2001, S2002, S2003};

    @After public void tearDown() { ProcessReset.singletons(); }

    /** What the map shows: one entry per marker on the map, from the map fragment's points. */
    static Set<String> shown(MapScreen s) {
        Set<String> out = new TreeSet<>();
        try {
            // Reads the field by its name in EVProtoMapsFragmentBase; if the field is renamed, the
            // lookup throws and is wrapped below as IllegalStateException.
            Field f = EVProtoMapsFragmentBase.class.getDeclaredField("mapPoints");
            f.setAccessible(true);
            for (Object o : (Set<?>) f.get(s.mapFragment())) {
                mapPointClass p = (mapPointClass) o;
                // Skips points without a marker or whose marker is no longer on the map, so only
                // visible markers are counted.
                if (p.getMarker() == null || !s.map().getMarkers().contains(p.getMarker())) continue;
                StringBuilder b = new StringBuilder();
                if (p.isCluster()) b.append("cluster of ").append(p.getCount());
                else if (p.isOverlappingPoints()) for (spotIDType id : p.getOverlappingPoints()) b.append(b.length() > 0 ? "+" : "").append(id.getID());
                else b.append(p.getIdentifiers().getID());
                LatLng at = p.getMarker().getPosition();
                // Locale.ROOT keeps "." as the decimal point whatever the default locale is. The
                // TreeSet sorts the strings and merges equal ones.
                out.add(b + " " + p.getImageName() + String.format(java.util.Locale.ROOT, " (%.4f,%.4f)", at.latitude, at.longitude));
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        // If two points render the same string, or a marker belongs to no point, the set size no
        // longer matches the map's marker count.
        assertEquals("every marker on the map is a point of the map fragment", out.size(), s.map().getMarkers().size());
        return out;
    }

    /** Runs the main looper with its clock (markers are added one per delayed message) until the map shows the set. */
    static void expect(MapScreen s, String... markers) {
        Set<String> want = new TreeSet<>(java.util.Arrays.asList(markers));
        // Stops after 10 s of real time. Each step moves the looper clock by 10 ms and then sleeps
        // 5 ms so that background work can post its results.
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end && !(s.map() != null && want.equals(shown(s))); ) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            try { Thread.sleep(5); } catch (InterruptedException e) { throw new IllegalStateException(e); }
        }
        // The final assert shows the difference when the wait timed out.
        assertEquals(want, shown(s));
    }

    static void moveTo(MapScreen s, LatLngBounds bounds) {
        // Fits the bounds with zero padding, so the visible region is exactly those bounds as far
        // as the map allows.
        s.map().performCameraGesture(CameraUpdateFactory.newLatLngBounds(bounds, 0));
    }

    @Test public void downloadedStationsAreCachedAndShownForTheVisibleRegionOnly() {
        MapScreen s = MapScreen.start(MapScreen.AGREED);
        expect(s, LAUNCH); // the region of all stations: Berlin's 5 as one cluster, Paris' 3 apart
        moveTo(s, BERLIN);
        expect(s, S1001, S1002, S1005, OVERLAP);
        moveTo(s, new LatLngBounds(new LatLng(40, -40), new LatLng(50, -20))); // the Atlantic
        expect(s);
        // The files are matched by name prefix only, and exactly two are expected.
        File[] cached = s.activity.getFilesDir().listFiles((d, n) -> n.startsWith("hkajsdhgq0945aksdjgf09_"));
        assertEquals("points and their strings are cached in the files dir", 2, cached.length);

        s.controller.pause().stop().destroy(); // the next start draws from the cache: its last update is too recent to ask again
        expect(MapScreen.launch(), LAUNCH);
    }

    @Test public void aSavedMapRegionIsWhereTheMapOpens() {
        MapScreen.prepare(MapScreen.AGREED);
        MapScreen.prefs().edit().putString("savedRegion", "{\"left\":12.95,\"right\":13.5,\"bottom\":52.25,\"top\":52.6}").commit(); // BERLIN
        expect(MapScreen.launch(), S1001, S1002, S1005, OVERLAP);
    }

    @Test public void onlyRapidHidesStationsWithoutAQuickChargerAndTurningItOffRebuilds() {
        MapScreen.prepare(MapScreen.AGREED);
        MapScreen.prefs().edit().putBoolean("filter_key_master", true).putBoolean("filter_key_only_quick_charger", true).commit();
        MapScreen s = MapScreen.launch();
        expect(s, S1001, S1003, S1005, S2001, S2003); // fewer than 5 in Berlin now: no cluster
        moveTo(s, BERLIN);
        expect(s, S1001, S1003, S1005);

        MapScreen.prefs().edit().putBoolean("filter_key_only_quick_charger", false).commit(); // as the filter screen saves it
        // The rebuild is triggered by calling the map's filter callback directly, without opening
        // the filter screen.
        s.activity.onFilterParametersChosen();
        expect(s, S1001, S1002, S1005, OVERLAP);
    }
}
