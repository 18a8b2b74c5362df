/*
 * Shows a notification list page from the app server in the WebView that the base class sets up.
 * onCreate takes an optional "url" extra and removes it from the intent. It loads that URL only if
 * it is an http or https address on an accepted host. Otherwise it builds a default list URL that
 * carries the saved user id and the language setting. The refresh menu item reloads whatever page
 * is currently shown.
 */
package jp.evvitor.evsmart;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import jp.evvitor.android.AlphaDebug;
import jp.evvitor.evsmart.model.EVNick;
import jp.evvitor.evsmart.model.EVServiceBase;
import jp.co.cyvolor.evsupport_eu.R;
import jp.co.cyvolor.evsupport_eu.models.EVService;

public class EVNotificationWebViewActivity extends EVNotificationWebViewActivityBase {
    /**
     * Built once, when the class is first loaded, from the server value EVServiceBase holds at
     * that moment.
     */
    private final static String appUrlDefault = EVServiceBase.getInstance().getServer() + "/app/mmc/infolist";
    private String appUrl = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AlphaDebug.log(4, "LifeCycle : EVNotificationWebViewActivity.onCreate()");
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if(intent.hasExtra("url")){
            Bundle bundle = intent.getExtras();
            appUrl = bundle.getString("url");
            intent.removeExtra("url");
        }

        // For example, a null, empty or foreign-host extra falls back to the default list URL
        // instead.
        if(appUrl == null || appUrl.isEmpty() || !isAppServerUrl(appUrl))appUrl = getUrlWithNickID();
        this.mWebView.loadUrl(appUrl);
    }

    // Initialize the contents of the Activity's standard options menu.
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_notification_web_view, menu);
        return true;
    }

    // This hook is called whenever an item in your options menu is selected.
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if(id == R.id.action_refresh){
            // Reload repeats the current page, which may differ from appUrl after navigation
            // inside the page.
            EVNotificationWebViewActivity.this.mWebView.reload();
        }
        // Returns true for every item, so any selection counts as handled.
        return true;
    }

    private boolean isAppServerUrl(String url){
        Uri uri = Uri.parse(url);
        String scheme = uri.getScheme();
        String host = uri.getHost();
        if(scheme == null || host == null) return false;
        if(!scheme.equalsIgnoreCase("http") && !scheme.equalsIgnoreCase("https")) return false;
        // The host must match one of the two accepted hosts exactly, with case counted; a
        // different port does not matter, because only the host is compared.
        return host.equals(EVServiceBase.getInstance().getServerHost()) || host.equals("192.168.168.114");
    }

    private String getUrlWithNickID(){
        EVNick nickNamePreference = EVNick.load();
        String ret = appUrlDefault;
        // With id 0, the result is ".../app/mmc/infolist?lang=xx"; with id 42, it is
        // "...?mmc_user_id=42&lang=xx". Either way, the separator leaves the query ready for the
        // lang pair.
        ret += (  nickNamePreference.id == 0 ? "?" : "?mmc_user_id=" + String.valueOf( nickNamePreference.id ) + "&" );
        ret += "lang=" + EVService.getInstance().getLangConfig();
        return ret;
    }

}
