/*
 * Supplies this app's resources to the shared base: it maps string keys to generated resource ids,
 * picks map pin drawables by number, and names the notification icon and the application title.
 * Instances come from boot or getInstanceOrMake, and both construct only when the base class's
 * checks allow. Lookups go by key through getResourceId, so a new resource that must be reachable
 * by key needs its own case there.
 */
package jp.co.cyvolor.evsupport_eu.models;

import com.google.android.gms.maps.model.BitmapDescriptor;

import jp.evvitor.android.AlphaDebug;
import jp.evvitor.evsmart.model.EVPoint;
import jp.evvitor.evsmart.model.EVResourceBase;
import jp.evvitor.evsmart.model.EVServiceBase;
import jp.evvitor.util.CallbackFactory;
import jp.co.cyvolor.evsupport_eu.R;

public class EVResource extends EVResourceBase {
    /**
     * Constructs only while isInitialized() reports false; this method does not keep the new
     * object.
     */
    static public void boot() {
        if (!isInitialized()) {
            new EVResource();
        }
    }

    static public EVResourceBase getInstanceOrMake() throws Exception {
        // The base class decides whether to call the factory; the factory builds this subclass
        // rather than the base, and any exception from its run propagates to the caller.
        return EVResourceBase.getInstanceOrMake(new CallbackFactory<EVResourceBase>() {
            @Override
            public EVResourceBase run() throws Exception {
                return new EVResource();
            }
        });
    }

    public String getApplicationName() {
        // The title comes from the service's merged language table, so it follows whatever
        // language that service has loaded.
        return EVServiceBase.getInstance().getMergedLang().get("ApplicationName");
    }

    @Override
    public int getResourceId(String word) {
        // Keys fall into layouts, view ids, drawables, a raw file and menu items. Key and id names
        // do not always match: "Id.info_manku_distance_area" gives R.id.manku_distance_area,
        // "menu.maps.about_app" gives R.id.menu_about_app, and
        // "Layout.NotificationWebViewActivity.WebView" gives a view id, not a layout. Java rejects
        // duplicate case labels at compile time, and a switch on a null String throws
        // NullPointerException.
        switch (word) {
        case "Layout.FilterActivity":
            return R.layout.activity_filter;

        case "Layout.SearchActivity":
            return R.layout.activity_search;

        case "Layout.FilterFragment":
            return R.layout.fragment_filter;

        case "Layout.SearchFragment":
            return R.layout.fragment_search;

        case "Layout.InfoWindow":
            return R.layout.window_info;

        case "Id.search_text":
            return R.id.search_text;

        case "Id.info_manku_distance_area":
            return R.id.manku_distance_area;
        case "Id.info_manku_icon_quick":
            return R.id.info_manku_icon_quick;
        case "Id.info_manku_text_quick":
            return R.id.info_manku_text_quick;
        case "Id.info_manku_icon_normal":
            return R.id.info_manku_icon_normal;
        case "Id.info_manku_text_normal":
            return R.id.info_manku_text_normal;
        case "Id.info_distance_text":
            return R.id.info_distance_text;
        case "Id.info_title":
            return R.id.info_title;
        case "Id.info_subtitle":
            return R.id.info_subtitle;
        case "Id.info_text_area":
            return R.id.info_text_area;

        case "AppIcon":
            return R.drawable.icon;

        case "PinPlaceholderIcon":
            // Same drawable that getIcon picks for pin image number 0.
            return R.drawable.pin0;
        case "PinStartIcon":
            return R.drawable.pin_start;
        case "PinEndIcon":
            return R.drawable.pin_end;

        case "langs.json":
            return R.raw.langs;


        case "Layout.NotificationWebViewActivity":
            return R.layout.activity_notification_web_view;
        case "Layout.NotificationWebViewActivity.WebView":
            return R.id.webView;
        case "menu.maps.search":
            return R.id.action_search;
        case "menu.maps.mylist":
            return R.id.action_mylist;
        case "menu.maps.filter":
            return R.id.action_filter;
        case "menu.maps.help_page":
            return R.id.help_page;
        case "menu.maps.register":
            return R.id.register;

        case "menu.maps.register2":
            return R.id.register2;

        case "menu.maps.feedback":
            return R.id.feedback;

        case "menu.maps.privacy_policy":
            return R.id.privacy_policy;

        case "menu.maps.select_language":
            return R.id.select_language;
        case "menu.maps.about_app":
            return R.id.menu_about_app;
        case "Layout.window_info_detail_area":
            return R.layout.window_info_detail_area;
        case "Id.detail_info_area.manku_status":
            return R.id.detail_info_manku_status;
        case "Id.detail_info_area.plug_icon":
            return R.id.detail_info_plug_icon;
        case "Id.filter_section.master_switch":
            return R.id.section_master_switch;
        case "Id.filter_section.only":
            return R.id.section_only;
        case "Id.filter_section.quick_charger_power":
            return R.id.section_quick_charger_power;
        case "Id.filter_section.register_my_car":
            return R.id.section_register_my_car;
        // Unknown keys are logged and fall through to return 0, which Android never assigns to a
        // generated resource, so callers can treat 0 as not found. Example:
        // "Layout.SearchActivity" gives R.layout.activity_search, while "Layout.Search" is logged
        // and gives 0.
        default:
            AlphaDebug.logValue(word);
            break;
        }
        return 0;
    }

    @Override
    public BitmapDescriptor getIcon(EVPoint point) {
        // Builds the drawable name from the point's number and resolves it at run time, e.g. 3
        // gives "pin3". getIdentifier returns 0 when no drawable of that name exists in this
        // package, and that 0 is passed on to getBitmapDescriptor unchanged.
        return getBitmapDescriptor(getResources().getIdentifier("pin" + Integer.toString(point.getPinImageNumber()), "drawable", getPackageName()));
    }

    @Override
    public int getNotificationSmallIcon() {
        return R.drawable.icon_silhouette;
    }
}
