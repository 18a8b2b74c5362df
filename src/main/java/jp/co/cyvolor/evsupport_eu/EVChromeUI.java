package jp.co.cyvolor.evsupport_eu;

import android.content.Intent;
import android.util.Log;
import android.view.MenuItem;

import java.util.ArrayList;

import jp.evvitor.android.AlphaDebug;
import jp.evvitor.evsmart.EVProtoDetailsFragmentBase;
import jp.evvitor.evsmart.model.EVServiceBase;
import jp.co.cyvolor.evsupport_eu.models.EVFilter;
import jp.co.cyvolor.evsupport_eu.models.EVService;

/**
 * Builds the detail screen's toolbar items and handles their selection. Most items carry an
 * android drawable id, and onChromeUISelected matches that id with item.getItemId(). Clicks either
 * open another screen, start a map or camera action on the parent fragment, or send an action into
 * the page through the web view.
 */
public class EVChromeUI {
    public static String L(String key) {
        return EVServiceBase.getInstance().getMergedLang().get(key);
    }

    /**
     * The items carry a key string, an id, a localized label and an icon. Some items also pass a
     * trailing 2. The share item is built by EVFirstDetailsFragment and also receives the
     * fragment.
     */
    public static ArrayList<EVProtoDetailsFragmentBase.ChromeUI> makeChromeUIList(EVProtoDetailsFragmentBase context) {
        ArrayList<EVProtoDetailsFragmentBase.ChromeUI> list = new ArrayList<>();

        list.add(new EVProtoDetailsFragmentBase.ChromeUI("camera", android.R.drawable.ic_menu_camera, "", android.R.drawable.ic_menu_camera));

        list.add(new EVProtoDetailsFragmentBase.ChromeUI("send", android.R.drawable.ic_menu_send, L("Submit"), 0, 2));

        list.add(new EVProtoDetailsFragmentBase.ChromeUI("navi", android.R.drawable.ic_dialog_map, L("Google Maps"), R.drawable.icon_map_android_output_silhouette, 2));
        list.add(new EVFirstDetailsFragment.EVShareChromeUI("share", android.R.drawable.ic_menu_share, "", 0, 2, context));

        // The icon is chosen once, when the list is built: filtered when a filter is active, plain
        // otherwise.
        EVProtoDetailsFragmentBase.ChromeUI filter_button = new EVProtoDetailsFragmentBase.ChromeUI("filter", android.R.drawable.checkbox_on_background, "", EVFilter.PreferenceValues.getInstance().isFilteredValue()? R.drawable.filtered: R.drawable.filter, 2);
        list.add(filter_button);

        list.add(new EVProtoDetailsFragmentBase.ChromeUI("map", android.R.drawable.ic_menu_mapmode, L("Map"), 0, 2));

        // This item uses the menu id R.id.action_refresh instead of a drawable, and the refresh
        // case matches on it.
        list.add(new EVProtoDetailsFragmentBase.ChromeUI("reload", R.id.action_refresh, "", R.drawable.ic_menu_refresh, 2));

        list.add(new EVProtoDetailsFragmentBase.ChromeUI("edit", android.R.drawable.ic_menu_edit, L("Edit"), 0, 2));
        list.add(new EVProtoDetailsFragmentBase.ChromeUI("save", android.R.drawable.ic_menu_save, L("Done"), 0, 2));

        list.add(new EVProtoDetailsFragmentBase.ChromeUI("logo_here", R.drawable.ic_app_here_2x, L("HERE WeGO"), R.drawable.ic_app_here_2x, 2));

        return list;
    }

    /**
     * Returns true when the id matches one of the cases. Any other id, including the share item's
     * ic_menu_share, returns false.
     */
    public static boolean onChromeUISelected(EVProtoDetailsFragmentBase parent, EVWebView webView, MenuItem item) {
        final String logger_key = "evsmart";
        boolean result = false;
        AlphaDebug.log(Log.DEBUG);
        switch (item.getItemId()) {
            case android.R.drawable.checkbox_on_background:
                // Request code 3 is what the parent's onActivityResult receives for this filter
                // launch.
                parent.startActivityForResult(new Intent(parent.getActivity(), EVFilterActivity.class), 3);
                result = true;
                break;
            case android.R.drawable.ic_dialog_map:
                parent.openInGoogleMaps();
                result = true;
                break;

            case R.id.action_refresh:
            EVTracker.trackEvent("button", "click", "refresh", 0L);
            // Logged-out users without a stored euroMmcLoginArgument reload the login page.
            // Everyone else reloads the agreement page, titled with the application name.
            if (EVService.isLoggedIn() == false) {
                if (EVService.euroMmcLoginArgument == null) {
                    webView.reloadMmcLogin(L("ApplicationName"));
                } else {
                    webView.reloadAgreement(L("ApplicationName"));
                }
            } else {
                webView.reloadAgreement(L("ApplicationName"));
            }
            result = true;
            break;
            case android.R.drawable.ic_menu_camera:

                Log.d(logger_key, "カメラアイコンがタップされました。");
                parent.startCameraActivity();
                result = true;
                break;
            case android.R.drawable.ic_menu_send:
                // send uses the webView argument, while edit and save below go through the
                // parent's own web view.
                webView.raiseChromeUIActionAsync("send");
                result = true;
                break;
            case android.R.drawable.ic_menu_edit:
                parent.getWebView().raiseChromeUIActionAsync("edit");
                result = true;
                break;
            case android.R.drawable.ic_menu_save:
                parent.getWebView().raiseChromeUIActionAsync("save");
                result = true;
                break;
            case android.R.drawable.ic_menu_mapmode:
                webView.showRouteMapAsync();
                result = true;
                break;
            case R.drawable.ic_app_here_2x:
                webView.openHereApp();
                result = true;
                break;
            default:
                result = false;
        }
        return result;
    }
}
