package jp.co.cyvolor.evsupport_eu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.webkit.JsResult;
import android.webkit.WebView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import jp.co.cyvolor.evsupport_eu.models.EVService;
import jp.evvitor.evsmart.api.EVPointApi;
import jp.evvitor.evsmart.model.EVJson;
import jp.evvitor.evsmart.model.EVLatLong;
import jp.evvitor.evsmart.model.EVPoint;

/** Route details (web app) and the route map (start/goal pins, polyline from the stand-in). */
@RunWith(RobolectricTestRunner.class)
public class RouteTest {

    @After
    public void tearDown() {
        // Clears statics so the next test's launch runs the app's one-time initialisation again.
        ProcessReset.singletons();
    }

    /**
     * Polls for up to 10 s and returns without failing on timeout; callers assert afterwards.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            // The sleep gives background threads time to finish and post their callbacks.
            Thread.sleep(20);
        }
        // One last idle runs any task posted after the final poll.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The launcher boots the app (EVFirstMapsActivity.onInit); a details page's go_to_detail opens route details with evpoint. */
    private EVRouteDetailsActivity openRouteDetails() throws InterruptedException {
        // Only created, not resumed; the point fetch below depends on the initialisation this
        // creation performs.
        Robolectric.buildActivity(EVFirstMapsActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).create();
        // A one-element array lets the lambda store the callback's result.
        final EVPoint[] point = new EVPoint[1];
        EVPointApi.get(1001, p -> point[0] = p);
        waitFor(() -> point[0] != null);
        assertNotNull("point 1001 from the stand-in", point[0]);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EVRouteDetailsActivity.class)
                .putExtra("evpoint", EVJson.toJson(point[0]));
        // setup() runs create, start and resume, so the fragment and its web view exist when this
        // returns.
        return Robolectric.buildActivity(EVRouteDetailsActivity.class, intent).setup().get();
    }

    @Test
    public void routeDetailsStaysOpenOnTheWebApp() throws Exception {
        EVRouteDetailsActivity activity = openRouteDetails();
        assertFalse(activity.isFinishing());
        WebView web = activity.getFragment().getWebView().webView;
        // The web view loads the embedded web app and is attached directly under the fragment's
        // view, which shows the screen did not finish.
        assertEquals(EVService.getInstance().embedWebAppUri().toString(), shadowOf(web).getLastLoadedUrl());
        assertSame(activity.getFragment().getView(), web.getParent());
    }

    private static void alert(EVRouteDetailsActivity activity, String command) {
        WebView web = activity.getFragment().getWebView().webView;
        // The empty url and the no-op JsResult listener are enough; only the message carries the
        // command.
        shadowOf(web).getWebChromeClient().onJsAlert(web, "", command, new JsResult(r -> { }));
    }

    @Test
    public void timerOnInRouteDetailsPostsTheChargeNotification() throws Exception {
        EVRouteDetailsActivity details = openRouteDetails();
        alert(details, "evsmart://timer/on/1001/30");
        NotificationManager nm = (NotificationManager) details.getSystemService(Context.NOTIFICATION_SERVICE);
        // The timer command posts the notification with id 0.
        Notification posted = shadowOf(nm).getNotification(0);
        assertTrue(posted.extras.getString(Notification.EXTRA_TITLE).startsWith("Charging will be complete at "));
    }

    @Test
    public void openRouteMapDrawsStandInPolylineAndPins() throws Exception {
        EVRouteDetailsActivity details = openRouteDetails();
        // The command carries a start of 52.52,13.405 and a goal of 52.39,13.065, which the map
        // assertions below expect.
        String command = "evsmart://open_route_map/1/52.52/13.405/52.39/13.065";
        ConnectivityManager cm = (ConnectivityManager) details.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network info is saved so it can be restored; a null active network makes the
        // command show a toast and start nothing.
        NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        alert(details, command);
        assertNull(shadowOf(details).getNextStartedActivity());
        assertEquals("Can not access server.", ShadowToast.getTextOfLatestToast());

        shadowOf(cm).setActiveNetworkInfo(online);
        // A current location of 52.50,13.30 is passed on, so the route map also gets a pin there.
        details.getFragment().getWebView().setCurrentLocation(new EVLatLong(52.50, 13.30), null);
        alert(details, command);
        Intent next = shadowOf(details).getNextStartedActivity();
        assertEquals(EVRouteMapsActivity.class.getName(), next.getComponent().getClassName());

        EVRouteMapsActivity maps = Robolectric.buildActivity(EVRouteMapsActivity.class, next).setup().get();
        // The route fragment holds a nested SupportMapFragment under the same R.id.map id, found
        // through its child fragment manager.
        EVRouteMapsFragment route = (EVRouteMapsFragment) maps.getSupportFragmentManager().findFragmentById(R.id.map);
        final GoogleMap map = ((SupportMapFragment) route.getChildFragmentManager().findFragmentById(R.id.map)).getMapNow();
        assertNotNull(map);
        // The polyline is drawn asynchronously, so the test waits until at least one exists.
        waitFor(() -> !map.getPolylines().isEmpty());

        List<LatLng> line = map.getPolylines().get(0).getPoints();
        assertEquals(new LatLng(52.52, 13.405), line.get(0));
        // The line's first and last points are exactly the command's start and goal.
        assertEquals(new LatLng(52.39, 13.065), line.get(line.size() - 1));
        List<String> pins = new ArrayList<>();
        // String concatenation turns a missing title into "null", so the untitled location pin
        // reads "null " plus its position.
        for (Marker m : map.getMarkers()) pins.add(m.getTitle() + " " + m.getPosition());
        assertTrue(pins.toString(), pins.contains("start " + new LatLng(52.52, 13.405)));
        assertTrue(pins.toString(), pins.contains("goal " + new LatLng(52.39, 13.065)));
        assertTrue(pins.toString(), pins.contains("null " + new LatLng(52.50, 13.30))); // currentLocation: my-location pin
    }
}
