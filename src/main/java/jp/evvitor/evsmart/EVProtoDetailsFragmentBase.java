/*
 * Base fragment for a charging-spot details screen whose content is drawn by a web view.
 * Subclasses decide where the current point is kept through loadPoint and savePoint. The fragment
 * fetches a point by ID through EVPointApi when needed and pushes it into the web view as a
 * "details" view model. The web view controls the action bar through onChromeUIRequest: it picks
 * named ChromeUI entries from makeChromeUIList, the options menu is invalidated, and
 * onCreateOptionsMenu adds the picked entries. The fragment also launches search, route map,
 * camera and map apps, relays their results back into the web view in onActivityResult, and can
 * schedule a timed alarm notification.
 */
package jp.evvitor.evsmart;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Fragment;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.ShareActionProvider;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.google.gson.GsonBuilder;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;

import jp.evvitor.android.AlphaDebug;
import jp.evvitor.android.AlphaTracker;
import jp.evvitor.evsmart.api.EVPointApi;
import jp.evvitor.evsmart.model.EVImageCaptor;
import jp.evvitor.evsmart.model.EVJson;
import jp.evvitor.evsmart.model.EVLatLong;
import jp.evvitor.evsmart.model.EVPoint;
import jp.evvitor.evsmart.model.EVResourceBase;
import jp.evvitor.evsmart.model.EVServiceBase;
import jp.evvitor.util.CallbackFunction;

/**
 * 充電スポット詳細画面のBase
 */
public abstract class EVProtoDetailsFragmentBase extends Fragment {

    /**
     * Filled in when a ShareChromeUI item is added to the menu; setPoint(EVPoint) refreshes its
     * share intent once it exists, so a point loaded after the menu was built can still be shared.
     */
    private ShareActionProvider shareActionProvider = null;
    /**
     * Becomes true once setAppViewModel has handled an "evpoint" extra.
     */
    public boolean agreementFromMap = false;
    /**
     * Items shown in the action bar, in the order the web view named them; setChromeUI rebuilds it
     * and onCreateOptionsMenu reads it.
     */
    private final List<ChromeUI> chromeUIList = new ArrayList<ChromeUI>();
    /**
     * Built lazily by getChromeUIByName.
     */
    private HashMap<String, ChromeUI> chromeUIByName = null;
    protected EVImageCaptor ImageCapture = new EVImageCaptor();
    /**
     * Request codes that onActivityResult uses to tell camera results from search results.
     */
    public final int CAPTURE_IMAGE_REQUEST_CODE = 2;
    public final int SEARCH_REQUEST_CODE = 3;

    /**
     * Describes one action bar item; menuItem stays null until addMenuItem runs, and
     * enableChromeUI skips items whose menuItem is null.
     */
    public static class ChromeUI {
        public String name;
        public int itemID;
        public String title;
        public int iconID;
        public int showAsAction;
        public MenuItem menuItem;

        public ChromeUI(String name, int itemID, String title, int iconID, int showAsAction) {
            this.name = name;
            this.itemID = itemID;
            this.title = title;
            this.iconID = iconID;
            this.showAsAction = showAsAction;
        }

        /**
         * Uses SHOW_AS_ACTION_IF_ROOM as the default show mode.
         */
        public ChromeUI(String name, int itemID, String title, int iconID) {
            this(name, itemID, title, iconID, MenuItem.SHOW_AS_ACTION_IF_ROOM);
        }

        public void addMenuItem(Menu menu) {
            menuItem = menu.add(0, itemID, 0, title);
            // An iconID of 0 means the item has no icon.
            if (iconID != 0) {
                menuItem.setIcon(iconID);
            }
            menuItem.setShowAsAction(showAsAction);
        }
    };

    /**
     * Share item that, after adding itself, attaches a ShareActionProvider, hands it to the
     * fragment, and fills in the current point's share intent.
     */
    public static class ShareChromeUI extends ChromeUI {
        protected EVProtoDetailsFragmentBase fragment;

        public ShareChromeUI(String name, int itemID, String title, int iconID, int showAsAction,
                EVProtoDetailsFragmentBase fragment) {
            super(name, itemID, title, iconID, showAsAction);
            this.fragment = fragment;
        }

        @Override
        public void addMenuItem(Menu menu) {
            super.addMenuItem(menu);
            ShareActionProvider shareActionProvider = new ShareActionProvider(fragment.getActivity());
            MenuItemCompat.setActionProvider(menuItem, shareActionProvider);
            shareActionProvider.setOnShareTargetSelectedListener(getOnShareTargetSelectedListener());
            fragment.setShareActionProvider(shareActionProvider);
            EVPoint point = fragment.getPoint();
            // When no point is held yet, no share intent is set here; a later setPoint(EVPoint)
            // fills it in through the provider handed to the fragment, and no screen view is
            // tracked here in that case.
            if (point != null) {
                shareActionProvider.setShareIntent(fragment.createIntent(point));
                trackScreen(EVServiceBase.getScreenNameForGA(point));
            }
        }

        /**
         * Builds the point name, " - ", the application name, a space, a newline, then the point's
         * web URL. A missing singleton gives an empty string for that part; point must not be
         * null.
         */
        String makeIntentText(EVPoint point) {
            String appName = EVResourceBase.getInstance() != null ?
                    EVResourceBase.getInstance().getApplicationName() : "";
            String url = EVServiceBase.getInstance() != null ?
                    EVServiceBase.getInstance().webUri(point).toString() : "";
            return point.Name + " - " + appName + " \n" + url;
        }

        protected Intent createIntent(EVPoint point) {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setAction(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_TEXT, makeIntentText(point));
            return intent;
        }

        /**
         * Does nothing when the provider is null.
         */
        private void setShareIntent(Intent shareIntent, ShareActionProvider shareActionProvider) {
            if (shareActionProvider != null) {
                shareActionProvider.setShareIntent(shareIntent);
            }
        }

        protected ShareActionProvider.OnShareTargetSelectedListener getOnShareTargetSelectedListener() {
            return new ShareActionProvider.OnShareTargetSelectedListener() {
                @Override
                public boolean onShareTargetSelected(ShareActionProvider source, Intent intent) {
                    // Logs the chosen share target's component as the event label, with value 0.
                    AlphaTracker.trackEvent("button", "share", intent.getComponent().toString(), (long)0);
                    return false;
                }
            };
                }

        protected void trackScreen(String screen) {
            AlphaTracker.trackScreen(screen);
        }
    }

    /**
     * Looks up display text for key in the merged language table of the service singleton.
     */
    public String L(String key) {
        return EVServiceBase.getInstance().getMergedLang().get(key);
    }

    public void setShareActionProvider(ShareActionProvider shareActionProvider) {
        this.shareActionProvider = shareActionProvider;
    }

    /**
     * The storage location is up to the subclass; EVRouteDetailsFragmentBase keeps the point in a
     * static field.
     */
    abstract protected EVPoint loadPoint();
    abstract protected void savePoint(EVPoint point);
    public EVPoint getPoint() {
        return loadPoint();
    }

    public void setPoint(int pointId) {
        setPoint(pointId, null);
    }

    /**
     * Fetches only when no point is held or the held ID differs. The held point is cleared first,
     * so getPoint returns null while the request is pending. For example, holding ID 5,
     * setPoint(5, cb) calls cb with that point at once and without a request, while setPoint(7,
     * cb) clears the point and fetches. The callback gets null on failure.
     */
    public void setPoint(int pointId, final CallbackFunction<EVPoint> callback) {
        if (getPoint() == null || getPoint().ID != pointId) {
            savePoint(null);
            EVPointApi.get(pointId, new CallbackFunction<EVPoint>() {

                @Override
                public void run(EVPoint point) {
                    if (point != null)
                    {
                        // Stored, and the share intent refreshed, before the callback runs, so the
                        // callback sees the new point through getPoint.
                        setPoint(point);
                        if (callback != null) {
                            callback.run(point);
                        }
                    }
                    else
                    {
                        AlphaDebug.log(3, "EVsmart", String.valueOf(EVPointApi.getLastException()));
                        if (callback != null) {
                            callback.run(null);
                        }
                    }
                }
            });
        } else if (callback != null){
            callback.run(getPoint());
        }
    }

    /**
     * Parses with Gson; any exception is printed and then swallowed.
     */
    public void setPoint(String json) {
        try {
            setPoint(new GsonBuilder().create().fromJson(json, EVPoint.class));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores the point and refreshes the share intent only if the share item was already built; in
     * that case point must not be null, because its Name is read.
     */
    public void setPoint(EVPoint point) {
        savePoint(point);

        if (shareActionProvider != null) {
            shareActionProvider.setShareIntent(createIntent(point));
        }
    }

    /**
     * Same text format as ShareChromeUI.makeIntentText.
     */
    String makeIntentText(EVPoint point) {
        String appName = EVResourceBase.getInstance() != null ? EVResourceBase.getInstance().getApplicationName() : "";
        String url = EVServiceBase.getInstance() != null ? EVServiceBase.getInstance().webUri(point).toString() : "";
        return point.Name + " - " + appName + " \n" + url;
    }

    Intent createIntent(EVPoint point) {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, makeIntentText(point));
        return shareIntent;
    }

    public abstract EVWebViewBase getWebView();

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Log.d("evtag","onViewCreated protodetailsfragbase");
        AlphaDebug.log(3);
        if (getWebView() != null) {

            Intent intent = getActivity().getIntent();

            if(EVServiceBase.getInstance().isNetworkConnection() || intent.hasExtra("evpoint") || intent.hasExtra("evpoint_id")){
                Log.d("evtag","webview not null " + intent.getDataString());
                // Attached before setAppViewModel, which drives getWebView, so the view model goes
                // into a web view already placed in this fragment's view.
                getWebView().AttachWebViewToView(view, this);
                setAppViewModel(intent);
            }else{
                Toast.makeText(EVServiceBase.getInstance().getContext(),
                        L("Can not access server."), Toast.LENGTH_SHORT).show();
            }
        }
    }

    public void showDetail(EVPoint point) {
        showDetail(point, null);
    }
    /**
     * Updates the distance shown for the spot, then sends a "details" view model with the point as
     * JSON and an options object. For example, pin numbers 3 and 7 give
     * mmc_pin_num:3,evsmart_pin_num:7 followed by the JSON of callingScreen. point must not be
     * null, because its pin numbers are read.
     */
    public void showDetail(EVPoint point, String callingScreen) {
        Log.d("showDetail", callingScreen + " " + (point != null ? point : "null"));
        getWebView().updateCurrentSpotDistance(point);
        getWebView().executeUpdateCurrentDistanceScript(point);
        String script = "{mmc_pin_num:" + point.getPinImageNumber()
                + ",evsmart_pin_num:" + point.getEVsmartPinImageNumber()
                + ",calling_screen:" + EVJson.toJson(callingScreen) + "}";
        getWebView().setAppViewModel("details", EVJson.toJson(point), script);
    }

    /**
     * Checks extras in a fixed order: favorite, history, route_search, evpoint, evpoint_id. Only
     * the first match is acted on, and that extra is removed from the intent, so a later pass over
     * the same activity intent does not repeat it.
     */
    public void setAppViewModel(Intent intent) {
        Log.d("evtag", "setAppViewModel ProtoDetailsFragmentBase " + intent.hasExtra("favorite") + " " + intent.toString());
        if (intent.getBooleanExtra("favorite", false)) {
            getWebView().setAppViewModel("favorite");
            intent.removeExtra("favorite");
        } else if (intent.getBooleanExtra("history", false)) {
            getWebView().setAppViewModel("activity");
            intent.removeExtra("history");
        } else if (intent.getBooleanExtra("route_search", false)) {
            getWebView().setAppViewModel("route_search");
            intent.removeExtra("route_search");
        } else if (intent.hasExtra("evpoint")) {
            String json = intent.getStringExtra("evpoint");
            intent.removeExtra("evpoint");
            // Needs json to be at least two characters long.
            Log.d("evtag", "setAppView " + json.charAt(0) + " " + json.charAt(1));
            setPoint(json);
            // The point is stored either way, but the detail is not re-rendered while a camera
            // result is pending, because startCameraActivity raised the static flag.
            if(!isCallOnActivityResultFlg){
                showDetail(EVPoint.fromJson(json));
            }
            agreementFromMap = true;
        } else if (intent.hasExtra("evpoint_id")) {
            // A missing ID reads as 0. The fetch callback stores the point again and shows it
            // along with the calling screen; a null result is ignored.
            int id = intent.getIntExtra("evpoint_id", 0);
            intent.removeExtra("evpoint_id");
            final String callingScreen = intent.getStringExtra("CallingScreen");
            setPoint(id, new CallbackFunction<EVPoint>() {
                @Override
                public void run(EVPoint point) {
                    if (point == null) {
                        return;
                    }
                    setPoint(point);
                    showDetail(point, callingScreen);
                }
            });
        }
    }

    /**
     * Reuses the held point when the IDs match; otherwise it fetches without storing the result.
     * On failure it logs the last exception if there is one, and shows a toast only when offline.
     */
    public void gotoDetailPage(int pointId) {
        if (getPoint() == null || getPoint().ID != pointId) {
            EVPointApi.get(pointId, new CallbackFunction<EVPoint>() {

                @Override
                public void run(EVPoint point) {
                    if (point != null)
                    {
                        gotoDetailPage(point);
                    }
                    else
                    {
                        if(EVPointApi.getLastException() != null) {
                            AlphaDebug.log(3, "EVsmart", EVPointApi.getLastException().toString());
                        }
                        if(!EVServiceBase.getInstance().isNetworkConnection()) {
                            Toast.makeText(EVServiceBase.getInstance().getContext(),
                                    L("Can not access server."), Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            });
        } else {
            gotoDetailPage(getPoint());
        }
    }

    public void gotoDetailPage(EVPoint point) {
        // Opens the route details activity with the point as the "evpoint" JSON extra, which that
        // screen's setAppViewModel reads.
        Intent intent = new Intent(getActivity(), EVServiceBase.getInstance().getRouteDetailsActivityClass());
        intent.putExtra("evpoint", EVJson.toJson(point));
        startActivity(intent);
    }

    /**
     * Static, so it is shared by every instance. startCameraActivity sets it, and the end of
     * onActivityResult clears it.
     */
    public static boolean isCallOnActivityResultFlg = false;

    protected abstract ArrayList<ChromeUI> makeChromeUIList();

    /**
     * Built on first use from a single makeChromeUIList call per instance; when two entries share
     * a name, the later one wins.
     */
    private HashMap<String, ChromeUI> getChromeUIByName() {
        if (chromeUIByName == null) {
            chromeUIByName = new HashMap<String, ChromeUI>();

            for (ChromeUI item : makeChromeUIList()) {
                chromeUIByName.put(item.name, item);
            }
        }

        return chromeUIByName;
    }

    /**
     * args[0] is a case-insensitive command and the rest are its arguments. For example,
     * ["set","share","camera"] shows those two items. "busy" and unknown commands do nothing, and
     * an empty list is ignored.
     */
    public void onChromeUIRequest(List<String> args) {
        Log.d("evsmart", "＠onChromeUIRequest");
        if (1 <= args.size()) {
            Log.d("evsmart", "＠onChromeUIRequest: " + args.get(0));
            List<String> args1 = args.subList(1, args.size());
            switch (args.get(0).toLowerCase()) {
            case "set":
                setChromeUI(args1);
                break;
            case "enable":
                enableChromeUI(args1);
                break;
            case "busy":
                break;
            }
        }
    }

    public void setChromeUI(List<String> args) {
        Log.d("evsmart", "＠setChromeUI");
        // Unknown names are skipped, and the list is rebuilt from scratch on every call.
        chromeUIList.clear();
        for (String name : args) {
            Log.d("evsmart", "＠name: " + name);

            ChromeUI item = getChromeUIByName().get(name);
            if (item != null) {
                chromeUIList.add(item);
            }
        }

        Activity activity = getActivity();
        if (activity != null) {
            // Invalidating makes the activity rebuild its menu, so onCreateOptionsMenu adds the
            // new list.
            activity.invalidateOptionsMenu();
        }

        enableChromeUI(true, args);
    }

    /**
     * args[0] equal to "1" enables and anything else disables; at least one name must follow. For
     * example, ["0","share"] disables share.
     */
    public void enableChromeUI(List<String> args) {
        if (2 <= args.size()) {
            boolean on = args.get(0).equals("1");
            enableChromeUI(on, args.subList(1, args.size()));
        }
    }

    public void enableChromeUI(boolean on, List<String> names)
    {
        for (String name : names) {
            ChromeUI item = getChromeUIByName().get(name);
            if (item != null && item.menuItem != null) {
                MenuItem menuItem = item.menuItem;
                menuItem.setEnabled(on);
                Drawable icon = menuItem.getIcon();
                if (icon != null) {
                    // 76 of 255 is about 30% opacity, which dims disabled icons.
                    icon.setAlpha(on ? 255 : 76);
                }
            }
        }
    }

    /**
     * Subclasses fill in the notification content; setAlarm uses the compat builder on Android O
     * and later and the framework builder before that.
     */
    public abstract Notification.Builder makeNotification(Notification.Builder builder, int minutes);
    public abstract NotificationCompat.Builder makeNotification(NotificationCompat.Builder builder, int minutes);

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        for (ChromeUI item : chromeUIList) {
            Log.d("evsmart", "＠item: " + item);
            item.addMenuItem(menu);
        }
    }

    abstract public boolean onChromeUISelected(MenuItem item);

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        AlphaDebug.log(3);
        // The subclass handles the selection first; the framework handler runs only when the
        // subclass returns false.
        return onChromeUISelected(item) || super.onOptionsItemSelected(item);
    }

    /**
     * start and goal must not be null, because both are logged and sent. The route map opens only
     * when online, and currentLocation is optional.
     */
    public void onOpenRouteMap(int polylineId, final EVLatLong start, EVLatLong goal, EVLatLong currentLocation) {
        AlphaDebug.log(3, "ℹ️", "polylines_id:"+Integer.toString(polylineId)+", start:("+Double.toString(start.Latitude)+", "+Double.toString(start.Longitude)+", goal:("+Double.toString(goal.Latitude)+", "+Double.toString(goal.Longitude)+")");
        if(EVServiceBase.getInstance().isNetworkConnection()) {
            Intent intent = new Intent(getActivity(), EVServiceBase.getInstance().getRouteMapActivityClass());
            intent.putExtra("polylines_id", polylineId);
            intent.putExtra("start", start.toLatLng());
            intent.putExtra("goal", goal.toLatLng());
            if (currentLocation != null) {
                intent.putExtra("currentLocation", currentLocation.toLatLng());
            }
            startActivity(intent);
        }else{
            Toast.makeText(EVServiceBase.getInstance().getContext(),
                    L("Can not access server."), Toast.LENGTH_SHORT).show();
        }
    }

    public void search(String label, String value, String title, EVLatLong currentLocation) {
        Intent intent = new Intent(getActivity(), EVServiceBase.getInstance().getSearchActivityClass());
        intent.putExtra("label", label);
        intent.putExtra("value", value);
        intent.putExtra("title", title);
        if (currentLocation != null) {
            intent.putExtra("userLocation", currentLocation.toLatLng());
        }
        // The result comes back to onActivityResult under SEARCH_REQUEST_CODE.
        startActivityForResult(intent, SEARCH_REQUEST_CODE);
    }

    /**
     * Does nothing when there is no action bar or it is already in the wanted state; the fragment
     * must be attached.
     */
    public void showActionBarEvent() {
        android.app.ActionBar actionBar = getActivity().getActionBar();
        if (actionBar != null) {
            if (!actionBar.isShowing()) {
                actionBar.show();
            }
        }
    }

    public void hideActionBarEvent() {
        android.app.ActionBar actionBar = getActivity().getActionBar();
        if (actionBar != null) {
            if (actionBar.isShowing()) {
                actionBar.hide();
            }
        }
    }

    /**
     * Copies the web view's title to the activity and the action bar, and shows the bar if it is
     * hidden; does nothing when detached.
     */
    public void updateTitle() {
        Activity activity = getActivity();
        if (activity != null) {
            activity.setTitle(getWebView().title);
            android.app.ActionBar actionBar = activity.getActionBar();

            if (actionBar != null) {
                if (!actionBar.isShowing()) {
                    actionBar.show();
                }

                actionBar.setTitle(getWebView().title);
            }
        }
    }

    /**
     * When minutes is greater than 0, sets a wake-up alarm for now plus minutes plus 5 seconds and
     * posts notification 0 timestamped at now plus minutes. For example, 30 gives an alarm 30 min
     * 5 s ahead and a when of now plus 1,800,000 ms. When minutes is 0 or less, it cancels both
     * the alarm and the notification.
     */
    public void setAlarm(int pointId, int minutes) {
        AlarmManager am = (AlarmManager)getActivity().getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(getActivity(), EVServiceBase.getInstance().getAlarmActivityClass());
        // Built the same way on both paths with request code 0, so cancel matches the
        // PendingIntent that set registered.
        PendingIntent sender = PendingIntent.getBroadcast(getActivity(), 0, intent, 0);
        NotificationManager notificationManager =
                (NotificationManager)getActivity().getSystemService(Context.NOTIFICATION_SERVICE);

        if (minutes > 0) {
            Calendar calendar = Calendar.getInstance(TimeZone.getDefault());
            calendar.add(Calendar.MINUTE, minutes);
            int second = 5;
            calendar.add(Calendar.SECOND, second);
            am.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), sender);

            Intent intentLink = new Intent(getActivity(), EVServiceBase.getInstance().getRootActivityClass());
            // The notification opens the root activity, carrying the "AlartPoint" JSON stored in
            // shared preferences as the "evpoint" extra when that value is non-empty.
            String serializedPoint = EVServiceBase.getInstance().getSharedPreferences().getString("AlartPoint", null);

            if (serializedPoint != null && !serializedPoint.isEmpty()) {
                intentLink.putExtra("evpoint", serializedPoint);
            }
            PendingIntent intentResolve = PendingIntent.getActivity(
                    getActivity(), 0, intentLink, Intent.FLAG_ACTIVITY_NEW_TASK);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                String id = EVServiceBase.getInstance().getNotificationChannelId();

                NotificationCompat.Builder builder = makeNotification(new NotificationCompat.Builder(getActivity(), id), minutes);
                notificationManager.notify(0, builder
                        .setWhen(System.currentTimeMillis() + minutes * 60 * 1000)
                        .setContentIntent(intentResolve)
                        .build());
            } else {
                Notification.Builder builder = makeNotification(new Notification.Builder(getActivity()), minutes);
                notificationManager.notify(0, builder
                        .setWhen(System.currentTimeMillis() + minutes * 60 * 1000)
                        .setContentIntent(intentResolve)
                        .getNotification());
            }

        } else {
            am.cancel(sender);
            notificationManager.cancel(0);
        }
    }

    public void openInGoogleMaps() {
        // Without a point or location, it logs the click with value 1 and stops; otherwise it logs
        // value 0.
        if (getPoint() == null || getPoint().Location == null) {
            trackEvent("button", "click", "googlemap", (long)1);
            return;
        }

        trackEvent("button", "click", "googlemap", (long)0);

        // For example, latitude 35.5 and longitude 139.25 give destination=35.5,139.25 followed by
        // &travelmode=driving. The intent targets the Google Maps app explicitly.
        String p = "https://www.google.com/maps/dir/?api=1&" + "destination={0},{1}"
                .replace("{0}", Double.toString(getPoint().Latitude))
                .replace("{1}", Double.toString(getPoint().Longitude));
        p += "&travelmode=driving";

        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(p)).setClassName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity"));
    }

    public void startCameraActivity() {
        // Raised before the launch so that an "evpoint" extra handled before the result arrives
        // does not call showDetail.
        isCallOnActivityResultFlg = true;
        Intent intent = ImageCapture.createIntent(getActivity(), new CallbackFunction<byte[]>() {

            @Override
            public void run(byte[] result) {
                AlphaDebug.log(3);
            }
        });
        startActivityForResult(intent, CAPTURE_IMAGE_REQUEST_CODE);
    }

    /**
     * The callback always calls complete first. A null buffer shows a toast; otherwise the image
     * is sent to the web view as a data URL on the "camera" action. Exceptions thrown
     * synchronously are printed.
     */
    void trySetImageAsync(Intent intent) {
        try{
            final EVProtoDetailsFragmentBase self = this;
            ImageCapture.getImageBufferAsync(getActivity(), intent, new CallbackFunction<byte[]>() {

                @Override
                public void run(byte[] result) {
                    ImageCapture.complete(result);
                    if(result == null){
                        Toast.makeText(self.getActivity(), L("Loading photo failed"), Toast.LENGTH_SHORT).show();
                    }else{
                        getWebView().raiseChromeUIActionAsync("camera", ImageCapture.toDataUrl(result));
                    }
                }
            });
        }catch(Exception ex){
            ex.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        AlphaDebug.log(3);
        super.onActivityResult(requestCode, resultCode, intent);
        switch(requestCode) {
        case CAPTURE_IMAGE_REQUEST_CODE:
            // Only RESULT_OK is handled for camera results. Search results need all four extras
            // and do not check resultCode.
            if(Activity.RESULT_OK == resultCode){
                trySetImageAsync(intent);
            }
            break;
        case SEARCH_REQUEST_CODE:
            if (intent != null) {
                String label = intent.getStringExtra("label");
                String value = intent.getStringExtra("value");
                String lat = intent.getStringExtra("lat");
                String lng = intent.getStringExtra("lng");
                if (label != null && value != null && lat != null && lng != null) {
                    getWebView().searchRresultAsync(label, value, lat, lng);
                }
            }
        default:
            break;
        }

        // Cleared after every request code, not only camera results.
        isCallOnActivityResultFlg = false;
    }

    /**
     * Sends an event to the tracker.
     */
    protected void trackEvent(String category, String action, String label, Long value) {
         AlphaTracker.trackEvent(category, action, label, value);
    }
}
