package jp.co.cyvolor.evsupportAA_eu;

import static org.junit.Assert.assertTrue;

import com.google.android.gms.maps.model.Marker;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import jp.co.cyvolor.evsupport_eu.ProcessReset;
import jp.co.cyvolor.evsupport_eu.R;

/**
 * The README's car-UI run (build/run-car.sh [fresh|loggedin], system property launch.state): the
 * car host (CarHost) starts EVAAService's activity with the phone near Berlin Alexanderplatz and
 * prints what the car screen shows. fresh: nobody logged in on the phone (the gate); loggedin
 * (default): nick 101 with terms agreed, then the nearest list, the selected row's detail page and
 * the favourites and checked-in lists. Not part of the test run (no "Test" in its name).
 */
@RunWith(RobolectricTestRunner.class)
public class CarUiLauncher {
    @After
    public void tearDown() {
        ProcessReset.singletons();
    }

    @Test
    public void run() throws Exception {
        boolean fresh = "fresh".equals(System.getProperty("launch.state"));
        if (!fresh) {
            CarHost.login(101, 5101);
        }
        CarHost.setLocation(52.52, 13.40);
        CarHost host = CarHost.start();
        System.out.println("=== Car UI (" + (fresh ? "fresh: nobody logged in" : "loggedin: nick 101") + ", phone at 52.52, 13.40)");
        if (!fresh) {
            assertTrue("the station list did not load: " + host.screenTexts(), host.waitForList());
        }
        print(host, "car screen");
        if (!fresh) {
            host.list().findViewHolderForAdapterPosition(0).itemView.performClick(); // the selected row
            assertTrue(CarHost.waitFor(() -> host.view(R.id.linearLayout_desc).isShown()));
            print(host, "detail page of the selected row");
            host.view(R.id.TextView_descclose).performClick(); // back to the list
            assertTrue(CarHost.waitFor(() -> host.view(R.id.linearLayout_list).isShown()));
            for (int item : new int[] {1, 3}) {
                host.clickMenuItem(item);
                assertTrue(host.waitForList());
                print(host, "menu: " + host.menu().getMenuItems().get(item));
            }
        }
        System.out.println("=== end");
        host.destroy();
    }

    private static void print(CarHost host, String title) throws InterruptedException {
        System.out.println("-- " + title);
        int style = host.car.getCarUiController().getStatusBarController().getDayNightStyle();
        System.out.println("status bar: " + host.car.getCarUiController().getStatusBarController().getTitle()
                + " (" + (style == 2 ? "night" : style == 3 ? "day" : "style " + style) + ")");
        System.out.println("menu" + (host.menu().isMenuButtonShown() ? "" : " (button hidden)") + ": " + host.menu().getMenuItems());
        System.out.println("texts:");
        for (String t : host.screenTexts()) {
            System.out.println("  " + t.replace("\n", " / "));
        }
        if (host.view(R.id.linearLayout_list).isShown()) {
            System.out.println("list rows:");
            for (String r : host.rows()) {
                System.out.println("  " + r);
            }
        }
        System.out.println("map markers:");
        for (Marker m : ((EVAAActivityEuro) host.car).map.getMarkers()) {
            System.out.println("  " + m.getPosition());
        }
        if (!host.car.getStartedCarIntents().isEmpty()) {
            System.out.println("started on the car: " + host.car.getStartedCarIntents());
        }
    }
}
