/*
 * Hosts the route details screen in one WebView shared by every instance of this fragment, since
 * the view is held in a static field. bootWebView must run first to create the view and hand it to
 * the base class; getWebView then returns it. Chrome menu items are built and dispatched through
 * EVChromeUI. Both notification builder types get the app icon and a title giving the clock time a
 * charge completes.
 */
package jp.co.cyvolor.evsupport_eu;

import android.app.Notification;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import jp.evvitor.android.AlphaDebug;
import jp.evvitor.evsmart.EVDeviceSettings;
import jp.evvitor.evsmart.EVProtoDetailsFragmentBase;
import jp.evvitor.evsmart.EVRouteDetailsFragmentBase;

public class EVRouteDetailsFragment extends EVRouteDetailsFragmentBase {
    /**
     * Static, so it lasts for the process and stays null until bootWebView is called.
     */
    private static EVWebView webView;
    public static void bootWebView(Context context) {
        webView = new EVWebView(context);
        setWebView(webView);
    }
    @Override
    public EVWebView getWebView() {
        return webView;
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) { AlphaDebug.log(3);
        // Inflated without attaching to the container, because the fragment framework attaches the
        // returned view itself.
        return inflater.inflate(R.layout.fragment_route_web_view, container, false);
    }
    @Override
    protected ArrayList<EVProtoDetailsFragmentBase.ChromeUI> makeChromeUIList() {
        return EVChromeUI.makeChromeUIList(this);
    }
    @Override
    public boolean onChromeUISelected(MenuItem item) {
        return EVChromeUI.onChromeUISelected(this, getWebView(), item);
    }
    @Override
    public NotificationCompat.Builder makeNotification(NotificationCompat.Builder builder, int id) { return builder.setSmallIcon(R.drawable.icon).setContentTitle(completeMessage(id)); }
    @Override
    public Notification.Builder makeNotification(Notification.Builder builder, int id) { return builder.setSmallIcon(R.drawable.icon).setContentTitle(completeMessage(id)); }
    /** The charge-complete message for now plus minutes plus 5 seconds, as the alarm fires. */
    private String completeMessage(int minutes) {
        // Example: minutes = 30 gives now + 1,800,000 ms + 5,000 ms, so the text shows the time 30
        // minutes 5 seconds ahead; the 60000L literal keeps the multiplication in long arithmetic.
        Date at = new Date(System.currentTimeMillis() + minutes * 60000L + 5000);
        // The {0} placeholder in the localized template is replaced by that time, using the
        // 24-hour or 12-hour pattern from the device setting and the default locale.
        return L("ChargeCompleteScheduleMessage").replace("{0}", new SimpleDateFormat(getString(EVDeviceSettings.is24hour() ? R.string.hhmm_format24 : R.string.hhmm_format12), Locale.getDefault()).format(at));
    }
}
