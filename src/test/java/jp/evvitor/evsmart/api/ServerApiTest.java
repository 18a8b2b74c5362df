/*
 * Checks that the app's API classes fetch and parse stations and info counts from the server the
 * tests run against. Each test starts a call whose callback fills an AtomicReference, and await
 * then idles Robolectric's main looper until that reference is filled. setUp installs a
 * main-thread Handler for EVApi before each test, and tearDown resets process singletons after
 * each one. The two download tests share download(), which runs AllSpotContainer's recursive fetch
 * and returns the spots it collected.
 */
package jp.evvitor.evsmart.api;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.concurrent.atomic.AtomicReference;

import jp.co.cyvolor.evsupport_eu.ProcessReset;
import jp.co.cyvolor.evsupport_eu.api.EVInfoGetCountApi;
import jp.co.cyvolor.evsupport_eu.fragmentsRetained.pointController.spotContainer.AllSpotContainer;
import jp.co.cyvolor.evsupport_eu.models.EVInfoGetCount;
import jp.co.cyvolor.evsupport_eu.models.dataTypes.coordinateClass.point;
import jp.co.cyvolor.evsupport_eu.models.dataTypes.pointsClass.fullType;
import jp.co.cyvolor.evsupport_eu.models.imageClasses.pinImageCacheClass;
import jp.co.cyvolor.evsupport_eu.models.otherClasses.EVsmartAPIClass;
import jp.evvitor.evsmart.model.EVPlugType;
import jp.evvitor.evsmart.model.EVPoint;

/** The app's API classes against the stand-in server (stubs/server, stations.json). */
@RunWith(RobolectricTestRunner.class)
public class ServerApiTest {

    @Before
    public void setUp() {
        // A Handler on the main looper runs what is posted to it only when that looper is idled,
        // which await does.
        EVApi.setUiThreadHandler(new Handler(Looper.getMainLooper())); // as the map's onInit does
    }

    @After
    public void tearDown() {
        // Runs after every test, so singleton state left by one test's calls does not carry into
        // the next test.
        ProcessReset.singletons();
    }

    /** Idles the main looper until the background call has answered (at most 10 s). */
    static <T> T await(AtomicReference<T> box) throws InterruptedException {
        // The loop stops as soon as the box is filled, or once 10000 ms have passed since the
        // start. With 10 ms sleeps, that gives at most about 1000 passes.
        for (long end = System.currentTimeMillis() + 10000; box.get() == null && System.currentTimeMillis() < end; ) {
            // Runs the callbacks posted to the main looper so far, which is where an answer can
            // arrive.
            shadowOf(Looper.getMainLooper()).idle();
            // Gives the background call time to work between idles.
            Thread.sleep(10);
        }
        // On timeout the box is still null, so the test fails here with "no answer" instead of
        // returning null to a caller. A callback that sets null looks the same as no answer at
        // all.
        assertNotNull("no answer", box.get());
        return box.get();
    }

    @Test
    public void pointGetParsesTheStationAsked() throws Exception {
        AtomicReference<Object> got = new AtomicReference<>();
        // A null result would leave the box empty and look like a timeout, so the last exception
        // is stored instead. The cast below then fails and shows which object was given.
        EVPointApi.get(1003, p -> got.set(p != null ? p : EVPointApi.getLastException()));
        EVPoint p = (EVPoint) await(got);
        assertEquals(1003, p.ID);
        assertEquals("Alexanderplatz Ladestation A", p.Name);
        assertEquals("pin_unknown_h_n_24", p.eurommcpinsetter.pinname);
        assertEquals(2, p.Plugs.length);
        assertEquals(EVPlugType.Chademo, p.Plugs[0].Type);
        assertEquals(50, p.Plugs[0].KiloWatts);
        assertEquals(EVPlugType.J1772, p.Plugs[1].Type);
        assertEquals("Type 2", p.Plugs[1].DisplayConnectorname);
    }

    @Test
    public void infoGetCountGivesTheNicksCountsAndImportantMessage() throws Exception {
        AtomicReference<EVInfoGetCount> got = new AtomicReference<>();
        EVInfoGetCountApi.get("101", null, got::set); // as EVFirstMapsFragment asks for the stored nick
        EVInfoGetCount c = await(got);
        // The server's error_message is the assertion message, so a failed result shows why it
        // failed.
        assertTrue(c.error_message, c.result);
        assertEquals(3, c.info_count);
        assertEquals(2, c.unread_count);
        assertTrue(c.hasUnreadImportantInformation());
        assertEquals("Maintenance at Berlin Hauptbahnhof on Sunday", c.unread_important_message.title);
        // The URL must carry the user id "101" that was passed to get.
        assertTrue(c.unread_important_message.url.contains("mmc_user_id=101"));
    }

    /** The points controller's first download (generateLocalPoints): every station, parsed into fullType. */
    @Test
    public void nearDownloadParsesAllStations() throws Exception {
        fullType[] spots = download(AllSpotContainer.Companion.getUrl());
        // The ids are sorted, so the check does not depend on the order the server or its pages
        // returned the stations in.
        int[] ids = Arrays.stream(spots).mapToInt(s -> s.getIdentifiers().getID()).sorted().toArray();
        assertArrayEquals(new int[]{1001, 1002, 1003, 1004, 1005, 2001, 2002, 2003}, ids);
        fullType berlin = Arrays.stream(spots).filter(s -> s.getIdentifiers().getID() == 1001).findFirst().get();
        assertEquals("Berlin Hauptbahnhof Schnellladepark", berlin.getInfo().getString("name"));
        assertEquals(13.36941, berlin.getCoordinate().getX(), 1e-9); // x is the longitude
        assertEquals(52.52508, berlin.getCoordinate().getY(), 1e-9);
        assertEquals((short) pinImageCacheClass.name.pinNameToCode("pin_mmc_h_n_24"), berlin.getIdentifiers().getPinCode());
    }

    /** Small pages: the container follows NextPageLink and collects each station once. */
    @Test
    public void nearDownloadFollowsPages() throws Exception {
        fullType[] spots = download(EVsmartAPIClass.INSTANCE.getURIPointNear(new point(0.0, 0.0), 1000.0, 3));
        // Checking the distinct count and the length together proves each station was kept exactly
        // once. If a page were collected twice, distinct would stay 8 while length would exceed 8.
        assertEquals(8, Arrays.stream(spots).mapToInt(s -> s.getIdentifiers().getID()).distinct().count());
        assertEquals(8, spots.length);
    }

    private static fullType[] download(java.net.URL url) throws Exception {
        AllSpotContainer container = new AllSpotContainer();
        AtomicReference<Boolean> done = new AtomicReference<>();
        // The Kotlin callback must return Unit, hence Unit.INSTANCE. If ok is false, await returns
        // false and the assertion below fails with "download failed".
        container.getSpotDataAsyncRecursive(url, ok -> { done.set(ok); return kotlin.Unit.INSTANCE; });
        assertTrue("download failed", await(done));
        // The spots are read only after done is set, that is, after the container has reported the
        // end of its fetch.
        return container.getSpots().toArray(new fullType[0]);
    }
}
