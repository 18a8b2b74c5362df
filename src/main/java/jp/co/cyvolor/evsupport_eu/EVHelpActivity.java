/*
 * Shows the help page in a full-screen WebView and closes it when the page navigates to an
 * evsmart: URL that has a get-start segment. On that navigation it records a tracking event and
 * sets the help-shown flag. onCreate restarts from the map activity if services are not
 * initialised, and shows no content when offline. With no nick id, the back key sends the user to
 * the home screen instead.
 */
package jp.co.cyvolor.evsupport_eu;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import jp.evvitor.android.AlphaDebug;
import jp.evvitor.evsmart.model.EVNick;
import jp.evvitor.evsmart.model.EVServiceBase;
import jp.co.cyvolor.evsupport_eu.models.EVService;

public class EVHelpActivity extends FragmentActivity {

    /**
     * Returns the localised text for value from EVServiceBase's merged language table.
     */
    public String L( String value ) {
        EVServiceBase base = EVServiceBase.getInstance();
        return base.getMergedLang().get(value);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without EVServiceBase the map activity is restarted so services boot again; this screen
        // returns without setting content.
        if( EVServiceBase.getInstance() == null ) {
            EVFirstMapsActivity.reboot(this);
            return;
        }

        // When offline, only a toast is shown; the activity stays open with no content view.
        if (!EVServiceBase.getInstance().isNetworkConnection()) {
            EVServiceBase.showToastNoNetworkConnection();
            return;
        }

        // 表示
        WebView webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        // LOAD_NO_CACHE fetches the help page from the network on every load.
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.setWebViewClient(new EVHelpWebViewClient(this));
        webView.loadUrl(EVService.getInstance().getHelpUrl(2407).toString());
        setContentView(webView);
    }

    @Override
    protected void onResume() {
        super.onResume();

        EVTracker.trackScreen("help");

    }


    //
    //***********************************************************************************************
    //
    //  WEB View
    //
    //***********************************************************************************************
    protected class EVHelpWebViewClient extends WebViewClient {
        private Context context;
        EVHelpActivity mActivity;


        public EVHelpWebViewClient(EVHelpActivity activity) {
            mActivity = activity;
            context = activity.getApplicationContext();
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
        }


        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            AlphaDebug.log(Log.DEBUG, "EVHelpWebViewClient LoadURL: " + url);
            if (url.startsWith("evsmart:")) {
                String[] d = url.split("/");
                for (int i = 0; i < d.length; i++) {
                    if (d[i].equals("get-start")) {
                        // トラッキング
                        if (i + 1 < d.length) {
                            EVTracker.trackEvent("button", "click", "get-start-" + d[i+1], 0L);

                        }

                        // The help-shown flag is written only if it is not already set.
                        if (!EVServiceBase.getInstance().getHelpWasDisplayedAfterInitialLaunch()) {
                            EVServiceBase.getInstance().setHelpWasDisplayedAfterInitialLaunch(true);
                        }
                        // Returning true after finish stops the WebView from trying to load the
                        // evsmart: URL.
                        finish();
                        return true;
                    }
                }
            }

            return super.shouldOverrideUrlLoading(view, url);
        }
    }



    //***********************************************************************************************
    //
    //  ホームキーに対する対処
    //
    //***********************************************************************************************
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // バックボタン処理の設定
        if (keyCode == KeyEvent.KEYCODE_BACK && EVNick.load().id == 0) {
            // With no nick id, back opens the home screen in a new task. The key code is then
            // replaced with KEYCODE_HOME before calling super, so the default back handling is not
            // started for this press.
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_HOME);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            keyCode = KeyEvent.KEYCODE_HOME;
        }
        return super.onKeyDown(keyCode, event);
    }

}
