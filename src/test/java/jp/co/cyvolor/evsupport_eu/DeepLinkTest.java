package jp.co.cyvolor.evsupport_eu;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import jp.co.cyvolor.evsupport_eu.models.EVService;
import jp.evvitor.evsmart.EVProtoDetailsActivityBase;
import jp.evvitor.evsmart.model.EVServiceBase;

/** An evsmart:// link reaches the map (manifest filter), whose dispatcher opens a spot, route details or changes settings. */
@RunWith(RobolectricTestRunner.class)
public class DeepLinkTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<EVFirstMapsActivity> map;

    @After
    public void tearDown() {
        ProcessReset.singletons();
    }

    /** A signed-in user past help, notice and agreement follows the link: the system resolves it to the map. */
    private void follow(String link) {
        MapScreen.prepare(MapScreen.AGREED);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(link)).addCategory(Intent.CATEGORY_BROWSABLE);
        ResolveInfo target = app.getPackageManager().resolveActivity(view, 0);
        assertEquals(EVFirstMapsActivity.class.getName(), target.activityInfo.name);
        map = Robolectric.buildActivity(EVFirstMapsActivity.class, view.setClassName(app, target.activityInfo.name)).setup();
    }

    /** The screen the map started for the link. */
    private Intent started(Class<?> c, int id) {
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(c.getName(), next.getComponent().getClassName());
        assertEquals(id, next.getIntExtra("evpoint_id", 0));
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return next;
    }

    /** Opened as the system would, it shows the point it fetched from the stand-in. */
    private static void showsPoint(Class<? extends EVProtoDetailsActivityBase> c, Intent intent, int id) throws Exception {
        EVProtoDetailsActivityBase details = Robolectric.buildActivity(c, intent).setup().get();
        for (int i = 0; i < 100 && details.getFragment().getPoint() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        assertNotNull(details.getFragment().getPoint());
        assertEquals(id, details.getFragment().getPoint().ID);
    }

    @Test
    public void spotLinkOpensThatPointsDetailsOnce() throws Exception {
        follow("evsmart://evsmart/spot/1002");
        Intent details = started(EVFirstDetailsActivity.class, 1002);
        // Back on the map (onPause/onResume), the link is not followed again.
        map.pause().resume();
        assertNull(shadowOf(app).getNextStartedActivity());
        showsPoint(EVFirstDetailsActivity.class, details, 1002);
    }

    @Test
    public void spotRouteLinkOpensRouteDetails() throws Exception {
        follow("evsmart://evsmart/spot/1001/route/EVRouteDetailsActivity");
        showsPoint(EVRouteDetailsActivity.class, started(EVRouteDetailsActivity.class, 1001), 1001);
    }

    @Test
    public void configLinkChangesLanguageServerAndDebug() {
        EVServiceBase.getInstance().setIsDebugMode(true); // the user turned debug mode on, as the search box's "debug on" does
        follow("evsmart://evsmart/config?lang=fr&server=https://localhost&debug=false");
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals("fr", EVService.getInstance().getLangConfig());
        assertFalse(EVServiceBase.getInstance().getIsDebugMode());
        // The server takes effect from the next start of the process.
        ProcessReset.singletons();
        EVService.boot(app);
        assertEquals("https://localhost", EVService.getInstance().getServer());
        assertFalse(EVServiceBase.getInstance().getIsDebugMode());
        assertTrue(EVService.getInstance().getHelpUrl(0).toString().startsWith("https://localhost/static/html/help/help.php?"));
    }

    @Test
    public void aConfigLinkChangesNeitherServerNorDebugModeUnlessTheUserTurnedDebugModeOn() {
        String server = EVService.getInstance().getServer();
        follow("evsmart://evsmart/config?lang=fr&debug=true&server=https://localhost");
        assertEquals("fr", EVService.getInstance().getLangConfig());
        assertFalse(EVServiceBase.getInstance().getIsDebugMode());
        ProcessReset.singletons();
        EVService.boot(app);
        assertEquals(server, EVService.getInstance().getServer());
        assertFalse(EVServiceBase.getInstance().getIsDebugMode());
    }
}
