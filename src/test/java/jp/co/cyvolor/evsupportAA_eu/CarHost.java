package jp.co.cyvolor.evsupportAA_eu;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.apps.auto.sdk.CarActivity;
import com.google.android.apps.auto.sdk.MenuController;
import com.google.android.gms.car.support.PagedListView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.function.BooleanSupplier;

import jp.co.cyvolor.evsupport_eu.R;

/**
 * The car host's part, which is not rebuilt: binds EVAAService, creates the CarActivity it names on
 * a Context, drives its lifecycle, shows its content view in a window (a landscape car screen), and
 * reads and clicks the menu it was given. Used by CarTest and CarUiLauncher.
 */
public final class CarHost {
    public final CarActivity car;

    private CarHost(CarActivity car) {
        this.car = car;
    }

    /** The user's phone: fine location granted and a fresh GPS fix. */
    public static void setLocation(double lat, double lng) {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lng);
        l.setAccuracy(5);
        l.setTime(new Date().getTime());
        shadowOf(app.getSystemService(LocationManager.class)).setLastKnownLocation(LocationManager.GPS_PROVIDER, l);
    }

    /** What the phone app leaves after login and agreement (EVNick's keys, "evsmart" preferences). */
    public static void login(int nick, int salt) {
        RuntimeEnvironment.getApplication().getSharedPreferences("evsmart", Context.MODE_PRIVATE).edit()
                .putInt("nick", nick).putInt("salt", salt).putString("agreed_ver", "1").commit();
    }

    /** Binds the service, creates its car activity on the service's Context, shows it and resumes it. */
    public static CarHost start() throws ReflectiveOperationException {
        RuntimeEnvironment.setQualifiers("w800dp-h480dp-land");
        EVAAService service = Robolectric.buildService(EVAAService.class).create().get();
        CarActivity car = service.getCarActivity().getDeclaredConstructor().newInstance();
        car.hostAttach(service);
        Robolectric.buildActivity(Activity.class).setup().get().setContentView(car.getContentView());
        car.onCreate(null);
        CarHost host = new CarHost(car);
        host.resume();
        return host;
    }

    public void stop() {
        car.onPause();
        car.onStop();
    }

    public void resume() {
        car.onStart();
        car.onResume();
        idle();
    }

    public void destroy() {
        stop();
        car.onDestroy();
        idle();
    }

    public MenuController menu() {
        return car.getCarUiController().getMenuController();
    }

    public void clickMenuItem(int position) {
        menu().clickMenuItem(position);
        idle();
    }

    public static void idle() {
        idle(50);
    }

    /** Runs the main looper's due work, moving its clock on by millis. */
    public static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Runs the main looper (and its clock) until done, at most 15 s; returns right after the check that held, so a caller reads what it saw. */
    public static boolean waitFor(BooleanSupplier done) throws InterruptedException {
        for (long end = System.nanoTime() + 15_000_000_000L; ; Thread.sleep(20)) {
            idle();
            if (done.getAsBoolean()) return true;
            if (System.nanoTime() > end) return false;
        }
    }

    public <T extends View> T view(int id) {
        return car.findViewById(id);
    }

    public String text(int id) {
        return String.valueOf(((TextView) view(id)).getText());
    }

    public RecyclerView list() {
        return ((PagedListView) view(R.id.list_view)).getRecyclerView();
    }

    /** Waits until the list panel shows rows (or the loading panel shows its failure text). */
    public boolean waitForList() throws InterruptedException {
        return waitFor(() -> view(R.id.linearLayout_list).isShown() && ready(list().findViewHolderForAdapterPosition(0))
                || view(R.id.button_spotdatareload).isShown());
    }

    private static boolean ready(RecyclerView.ViewHolder h) {
        TextView distance = h == null ? null : h.itemView.findViewById(R.id.TextView_distance);
        return h != null && (h.itemView.findViewById(R.id.TextView_closed) == null || distance.getText().length() > 0);
    }

    /** The list's rows, each scrolled into view as the car's page buttons would: name | open state | distance | badges. */
    public List<String> rows() throws InterruptedException {
        RecyclerView rv = list();
        List<String> rows = new ArrayList<>();
        for (int i = 0; rv.getAdapter() != null && i < rv.getAdapter().getItemCount(); i++) {
            final int position = i;
            rv.scrollToPosition(position);
            waitFor(() -> ready(rv.findViewHolderForAdapterPosition(position)));
            View row = rv.findViewHolderForAdapterPosition(position).itemView;
            StringBuilder b = new StringBuilder();
            for (int id : new int[] {R.id.TextView_spotname, R.id.TextView_closed, R.id.TextView_distance, R.id.TextView_Availability1_1, R.id.TextView_Availability2_1}) {
                TextView v = row.findViewById(id);
                b.append(v != null && v.isShown() && v.length() > 0 ? (b.length() == 0 ? "" : " | ") + v.getText() : "");
            }
            rows.add(b.toString());
        }
        rv.scrollToPosition(0);
        idle();
        return rows;
    }

    /** Texts of the visible views outside the list, in layout order. */
    public List<String> screenTexts() {
        List<String> out = new ArrayList<>();
        collect(car.getContentView(), out);
        return out;
    }

    private static void collect(View v, List<String> out) {
        if (v instanceof TextView && v.isShown() && ((TextView) v).length() > 0) {
            out.add(((TextView) v).getText().toString());
        }
        for (int i = 0; v.isShown() && !(v instanceof PagedListView) && v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            collect(((ViewGroup) v).getChildAt(i), out);
        }
    }
}
