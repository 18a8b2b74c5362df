/*
 * Loads notification pages into the base class's WebView. A "url" extra on the app server is
 * loaded; any other URL goes to an external viewer and the activity finishes; without one, the
 * list page is loaded with the user id and language. When the user is logged in, requests carry an
 * extra user header.
 */
package jp.co.cyvolor.evsupport_eu;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import jp.evvitor.android.AlphaDebug;
import jp.evvitor.evsmart.EVNotificationWebViewActivityBase;
import jp.evvitor.evsmart.model.EVNick;
import jp.evvitor.evsmart.model.EVServiceBase;
import jp.co.cyvolor.evsupport_eu.models.EVService;

public class EVNotificationWebViewActivity extends EVNotificationWebViewActivityBase {
    /**
     * Computed once, when the class is first loaded, so later changes to the list URI are not
     * picked up.
     */
    private static final String appUrlDefault = EVService.getInfolistUriString();
    private String appUrl = "";
    private MenuItem actionReadAllButton = null;
    private List<MenuItem> menuItems;


    //******************************************************************************************************************
    //******************************************************************************************************************
    //
    //  オーバライド
    //
    //******************************************************************************************************************
    //******************************************************************************************************************
    @Override
    protected void onCreate( Bundle savedInstanceState) {

        AlphaDebug.log(Log.INFO, "LifeCycle : EVNotificationWebViewActivity.onCreate()");

        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        if (intent.hasExtra("url")) {
            String extraUrl = intent.getExtras().getString("url");
            // The extra is removed once read, so later reads of getIntent find no url.
            intent.removeExtra("url");
            if (extraUrl != null && !extraUrl.isEmpty()) {
                if (isServerUrl(extraUrl)) {
                    appUrl = extraUrl;
                } else {
                    try {
                        // A missing handler is only logged; the activity finishes in both cases,
                        // and onCreate stops here.
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(extraUrl)));
                    } catch (ActivityNotFoundException e) {
                        Log.w("evtag", "No activity to view url", e);
                    }
                    finish();
                    return;
                }
            }
        }

        //appUrl に url が設定されていない場合は、一覧画面を表示
        if (appUrl.isEmpty()) {
            // A missing or empty url, or one rejected above, falls back to the list page.
            appUrl = getUrlWithNickID();
        }



        Log.d("evtag", appUrl);
        mWebView.loadUrl(appUrl, makeHttpHeader());
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_notification_web_view, menu);




        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_refresh) {
            mWebView.reload();
        }

        // Every item is reported as handled, including items other than refresh.
        return true;
    }



    @Override
    public void trackForWebView(String[] exp) {
        ArrayList<String> array = new ArrayList<>();
        for(int i = 3; i <= exp.length - 1; i++) {
            array.add(exp[i]);
        }
        EVTracker.trackForWebView(array);
    }


    //******************************************************************************************************************
    //******************************************************************************************************************
    //
    //  通知情報用WEBを表示
    //
    //******************************************************************************************************************
    //******************************************************************************************************************
    private boolean isServerUrl(String url) {
        EVServiceBase base = EVServiceBase.getInstance();
        Uri uri = Uri.parse(url);
        String scheme = uri.getScheme();
        String host = uri.getHost();
        // True only for an http or https URL whose host equals the server host, ignoring case. A
        // null base, scheme or host gives false, so a URL such as mailto: is opened externally.
        return base != null && host != null && scheme != null
                && ("https".equalsIgnoreCase(scheme) || "http".equalsIgnoreCase(scheme))
                && host.equalsIgnoreCase(base.getServerHost());
    }

    private String getUrlWithNickID() {
        EVNick nick = EVNick.load();
        // With nick id 12 and language "en", this appends "?mmc_user_id=12&lang=en"; with id 0 it
        // appends "?lang=en". This assumes the default URI has no query of its own.
        return appUrlDefault
                + ((nick.id != 0) ? ("?mmc_user_id="+nick.id+"&") : "?")
                + "lang=" + EVService.getInstance().getLangConfig();
    }


    /**
     * HTTPヘッダの作成
     */
    @Override
    protected Map<String, String> makeHttpHeader() {
        // The base class's headers are kept; x-mmcuser is added only for logged-in users.
        Map<String, String> param = super.makeHttpHeader();
        if (EVService.isLoggedIn()) {
            int mmcuser = EVNick.load().id;
            param.put("x-mmcuser", String.valueOf(mmcuser));
        }
        return param;
    }

}
