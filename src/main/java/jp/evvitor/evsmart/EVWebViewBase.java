package jp.evvitor.evsmart;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.net.Uri;
import android.os.Build;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.widget.Toast;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Formatter;
import java.util.List;
import java.util.Locale;

import jp.evvitor.android.AlphaDebug;
import jp.evvitor.android.AlphaTracker;
import jp.evvitor.android.AlphaWebView;
import jp.evvitor.evsmart.api.EVPointApi;
import jp.evvitor.evsmart.model.EVFilterBase;
import jp.evvitor.evsmart.model.EVGcmServiceBase;
import jp.evvitor.evsmart.model.EVJson;
import jp.evvitor.evsmart.model.EVLatLong;
import jp.evvitor.evsmart.model.EVNick;
import jp.evvitor.evsmart.model.EVPoint;
import jp.evvitor.evsmart.model.EVResourceBase;
import jp.evvitor.evsmart.model.EVServiceBase;
import jp.evvitor.util.CallbackFactory;
import jp.evvitor.util.CallbackFunction;
import jp.evvitor.util.Cast;

public abstract class EVWebViewBase extends AlphaWebView {
    /**
     * Set only by AttachWebViewToView; dialogs, toasts, titles, package checks and most command
     * handlers dereference it, so they need that call first.
     */
    protected EVProtoDetailsFragmentBase fragment;
    /**
     * Updated by the page through the "canback" command; goBack reads it to decide whether the
     * page or the host handles a back press.
     */
    public boolean canBack;
    /**
     * True only when the last "canback" command carried the option "route_map".
     */
    public boolean isFromKeiroResult;
    public String title = "";

    /**
     * Rebuilds the script for the last view requested through setAppViewModel. It is kept as a
     * factory rather than a string so that resumeScript produces a script with the nick, distance,
     * location and timer values current at reload time.
     */
    CallbackFactory<String> makeloadViewScript;

    public abstract Class getMapActivityType();

    /**
     * Names advertised to the page as app.hasChromeUI; setSupportedChromeUI replaces them.
     */
    String[] supportedChromeUI = {"busy", "camera", "send"};
    /**
     * Last "ui/set/..." and "ui/enable/..." segment lists from the page, kept so
     * onResumeOptionsMenu can replay them to the fragment when the options menu is rebuilt.
     */
    List<String> last_ui_set_segments = null;
    List<String> last_ui_enable_segments = null;


    /**
     * Looks up a display string by its key in the merged language table held by the service
     * singleton; used for every dialog label here.
     */
    public String L(String key) {
        return EVServiceBase.getInstance().getMergedLang().get(key);
    }

    public abstract String getNaviConAppName();

    public abstract String getNaviConCallbackUrlFormat();


    /**
     * Returns null while no fragment is attached, so callers such as the "show" handler check for
     * null before using the result.
     */
    public EVProtoDetailsActivityBase getActivity() {
        return fragment != null
                ? Cast.as(fragment.getActivity(), EVProtoDetailsActivityBase.class)
                : null;
    }

    protected EVWebViewBase(Context context) {
        super(context);
        webView.setWebViewClient(new EVWebViewClientBase(this));
        // setMixedContentMode exists only from API 21; the value 0 is
        // WebSettings.MIXED_CONTENT_ALWAYS_ALLOW, which lets a secure page load insecure
        // subresources.
        if (Build.VERSION.SDK_INT >= 21) {
            webView.getSettings().setMixedContentMode(0);
        }
    }

    /**
     * Attaches the web view to the given layout through the base class and records the owning
     * fragment that later handlers use for the activity, the point and the UI callbacks.
     */
    public void AttachWebViewToView(View v, EVProtoDetailsFragmentBase fragment){
        super.AttachWebViewToView(v);
        this.fragment = fragment;
    }

    /**
     * Uses the fragment's activity as context, so it needs an attached fragment whose activity is
     * still present.
     */
    void popToast(String text) {
        Toast.makeText(fragment.getActivity(), text, Toast.LENGTH_SHORT).show();
    }

    @Override
    public String getAppScheme() {
        return EVServiceBase.getAppSchme();
    }

    @Override
    public Uri getContentsUrl() {
        return EVServiceBase.getInstance().embedWebAppUri();
    }

    //-------------- WebView への JavaScript 呼び出し ---------------------------

    @Override
    public String onInitJavaScript() {
        return ("app.app_scheme='" + EVServiceBase.getAppSchme() + "';") +
                ("app.notifyToApp=function(cmd,args){alert('" + EVServiceBase.getAppSchme() + "://'+cmd+'/'+args);};") +
                syncNickScript() + chromeUIJavaScript() + resumeScript() +
                "app.notifyToApp('loaded', typeof(langs) != 'undefined' && (langs && langs['information'] && langs['information']['version']));";
    }

    public void showSuccess(String message) {
        // The message is escaped and quoted by stringToJson so quotes or newlines in it cannot end
        // the JavaScript string early.
        executeScript("app.show_success(" + stringToJson(message) + ");");
    }
    public void showError(String message) {
        executeScript("app.show_error(" + stringToJson(message) + ");");
    }
    public void hideAlert(int delaymsec) {
        // Example: hideAlert(500) runs "app.hide_alert(500);"; the overload without arguments uses
        // a 200 ms delay.
        executeScript("app.hide_alert({0});".replace("{0}",Integer.toString(delaymsec)));
    }
    public void hideAlert() {
        hideAlert(200);
    }

    /**
     * Example: with the default names the result is
     * app.hasChromeUI={"busy":true,"camera":true,"send":true,}; the trailing comma is accepted in
     * a JavaScript object literal. A null or empty array yields an empty script, leaving
     * app.hasChromeUI unchanged on the page.
     */
    String chromeUIJavaScript() {
        String script = "";
        if (supportedChromeUI != null && supportedChromeUI.length > 0) {
            script = "app.hasChromeUI={";
            for (String name : supportedChromeUI)
                script += (stringToJson(name) + ":true,");
            script += "};";
        }
        return script;
    }

    /**
     * If the page is already loaded the new set is pushed at once; otherwise onInitJavaScript
     * includes it when the page starts.
     */
    public void setSupportedChromeUI(String[] names) {
        supportedChromeUI = names;
        if (isLoaded) executeScript(chromeUIJavaScript());
    }

    public void raiseChromeUIActionAsync(String name, String option) {
        // Produces app.raiseChromeUI("name") or, with an option, app.raiseChromeUI("name",
        // "option"), both arguments quoted.
        String script = "app.raiseChromeUI(" + stringToJson(name);
        if (option != null) script += ", " + stringToJson(option);
        script += ");";
        executeScript(script);
    }

    public void raiseChromeUIActionAsync(String name) {
        raiseChromeUIActionAsync(name, null);
    }

    /**
     * Template filled positionally by searchRresultAsync with site, word, place and page index.
     */
    static final String SearchResultScript = "app.search_result(%s, %s, %s, %s);";

    /**
     * Only site and word are quoted; place and pageIndex are inserted as given, so callers must
     * pass text that is already a valid JavaScript expression, for example a number or "null".
     */
    public void searchRresultAsync(String site, String word, String place, String pageIndex) {
        executeScript(
                String.format(SearchResultScript,
                        stringToJson(site),
                        stringToJson(word),
                        place,
                        pageIndex)
        );
    }

    // -------------- JavaScript からの呼び出しハンドラ --------------------------


    void setCanBack(List<String> args) {
        // args comes from getSegments, so "canback/1/route_map" gives ["1","route_map"]. Only the
        // exact string "1" enables back; any other value disables it. An empty list makes
        // args.get(0) throw.
        String can_back = args.get(0);
        String option = (2 <= args.size()) ? args.get(1) : null;
        this.canBack = can_back.equals("1");
        this.isFromKeiroResult = (option != null && option.equals("route_map"));
    }

    /**
     * Returns true when the page will handle the back step itself, so the caller should not also
     * pop the activity; false hands the back press to the host.
     */
    public boolean goBack() {
        if (this.canBack) {
            executeScript("app.goBack();");
            return true;
        } else {
            return false;
        }
    }


    /**
     * Opens the URI with an implicit ACTION_VIEW intent, normally the device browser, from the
     * fragment's activity.
     */
    public void CallOpenWebBrowserIEvent(Uri uri) {
        fragment.getActivity().startActivity(new Intent().setAction(Intent.ACTION_VIEW).setData(uri));
    }

    /**
     * Asks for confirmation first; the post is deleted only when the user picks the "Delete post"
     * button.
     */
    public void callDeleteUI(final int finalPostId) {
        final EVWebViewBase self = this;
        deleteMyPostEvent(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                self.deleteMyPost(finalPostId);
            }
        });
    }


    public void deleteMyPost(int postID) {
        // Example: postID 42 runs "app.deleter(42,'report');".
        executeScript("app.deleter(" + Integer.toString(postID) + ",'report');");
    }

    public void callFinishedUI(String text) {
        callFinishedUIEvent(text);
    }

    /**
     * Shows the edit/delete/cancel menu and feeds the user's final choice for this post into
     * callCommentSelected.
     */
    public void callCommentSelectedUI(final int finalPostId) {
        callCommentSelectedUIEvent(new CallbackFunction<Integer>() {
            @Override
            public void run(Integer which) {
                callCommentSelected(finalPostId, which);
            }
        });
    }

    /**
     * which comes from callCommentSelectedUIEvent: 0 is Edit from the menu, and -2 is
     * DialogInterface.BUTTON_NEGATIVE, the "Delete" button of the confirmation dialog. Other
     * values, such as 2 for the Cancel menu item, match no case and do nothing.
     */
    void callCommentSelected(int finalPostId, int which) {
        switch (which) {
            case 0:
                executeScript("app.mod(" + Integer.toString(finalPostId) + ");");
                break;
            case 1:
            case -2:
                executeScript("app.deleter(" + Integer.toString(finalPostId) + ",'comment');");
                break;
        }
    }


    /**
     * The positive button is labelled Cancel and its empty listener only lets the dialog close;
     * the negative button, labelled "Delete post", runs the listener passed in.
     */
    void deleteMyPostEvent(DialogInterface.OnClickListener deleting) {
        new AlertDialog.Builder(fragment.getActivity())
                .setMessage(L("Do you want to delete this post?"))
                .setPositiveButton(
                        L("Cancel"),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        }
                )
                .setNegativeButton(
                        L("Delete post"),
                        deleting
                )
                .show();
    }

    /**
     * Shows the page-supplied text as a short toast.
     */
    void callFinishedUIEvent(String text) {
        popToast(text);
    }

    /**
     * Menu items are indexed 0 Edit, 1 Delete and 2 Cancel. Delete does not call back directly but
     * opens a second confirmation dialog, and only its "Delete" button calls finalAsking, passing
     * that button's which value (-2). Edit and Cancel call finalAsking with 0 or 2 straight away,
     * and Edit is also tracked.
     */
    protected void callCommentSelectedUIEvent(final CallbackFunction<Integer> finalAsking) {
        CharSequence[] items = {L("Edit"), L("Delete"), L("Cancel")};
        new AlertDialog.Builder(fragment.getActivity())
                .setTitle("")
                .setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == 1) {
                            AlphaTracker.trackEvent("select", "delete", "my_post", 0L);
                            new AlertDialog.Builder(fragment.getActivity())
                                    .setTitle(L("Delete review"))
                                    .setMessage(L("Do you want to delete this review?"))
                                    .setPositiveButton(L("Cancel"), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                        }
                                    })
                                    .setNegativeButton(
                                            L("Delete"),
                                            new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    AlphaTracker.trackEvent("button", "click", "completely_delete_my_post", 0L);
                                                    finalAsking.run(which);
                                                }
                                            }
                                    )
                                    .show();
                        } else {
                            if (which == 0) {
                                AlphaTracker.trackEvent("select", "modify", "my_post", 0L);
                            }
                            finalAsking.run(which);
                        }
                    }
                })
                .show();
    }

    //---------------------

    public void setTitle(String newValue) {
        // A null title is stored as "" and the fragment is told to refresh the displayed title, so
        // a fragment must be attached.
        this.title = (newValue == null) ? "" : newValue;
        fragment.updateTitle();
    }


    // --------------- navicon -------------------------------------------------

    public boolean isInstalledApp(String packageName) {
        // Reports whether a package is installed by asking the package manager for its info;
        // NameNotFoundException means it is absent.
        PackageManager packageManager = fragment.getActivity().getPackageManager();
        try {
            packageManager.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException ignored) {
            return false;
        }
    }

    /**
     * NaviCon を起動して POI (Point of Interest) の URL を送信する。
     */
    public void naviCon() {

        // When the navigation app is installed, a setPOI URL for the fragment's current point is
        // built and opened; otherwise the user is sent to the app's Google Play store page.
        if (isInstalledApp("jp.co.denso.navicon.view")) {
            trackEvent("button", "click", "navicon", 0L);
            // インテントを使う場合
            String base =
                    "navicon://navicon.denso.co.jp/setPOI?ver=1.4&ll={0},{1}&appName={2}&title={3}" +
                            (fragment.getPoint().Phones.length > 0 ? "&tel={4}" : "{4}") + "&callURL=";

            // The callback format is appended after "&callURL=" and is subject to the same
            // substitutions, so it may use {5} for the point ID.
            String format = this.getNaviConCallbackUrlFormat();
            try {
                // Only the point name is URL-encoded; the coordinates are written with
                // Double.toString and the app name and phone number are inserted as given.
                // Example: latitude 35.5 and longitude 139.7 give "ll=35.5,139.7".
                String url = (base + format)
                        .replace("{0}", Double.toString(fragment.getPoint().Latitude))
                        .replace("{1}", Double.toString(fragment.getPoint().Longitude))
                        .replace("{2}", getNaviConAppName())
                        .replace("{3}", URLEncoder.encode(fragment.getPoint().Name, "UTF-8"))
                        .replace("{4}", (fragment.getPoint().Phones.length > 0) ? fragment.getPoint().Phones[0].Number : "")
                        .replace("{5}", Integer.toString(fragment.getPoint().ID));

                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                // FLAG_ACTIVITY_NO_HISTORY keeps the launched activity out of the back stack once
                // the user leaves it.
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                fragment.startActivity(intent);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        } else {
            trackEvent("button", "click", "navicon_not_installed_yet", 0L);
            // Google Play へのリンク
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=jp.co.denso.navicon.view"));
            fragment.startActivity(intent);
        }
    }

    /**
     * Stores the alarm in shared preferences so makeSetAppViewModelScript can report it to the
     * page later, then forwards it to the fragment. Example: minute 30 stores a stop time
     * 1,800,000 ms after now. setAlarm(0, 0), used for "timer/off", stores point ID 0, which
     * makeSetAppViewModelScript treats as no alarm.
     */
    protected void setAlarm(int pointId, int minute) {
        long now = System.currentTimeMillis();
        SharedPreferences.Editor editor = EVServiceBase.getInstance().getSharedPreferences().edit();

        editor.putInt("AlartPointId", pointId);
        editor.putString("AlartStartAt", Long.toString(now));
        editor.putString("AlartStopAt", Long.toString(now + minute * 60 * 1000));
        EVPoint point = fragment.getPoint();
        // With no current point an empty string is stored instead of JSON.
        if (point != null)
            editor.putString("AlartPoint", EVJson.toJson(point));
        else
            editor.putString("AlartPoint", "");

        // commit() writes the preferences synchronously, so the values are on disk before the
        // fragment is notified.
        editor.commit();

        fragment.setAlarm(pointId, minute);
    }

    // --------------------------------------------------------------------------

    static final String HasRouteMapScript = "app.goto_routemap();";


    public void showRouteMapAsync() {
        trackEvent("button", "click", "route_allmap", 0L);
        executeScript(HasRouteMapScript);
    }

    //----------------- JavaScript からの呼び出し -------------------------------

    @Override
    public void onCallFromJavaScript(Uri url) {
        String host = url.getHost();
        AlphaDebug.logValue("host", host);
        List<String> args = getSegments(url);
        int page_id;
        switch (host) {
            case "track":
                trackForWebView(args);
                break;
            case "show":
                // A foreground details activity runs the page's pending show callback at once;
                // otherwise the details activity is started, and its onResume later runs
                // showCallbackScript.
                if (getActivity() != null && getActivity().isForgeground()) {
                    executeScript(showCallbackScript());
                } else {
                    context.startActivity(new Intent(context, EVServiceBase.getInstance().getDetilsActivityClass()));
                }
                break;
            case "loaded":
                // The page's language version is passed as the first segment, or "false" when the
                // page has no langs table. A newer table is fetched only when the service reports
                // that version as expired. Any exception here, including a missing segment, is
                // logged and ignored.
                onReady();
                try {
                    if (args.get(0) != null
                            && !args.get(0).equals("")
                            && !args.get(0).equals("false")
                            && EVServiceBase.getInstance().isExpiredLangs(args.get(0))) {
                        EVServiceBase.getInstance().updateLangs();
                    }
                } catch (Exception e) {
                    AlphaDebug.log(Log.DEBUG, "EVsmart", e.toString());
                }
                break;
            case "nick":
                Log.d("evsupport","new nick " + url.toString());
                // Segments are id, salt and an optional name, for example "nick/12/345/Taro".
                int id = Integer.parseInt(args.get(0));
                int salt = Integer.parseInt(args.get(1));
                String nick = (args.size() >= 3) ? args.get(2) : null;
                EVNick sender = EVNick.load();
                // The stored ID is read before saving: an ID of 0 means no nickname was registered
                // yet, so push registration runs only on that first registration.
                boolean is_new_nick_registration = (sender.id == 0);
                EVNick.save(id, salt, nick);
                Log.d("evtag", "nick is_new_nick_registration " + is_new_nick_registration);
                if (is_new_nick_registration) {
                    registerMeWithAzureForPushNotification();
                }
                break;
            case "canback":
                setCanBack(args);
                break;
            case "ui":
                // The first segment is matched case-insensitively. "set" and "enable" requests are
                // remembered for onResumeOptionsMenu, and every request, including "busy" and
                // unknown names, is passed to the fragment.
                if (fragment != null && 1 <= args.size()) {
                    String name = args.get(0).toLowerCase();
                    switch (name) {
                        case "set":
                            last_ui_set_segments = args;
                            break;
                        case "enable":
                            last_ui_enable_segments = args;
                            break;
                        case "busy":
                            break;
                    }
                    fragment.onChromeUIRequest(args);
                }
                break;
            case "set-point":
                // Loads the point by ID through the fragment; when it arrives non-null, the
                // distance and user location shown on the page are refreshed.
                fragment.setPoint(Integer.parseInt(args.get(0)), new CallbackFunction<EVPoint>() {
                    @Override
                    public void run(EVPoint point) {
                        if (point != null)
                            executeUpdateCurrentDistanceScript(point);
                    }
                });
                break;
            case "go_to_detail":
                fragment.gotoDetailPage(Integer.parseInt(args.get(0)));
                break;
            case "agree":
                // Records the terms version the user agreed to; with no segment an empty string is
                // stored.
                EVServiceBase.getInstance().setAgreedVersion(
                    (args.size() > 0) ? args.get(0) : ""
                );
                break;
            case "calc_route":
                // Hands the route result segments to the receiver registered by the most recent
                // requestCalcRoute, if any.
                if (this.calRouteResultReciever != null) {
                    this.calRouteResultReciever.run(args);
                }
                break;
            case "gnavi":
                switch (args.get(0)) {
                    case "open-page":
                        // "open-page" opens the site page named by the second segment and needs at
                        // least two segments; "open-toppage" opens the site's top page.
                        if (2 <= args.size()) {
                            CallOpenWebBrowserIEvent(Uri.parse("http://r.gnavi.co.jp/" + args.get(1)));
                        }
                        break;
                    case "open-toppage":
                        CallOpenWebBrowserIEvent(Uri.parse("http://www.gnavi.co.jp"));
                        break;
                }
                break;
            case "browser":
                // Each segment is followed by "/", so segments ["a","b"] become "a/b/". Empty
                // segments were dropped by the path split, so consecutive slashes in the original
                // path are not reproduced.
                StringBuilder builder = new StringBuilder();
                for(String part : args){
                    builder.append(part);
                    builder.append("/");
                }
                CallOpenWebBrowserIEvent(Uri.parse(builder.toString()));
                break;
            case "mod":
                // "selected" opens the edit/delete menu and "delete" opens the delete
                // confirmation, both for the post ID in the second segment.
                switch (args.get(0)) {
                    case "selected":
                        callCommentSelectedUI(Integer.parseInt(args.get(1)));
                        break;
                    case "delete":
                        callDeleteUI(Integer.parseInt(args.get(1)));
                        break;
                }
                break;
            case "toast":
                callFinishedUI(args.get(0));
                break;
            case "acitionbar":
                // The host name is matched as spelled here, so the page must send "acitionbar".
                // "title" with no second segment sets an empty title.
                switch (args.get(0)) {
                    case "show":
                        fragment.showActionBarEvent();
                        break;
                    case "hide":
                        fragment.hideActionBarEvent();
                        break;
                    case "title":
                        setTitle((2 <= args.size()) ? args.get(1) : "");
                        break;
                }
                break;
            case "map":
                Intent intent = new Intent(context, getMapActivityType());
                // CLEAR_TOP with SINGLE_TOP reuses an existing map activity on the stack and drops
                // the activities above it, instead of stacking a new map.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                intent.putExtra("Latitude", Double.parseDouble(args.get(0)));
                intent.putExtra("Longitude", Double.parseDouble(args.get(1)));
                context.startActivity(intent);
                break;
            case "search":
                String[] param = url.getPath().split("/");
                // The first three segments are passed to the fragment together with the last known
                // location, which may be null.
                fragment.search(args.get(0), args.get(1), args.get(2), currentLocation);
                break;
            case "open_route_map":
                // Segments are page ID, start latitude and longitude, then end latitude and
                // longitude; the last known location is passed along as well.
                page_id = Integer.parseInt(args.get(0));
                EVLatLong here = new EVLatLong(
                        Double.parseDouble(args.get(1)),
                        Double.parseDouble(args.get(2))
                );
                EVLatLong there = new EVLatLong(
                        Double.parseDouble(args.get(3)),
                        Double.parseDouble(args.get(4))
                );
                fragment.onOpenRouteMap(page_id, here, there, currentLocation);
                break;
            case "pass_spot_ids_to_native":
                if (0 < args.size()) {
                    // Example: "3,7,9" with only point 7 passing the filter runs
                    // app.apply_route_filter('7,'), and no match runs
                    // app.apply_route_filter('nothing'). The points are fetched asynchronously, so
                    // the script runs in the callback; a null result is only logged using the
                    // API's last exception.
                    String[] spotIds = args.get(0).split(",");
                    List<Integer> pageIds = new ArrayList<Integer>();
                    for (int i = 0; i < spotIds.length; ++i) {
                        pageIds.add(Integer.parseInt(spotIds[i]));
                    }
                    EVPointApi.get(
                            pageIds,
                            new CallbackFunction<List<EVPoint>>() {
                                @Override
                                public void run(List<EVPoint> points) {
                                    if (points != null) {
                                        EVFilterBase.PreferenceValuesBase filter = EVFilterBase.PreferenceValuesBase.getInstance();

                                        List<EVPoint> matched = new ArrayList<>();
                                        for (EVPoint point : points) {
                                            if (filter.isMatch(point)) {
                                                matched.add(point);
                                            }
                                        }

                                        String script;
                                        if (matched.size() == 0) {
                                            script = "app.apply_route_filter('nothing');";
                                        } else {
                                            String idsWithComma = "";
                                            for (EVPoint point : matched) {
                                                idsWithComma += Integer.toString(point.ID) + ",";
                                            }

                                            script = "app.apply_route_filter('{pointIdsWithComma}');"
                                                    .replace("{pointIdsWithComma}", idsWithComma);
                                        }
                                        executeScript(script);
                                    } else {
                                        AlphaDebug.log(Log.DEBUG, "EVsmart", EVPointApi.getLastException().toString());
                                    }
                                }
                            }
                    );
                }
                break;
            case "timer":
                // The subcommand is matched case-insensitively: "on" takes point ID and minutes,
                // and "off" clears the alarm by storing point ID 0.
                switch (args.get(0).toLowerCase()) {
                    case "on":
                        setAlarm(Integer.parseInt(args.get(1)), Integer.parseInt(args.get(2)));
                        break;
                    case "off":
                        setAlarm(0, 0);
                        break;
                }
                break;
            case "debug":
                // Logs the page's debug argument, taken from the whole URI by the base class
                // helper.
                AlphaDebug.logValue("\uD83C\uDF10", EVWebViewBase.getArg(url));
                break;
        }
    }

    //--------------- GCM -------------------------------------------------

    /**
     * 登録済みのニックネームでプッシュ通知の登録を行う
     */
    private void registerMeWithAzureForPushNotification() {
        // The nick is reloaded from storage, and registration is skipped while no ID has been
        // assigned.
        EVNick sender = EVNick.load();
        Log.d("evtag", "registerMeWithAzureForPushNotification " + sender);
        if (sender.id != 0) {
            EVGcmServiceBase.register(context, sender.tagForAzure());
        }
    }

    protected void goToMapView() {
        // Same flags as the "map" command, but no coordinates are passed.
        Intent intent = new Intent(context, getMapActivityType());
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
    }

    //----------------------------------------------------


    CallbackFunction<Collection<String>> calRouteResultReciever = null;

    /**
     * JavaScript にルート計算を依頼する。結果は calc_route で reciever に渡される。
     */

    public void requestCalcRoute(double fromLatitude, double fromLongitude, double toLatitude, double toLongitude, String routeMapId, CallbackFunction<Collection<String>> reciever) {
        // The receiver is stored before the script runs so it is already in place when the page
        // answers with calc_route.
        this.calRouteResultReciever = reciever;
        executeScript("calcRouteFeedbackToNative(" + Double.toString(fromLatitude) + "," + Double.toString(fromLongitude) + "," + Double.toString(toLatitude) + "," + Double.toString(toLongitude) + "," + stringToJson(routeMapId) + ");");
    }

    /**
     * Distance in metres from the user to the current spot, or null when unknown, which
     * makeSetAppViewModelScript sends as app.set_distance(null). currentLocation is null until
     * setCurrentLocation provides one.
     */
    Long currentSpotDistance = null;
    EVLatLong currentLocation = null;

    /**
     * Produces a JavaScript string literal. Backslashes are doubled first so the backslashes added
     * by the later replacements are not doubled again. Example: a"b plus a newline becomes
     * "a\"b\n". Null becomes the bare literal null.
     */
    public String stringToJson(String s) {
        if (s == null) return "null";
        String escaped = s
                .replace("\\", "\\\\")
                .replace("\"", "\\\"")
                .replace("\n", "\\n")
                .replace("\r", "\\r")
                .replace("\t", "\\t");
        return "\"" + escaped + "\"";
    }

    public String syncNickScript() {
        // Sends the stored nickname ID, salt and display name, then the agreed terms version. The
        // init_agree call is guarded so pages without that function do not fail.
        EVNick nick = EVNick.load();
        String script = "";
        script += new Formatter()
                .format("app.init_nick(%d, %d, %s);",
                        nick.id,
                        nick.salt,
                        stringToJson(nick.nameOrDefault())
                )
                .toString();
        script += new Formatter()
                .format("app.init_agree && app.init_agree(%s);",
                        stringToJson(EVServiceBase.getInstance().getAgreedVersion())
                )
                .toString();
        return script;
    }

    public void onResume() {
        // Before the page has loaded nothing is sent, since onInitJavaScript already includes the
        // nick sync when it starts.
        if (isLoaded) executeScript(syncNickScript() + showCallbackScript());
    }

    public String showCallbackScript() {
        // Runs the page's pending show callback at most once, because it is set to null right
        // after it is called.
        return "app.show_callback && (app.show_callback(), (app.show_callback = null));";
    }

    private void setCurrentSpotDistance(Long value) {
        this.currentSpotDistance = value;
    }

    /**
     * Updates the cached location and the cached spot distance together; either may be null, which
     * later scripts report as cleared or unknown.
     */
    public void setCurrentLocation(EVLatLong value, Long distance) {
        this.currentLocation = value;
        setCurrentSpotDistance(distance);
    }

    /**
     * Approximates the ellipsoidal distance in metres between currentLocation and the point from
     * the prime vertical radius rn and the meridian radius rm at the mean latitude, and truncates
     * it to whole metres. Example: a latitude difference of 0.01 degrees near 35 degrees gives rm
     * of about 6,356,422 m times 0.0001745 rad, about 1109 m. currentLocation must not be null;
     * both callers check it first.
     */
    long straightLineDistance(EVPoint point) {
        double cosMeanLatitude, sin_2_theta, rn, rm;
        double meanLatitude = degToRad(
                currentLocation.Latitude + ((point.Latitude - currentLocation.Latitude) / 2));
        double deltaLatitude = degToRad(
                currentLocation.Latitude - point.Latitude);
        double deltaLongitude = degToRad(
                currentLocation.Longitude - point.Longitude);

        cosMeanLatitude = Math.cos(meanLatitude);
        sin_2_theta = Math.pow(Math.sin(meanLatitude), 2);
        // 赤道半径 6378137 m、離心率の自乗 0.00669438
        rn = 6378137 / Math.sqrt(1 - 0.00669438 * sin_2_theta);
        // 子午線曲率半径 6335439.327 m
        rm = 6335439.327 / Math.sqrt(Math.pow((1 - 0.00669438 * sin_2_theta), 3));

        return (long)Math.sqrt(
                Math.pow(rm * deltaLatitude, 2)
                        + Math.pow(rn * cosMeanLatitude * deltaLongitude, 2));
    }


    /**
     * Leaves the previous distance unchanged when no location is known.
     */
    void updateCurrentSpotDistance(EVPoint point) {
        if (currentLocation == null) {
            Log.d("evsmart", "--- EVWebApp.UpdateCurrentSpotDistance(point) --- CurrentLocation が null だったので return します");
            return;
        }
        currentSpotDistance = this.straightLineDistance(point);
        Log.d("evsmart", "--- EVWebApp.UpdateCurrentSpotDistance(point) --- CurrentSpotDistance (スポットの座標と現在地からの直線距離): " + this.currentSpotDistance);
    }

    public void setAppViewModel(String viewName) {
        setAppViewModel(viewName, null);
    }

    public void setAppViewModel(String viewName, String model) {
        setAppViewModel(viewName, model, null);
    }

    /**
     * The script is built once now and sent; the same factory stays in makeloadViewScript so a
     * reload of the page shows this view again. Exceptions while building, such as an option that
     * is not valid JSON, are printed and no script is sent.
     */
    public void setAppViewModel(String viewName, final String model, final String option) {
        Log.d("setAppViewModel","viewName " + viewName);
        final String finalViewName = viewName;
        makeloadViewScript = new CallbackFactory<String>() {
            @Override
            public String run() {
                return makeSetAppViewModelScript(finalViewName, model, option);
            }
        };

        try
        {
            String script = makeloadViewScript.run();
            executeScript(script);
        }catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Returns the last requested view's script rebuilt with current state, or an empty string when
     * no view was requested yet or building it throws.
     */
    protected String resumeScript(){
        try
        {
            if(makeloadViewScript!= null)
                return makeloadViewScript.run();
        }catch(Exception e)
        {
            e.printStackTrace();
        }

        return "";
    }

    protected String makeSetAppViewModelScript(String viewName) {
        return makeSetAppViewModelScript(viewName, null);
    }

    protected String makeSetAppViewModelScript(String viewName, String model) {
        return makeSetAppViewModelScript(viewName, model, null);
    }

    /**
     * Builds the full script for showing a view: debug flag, nick sync, the calling place, any
     * running alarm, distance, user location, and finally app.go. Example: view "detail" with no
     * model gives app.go("detail",{ }); option is sent only when model is non-null.
     */
    protected String makeSetAppViewModelScript(String viewName, String model, String option) {
        String script = "";
        script += "app.setDebug(" + Boolean.toString(EVServiceBase.getInstance().getIsDebugMode()) + ");";
        script += syncNickScript();

        // When the isInCallbackFromJS flag from the base class is false, the place comes from the
        // "calling_screen" field of the option JSON if that field is a primitive, and is "map"
        // otherwise.
        if (!isInCallbackFromJS) {
            String placeWord = null;
            if (option != null) {
                JsonObject jsonObject = (JsonObject)new JsonParser().parse(option);
                if (jsonObject.get("calling_screen").isJsonPrimitive()) {
                    placeWord = jsonObject.get("calling_screen").getAsString();
                }
            }
            if (placeWord == null) placeWord = "map";
            script += "app.setCurrentPlace(" + stringToJson(placeWord) + ");";
        }
        SharedPreferences pref = EVServiceBase.getInstance().getSharedPreferences();
        // A stored point ID of 0 means no alarm. The timer is sent only when a start time is
        // stored and the stop time is still in the future, so an expired alarm is not shown.
        int alarmPointID = pref.getInt("AlartPointId", 0);

        if (alarmPointID != 0) {
            long start = Long.parseLong(pref.getString("AlartStartAt", "0"));
            long stop = Long.parseLong(pref.getString("AlartStopAt", "0"));
            if (0 != start && System.currentTimeMillis() < stop) {
                script += "app.set_timer_info({0},{1},{2},{3});"
                    .replace("{0}", Integer.toString(alarmPointID))
                    .replace("{1}", Long.toString(toJavaScriptDateTicks(start)))
                    .replace("{2}", Long.toString(toJavaScriptDateTicks(stop)))
                    .replace("{3}", Long.toString(toJavaScriptDateTicks(System.currentTimeMillis())));
            }
        }
        script += "app.set_distance({0});".replace("{0}", (currentSpotDistance == null) ? "null" : currentSpotDistance.toString());
        script += makeSetCurrentLocationScript();
        script += "app.go(" + stringToJson(viewName);
        if (model == null) {
            script += ",{ }";
        } else {
            script += ("," + model);
            if (option != null)
                script += ("," + option);
        }
        script += ");";
        return script;
    }

    /**
     * Returns its input unchanged: JavaScript Date values already use milliseconds since the
     * epoch, as System.currentTimeMillis does.
     */
    public static long toJavaScriptDateTicks(long timeInMilliSecond) { return timeInMilliSecond; }

    protected String makeSetCurrentLocationScript(){
        if(currentLocation == null)
        {
            // Both branches check that the page function exists before calling it.
            return "app.clear_user_location && app.clear_user_location();";
        }
        else
        {
            return "app.set_user_location && app.set_user_location({0},{1});"
                    .replace("{0}",Double.toString(currentLocation.Latitude))
                    .replace("{1}", Double.toString(currentLocation.Longitude));
        }
    }

    /**
     * Replays the remembered "set" request before the "enable" one, as the page sent them, so the
     * rebuilt menu ends in the page's last state.
     */
    public void onResumeOptionsMenu() {
        if(last_ui_set_segments != null)
            fragment.onChromeUIRequest(last_ui_set_segments);
        if(last_ui_enable_segments != null)
            fragment.onChromeUIRequest(last_ui_enable_segments);
    }

    /**
     * Calls passing a primitive such as 0L resolve to this overload rather than the abstract Long
     * one.
     */
    protected void trackEvent(String category, String action, String name, long value) {
        AlphaTracker.trackEvent(category, action, name, value);
    }

    protected abstract void trackEvent(String category, String action, String name, Long value);

    protected void trackForWebView(List<String> args) {
        AlphaTracker.trackForWebView(args);
    }

    /**
     * Pushes the current location and the straight-line distance to the given point. Without a
     * location, both are cleared on the page. String.format with Locale.US keeps a dot as the
     * decimal separator whatever the device locale, and %f writes six decimal places.
     */
    public void executeUpdateCurrentDistanceScript(EVPoint currentPoint) {
        StringBuilder builder = new StringBuilder();

        if (currentLocation != null) {
            builder.append(String.format(Locale.US, "app.set_user_location && app.set_user_location(%f, %f);", currentLocation.Latitude, currentLocation.Longitude));

            if (currentPoint != null) {
                currentSpotDistance = straightLineDistance(currentPoint);
                builder.append(String.format("app.set_distance(%d)", (int)currentSpotDistance.longValue()));
            } else {
                builder.append("app.set_distance(null);");
            }
        } else {
            builder.append("app.clear_user_location && app.clear_user_location();");
            builder.append("app.set_distance(null);");
        }
        executeScript(builder.toString());
    }

    public List<String> getSegments(Uri uri) {
        // The path begins with "/", so the first split element is empty and is skipped. Example:
        // "/12/345/Taro" gives ["12","345","Taro"]. String.split drops trailing empty strings, so
        // a trailing slash adds no empty segment.
        String[] separated = uri.getPath().split("/");
        ArrayList<String> list = new ArrayList<>();
        for (int i = 1; i < separated.length; i++) {
            list.add(separated[i]);
        }
        return list;
    }

    /**
     * Example: 180 degrees gives π.
     */
    static double degToRad(double deg) {
        return deg / 180.0 * Math.PI;
    }

    /**
     * Serves bundled scripts from the app's assets in place of requests to the server. Each
     * overload acts only on the API levels where the WebView calls it, so a request is never
     * handled twice.
     */
    protected class EVWebViewClientBase extends AlphaWebView.AlphaWebViewClient {
        public EVWebViewClientBase(AlphaWebView view) {
            super(view);
        }
        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                return getAppResourceResponse(request.getUrl().toString());
            }
            return null;
        }
        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                return getAppResourceResponse(url);
            }
            return null;
        }
        private WebResourceResponse getAppResourceResponse(String url) {
            // The query string is removed first, so "script.js?v=2" matches the same resource as
            // "script.js".
            url = url.split("\\?")[0];
            for (String resource_name : EVResourceBase.appJavaScriptList.keySet()) {
                // A request matches only when it equals the server address followed by a resource
                // name exactly. An empty mapped value means the asset file has the same name as
                // the resource.
                if ( (EVServiceBase.getInstance().getServer() + resource_name).compareTo(url) == 0 ) {
                    String asset_name;
                    if (EVResourceBase.appJavaScriptList.get(resource_name).compareTo("")  != 0 ) asset_name = EVResourceBase.appJavaScriptList.get(resource_name);
                    else asset_name = resource_name;
                    AlphaDebug.log(Log.DEBUG, "load asset script: " + asset_name);
                    AssetManager assetManager = EVWebViewBase.this.context.getAssets();
                    try {
                        // The opened asset stream becomes the response body. If opening fails,
                        // null is returned and the WebView falls back to loading the resource
                        // normally.
                        return new WebResourceResponse("text/javascript", "UTF-8", assetManager.open(asset_name));
                    } catch (IOException e) {
                        e.printStackTrace();
                        return null;
                    }
                }
            }
            return null;
        }
    }

}
