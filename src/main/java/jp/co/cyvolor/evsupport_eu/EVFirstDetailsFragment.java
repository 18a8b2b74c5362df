/*
 * Supplies the details screen content: one EVWebView held in a static field and shared by every
 * instance, charge-complete notifications, share tracking, and the choice of login, agreement or
 * default view. setAppViewModel checks login first, then an "agreement" extra, and sets
 * agreementFromMap, which EVFirstDetailsActivity reads on the back key. startCameraActivity
 * requests storage and camera permission with code 10 and relies on the activity to call it again
 * once they are granted.
 */
package jp.co.cyvolor.evsupport_eu;

import android.Manifest;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.ShareActionProvider;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

import jp.evvitor.evsmart.EVDeviceSettings;
import jp.evvitor.evsmart.EVFirstDetailsFragmentBase;
import jp.evvitor.evsmart.EVProtoDetailsFragmentBase;
import jp.co.cyvolor.evsupport_eu.models.EVResource;
import jp.co.cyvolor.evsupport_eu.models.EVService;

public class EVFirstDetailsFragment extends EVFirstDetailsFragmentBase {
    /**
     * Static, so the view built by bootWebView is the one getWebView returns from any instance; it
     * is null until bootWebView runs.
     */
    private static EVWebView webView = null;

    /**
     * Stores the new view in the static field and hands the same instance to the base through
     * setWebView.
     */
    public static void bootWebView(Context context) { setWebView(webView = new EVWebView(context)); }

    public EVWebView getWebView() {
        return webView;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_web_view, container, false);
    }

    @Override
    protected ArrayList<EVProtoDetailsFragmentBase.ChromeUI> makeChromeUIList() {
        return EVChromeUI.makeChromeUIList(this);
    }

    public boolean onChromeUISelected(MenuItem item) {
        return EVChromeUI.onChromeUISelected(this, getWebView(), item);
    }

    public Notification.Builder makeNotification(Notification.Builder builder, int minutes) {
        EVResource resource = (EVResource) EVResource.getInstance();
        // Without an EVResource instance the builder is returned unchanged, with no title or
        // icons.
        if (resource == null) {
            return builder;
        }

        // The completion time is now plus the given minutes plus five seconds: minutes 30 at
        // 10:00:00 gives 10:30:05. It is then formatted with the 24-hour or 12-hour pattern that
        // matches the device setting.
        Calendar calendar = Calendar.getInstance(TimeZone.getDefault());
        calendar.add(Calendar.MINUTE, minutes);
        calendar.add(Calendar.SECOND, 5);

        // This overload formats with the Japanese locale, while the NotificationCompat overload
        // uses the device default locale.
        SimpleDateFormat sdf = new SimpleDateFormat(
                getString(
                        EVDeviceSettings.is24hour()
                                ? R.string.hhmm_format24
                                : R.string.hhmm_format12
                )
                , Locale.JAPAN);
        String completeTime = sdf.format(calendar.getTime());

        // The localized message has a {0} placeholder that receives the formatted time.
        String message = L("ChargeCompleteScheduleMessage").replace("{0}", completeTime);

        return builder.setContentTitle(message)
            .setSmallIcon(resource.getNotificationSmallIcon())
            .setLargeIcon(BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.icon))
            ;
    }

    @Override
    public NotificationCompat.Builder makeNotification(NotificationCompat.Builder builder, int minutes) {
        Calendar calendar = Calendar.getInstance(TimeZone.getDefault());
        calendar.add(Calendar.MINUTE, minutes);
        calendar.add(Calendar.SECOND, 5);

        Locale locale = Locale.getDefault();

        SimpleDateFormat sdf = new SimpleDateFormat(
                getString(
                        EVDeviceSettings.is24hour()
                                ? R.string.hhmm_format24
                                : R.string.hhmm_format12
                )
                , locale);
        String completeTime = sdf.format(calendar.getTime());

        String message = L("ChargeCompleteScheduleMessage").replace("{0}", completeTime);

        // Unlike the other overload, the small icon is the app icon, and no EVResource lookup is
        // needed.
        return builder
                .setSmallIcon(R.drawable.icon)
                .setContentTitle(message)
                .setLargeIcon(BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.icon));
    }

    public static class EVShareChromeUI extends EVProtoDetailsFragmentBase.ShareChromeUI {
        public EVShareChromeUI(String title, int groupId, String hint, int icon, int order, EVProtoDetailsFragmentBase mapsFragment) {
            super(title, groupId, hint, icon, order, mapsFragment);
        }
        @Override
        protected ShareActionProvider.OnShareTargetSelectedListener getOnShareTargetSelectedListener() {
            return new ShareActionProvider.OnShareTargetSelectedListener() {
                @Override
                public boolean onShareTargetSelected(ShareActionProvider provider, Intent intent) {
                    // Records each share target choice as a button/share event labelled with the
                    // target's component name.
                    EVTracker.trackEvent("button", "share", intent.getComponent().toString(), 0L);
                    return false;
                }
            };
        }

        @Override
        protected void trackScreen(String screenName) {
            EVTracker.trackScreen(screenName);
        }
    }

    @Override
    public void setAppViewModel(Intent intent){
        // Login comes first: while logged out, the login view is shown even if an agreement extra
        // is present.
        if(!EVService.isLoggedIn() ){//MMC Login required
            getWebView().showMmcLogin(L("ApplicationName"));
        }else if( intent.hasExtra("agreement")) {
            if( intent.hasExtra("agreement") ){
                agreementFromMap=true;
                // Removing the extra stops later calls with the same intent from showing the
                // agreement again, while agreementFromMap stays set for the activity's back key.
                intent.removeExtra("agreement");
            }
            getWebView().showAgreement(L("ApplicationName"));
        }else{
            super.setAppViewModel(intent);
        }
    }

    @Override
    protected void trackEvent(String category, String action, String label, Long value){
        EVTracker.trackEvent(category,action,label,value);
    }

    @Override
    public void startCameraActivity() {
        // PERMISSION_GRANTED is 0 and PERMISSION_DENIED is -1, so the sum is 0 only when both
        // permissions are granted; any denial makes it negative and triggers the request.
        int cam = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE) +
                  ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA);
        if(cam  != PackageManager.PERMISSION_GRANTED) {
            // EVFirstDetailsActivity.onRequestPermissionsResult handles code 10 and calls this
            // method again after a full grant.
            ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.CAMERA}, 10);
        }
        else {
            super.startCameraActivity();
        }
    }
}
