/*
 * Bridges native code and the app's web pages in both directions. Pages call native code through
 * URIs whose host selects an action, and native code drives pages by building JavaScript strings
 * that it runs or reloads. Login values taken from the mmclogin callback are kept in the static
 * EVService.euroMmcLoginArgument and later written back into the agreement page, each escaped to
 * stay inside a quoted JS literal. The class also tracks mail links on the details page, opens an
 * external app for the fragment's current point, and forwards events to EVTracker.
 */
package jp.co.cyvolor.evsupport_eu;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.webkit.WebView;

import java.util.List;

import jp.evvitor.android.AlphaDebug;
import jp.evvitor.evsmart.EVWebViewBase;
import jp.evvitor.evsmart.model.EVNick;
import jp.evvitor.evsmart.model.EVServiceBase;
import jp.co.cyvolor.evsupport_eu.models.EVService;

public class EVWebView extends EVWebViewBase {
    public EVWebView(Context context) { super(context); }
    @Override
    public Class getMapActivityType() { return EVFirstMapsActivity.class; }
    @Override
    public String syncNickScript() {
        String userId = EVService.loadMmcLoginArgument().user_id;
        return super.syncNickScript();
    }
    @Override
    public void onCallFromJavaScript(Uri uri) {
        String host = uri.getHost();
        AlphaDebug.logValue("host", host);
        List<String> pathSegments = uri.getPathSegments();
        // The host is null for a URI without an authority, and switching on a null String throws a
        // NullPointerException.
        switch (host) {
            case "mmclogin":
                // Expected shape is mmclogin/1/<vin>/<cat>/<year>; e.g. segments
                // ["1","V","C","2018"] store a new argument. Fewer than four segments, a first
                // segment other than "1", or any empty value leave the previous argument in place.
                if (pathSegments.size() > 0 && pathSegments.get(0).equals("1")) {
                    if (pathSegments.size() >= 4 ) {
                        String vin = pathSegments.get(1);
                        String cat = pathSegments.get(2);
                        String year = pathSegments.get(3);
                        if (vin != null && !vin.isEmpty() && cat != null && !cat.isEmpty() && year != null && !year.isEmpty()) {
                            EVService.euroMmcLoginArgument = new EVService.EuroMmcLoginArgument(vin, cat, year);
                        }
                    }
                }
                break;
            case "mmcloginquestion":
                // Only a first segment of "1" moves to the map; any other answer, or no segments,
                // does nothing.
                if (pathSegments.size() > 0) {
                    if (pathSegments.get(0).equals("1")) goToMapView();
                }
                break;
            case "agree":
                // The base class handles the agreement first. A nick id of 0 is then taken as a
                // first run, and in that case, or when the URI has no path segments, the current
                // screen is left as it is.
                super.onCallFromJavaScript(uri);
                Boolean isFirst = (EVNick.load().id == 0);
                Log.d("evsupport", "should display help " + isFirst);
                if (isFirst || pathSegments.size() <= 0)
                    break;
                // Otherwise the existing map activity is brought to the front and the activities
                // above it are cleared, instead of a new instance being created.
                Intent intent = new Intent(context, EVFirstMapsActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                context.startActivity(intent);
                break;
            case "disagree":
                // Declining clears the back history and resets the agreed version to empty, then
                // shows a message whose OK button only closes the dialog.
                webView.clearHistory();
                EVServiceBase.getInstance().setAgreedVersion("");
                new AlertDialog.Builder(getActivity())
                        .setMessage(L("DisagreeDialogMessage"))
                        .setPositiveButton(L("eula_OK"), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) { }
                        })
                        .create().show();
                break;
            default:
                super.onCallFromJavaScript(uri);
                break;
        }
    }
    @Override
    protected String makeSetAppViewModelScript(String screen, String item, String restoreScript) {
        return super.makeSetAppViewModelScript(screen, item, restoreScript);
    }
    protected String makeShowLoginScript(String restoreScript) {
        // restoreScript goes unescaped into a single-quoted JS literal after "title/", so callers
        // must pass text with no quotes or backslashes.
        return makeSetAppViewModelScript("mmclogin") + "app.notifyToApp('acitionbar', 'title/" + restoreScript + "');";
    }
    protected String makeShowAgreementScript(String restoreScript) {
        // With no stored login argument, only the agreement view model script is returned.
        String mmcLoginScript = "";
        EVService.EuroMmcLoginArgument arg = EVService.euroMmcLoginArgument;
        if (arg != null) {
            mmcLoginScript = "app.restore_mmc_login_info('" + escapeJsString(arg.vin) + "','" + escapeJsString(arg.modelCode) + "','" + escapeJsString(arg.modelYear) + "');";
        }
        // Login info is restored after the agreement view model is set
        return makeSetAppViewModelScript("agreement") + mmcLoginScript;
    }
    private static String escapeJsString(Object value) {
        String s = String.valueOf(value);
        StringBuilder sb = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '\\': sb.append("\\\\"); break;
                case '\'': sb.append("\\'"); break;
                case '"': sb.append("\\\""); break;
                default:
                    if (c < 0x20 || c == '<' || c == '>' || c == '&' || c == '\u2028' || c == '\u2029' || c == 0x7f)
                        sb.append(String.format("\\u%04x", (int) c));
                    else
                        sb.append(c);
                    break;
            }
        }
        return sb.toString();
    }
    @Override
    public boolean shouldOverrideUrlLoading(WebView webView, String url) {
        // Only navigation from a page whose URL ends in "details" is checked, and there a mailto:
        // link records a detail/mail screen view. The base class always decides how the URL is
        // loaded.
        if (webView.getUrl() != null && webView.getUrl().endsWith("details")) {
            if (url.startsWith("mailto:"))
                EVTracker.trackScreen("detail/mail");
        }
        return super.shouldOverrideUrlLoading(webView, url);
    }
    public void showMmcLogin(String restoreScript) {
        // The show methods run the script in the current page; the reload methods hand the same
        // script to the base class's reload instead.
        executeScript(makeShowLoginScript(restoreScript));
    }
    public void reloadMmcLogin(String restoreScript) {
        reload(makeShowLoginScript(restoreScript));
    }
    public void showAgreement(String restoreScript) {
        executeScript(makeShowAgreementScript(restoreScript));
    }
    public void reloadAgreement(String restoreScript) {
        reload(makeShowAgreementScript(restoreScript));
    }
    public void openHereApp() {
        // The tap is tracked before the intent is resolved, so it is counted even when no app can
        // handle the URI.
        trackEvent("button", "click", "here_we_go", 0l);
        Intent intent = new Intent(Intent.ACTION_VIEW, EVService.getHereShareLocationUri(fragment.getPoint()));
        try {
            PackageManager pm = fragment.getActivity().getPackageManager();
            // The activity starts only when some app resolves the intent, and otherwise nothing
            // happens; any exception is logged and then dropped.
            if (intent.resolveActivity(pm) != null) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                fragment.startActivity(intent);
                // Passing 0 for both animations turns off the transition.
                fragment.getActivity().overridePendingTransition(0, 0);
            }
        } catch (Exception e) {
            Log.d("evtag", e.getMessage());
            e.printStackTrace();
        }
    }
    @Override
    protected void trackEvent(String category, String action, String label, Long value) {
        EVTracker.trackEvent(category, action, label, value);
    }
    @Override
    public String getNaviConAppName() {
        return "";
    }
    @Override
    public String getNaviConCallbackUrlFormat() {
        return "";
    }
}
