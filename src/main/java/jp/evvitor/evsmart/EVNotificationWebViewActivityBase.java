/*
 * Hosts a server web page in a WebView and links it to the app. onCreate finds the layout and
 * WebView through EVResourceBase, turns on JavaScript without caching, attaches the two inner
 * clients, and clears cookies on a first start. The page sends commands as JavaScript alerts that
 * begin with "evsmart:". The chrome client parses these into calls on this activity, such as
 * setting backUrl, saving the unread count, showing toasts, or the subclass hooks. The web view
 * client keeps pages of the server host inside the WebView and sends other hosts to an outside
 * app. It also serves bundled scripts from assets and shows or hides the shared loading spinner. A
 * connectivity receiver lives from onResume to onPause and reloads the page when the network
 * returns.
 */
package jp.evvitor.evsmart;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.text.TextUtils;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import jp.evvitor.android.AlphaDebug;
import jp.evvitor.evsmart.model.EVResourceBase;
import jp.evvitor.evsmart.model.EVServiceBase;
import jp.evvitor.evsmart.model.NetworkConnectionReceiver;

public class EVNotificationWebViewActivityBase extends AppCompatActivity implements NetworkConnectionReceiver.Observer{
    protected WebView mWebView;
    private View mContent;
    private ProgressDialog loading;
    protected String backUrl;
    protected boolean mHasSavedInstanceState;
    private NetworkConnectionReceiver mReceiver;

    /**
     * Looks up a localized text by key in the language table that EVServiceBase merges.
     */
    public String L(String key){
        return EVServiceBase.getInstance().getMergedLang().get(key);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(EVResourceBase.getInstance()!=null) {
            // The layout and the WebView are both found through name-keyed resource ids, and the
            // rest of onCreate expects mWebView to be set here.
            setContentView(EVResourceBase.getInstance().getResourceId("Layout.NotificationWebViewActivity"));
            mWebView = (WebView) findViewById(EVResourceBase.getInstance().getResourceId("Layout.NotificationWebViewActivity.WebView"));
        }

        // On recreation the WebView history is restored; cookie clearing runs only on first
        // creation.
        if (savedInstanceState != null) {
            // History is restored before the clients are set; cookies are cleared only when there
            // is no saved state, so a recreated screen keeps its session.
            mWebView.restoreState(savedInstanceState);
        }
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        mWebView.setWebViewClient(new EVNotificationWebViewClientBase(this));
        mWebView.setWebChromeClient(new EVNotificationWebViewChromeClient(this));
        // From Lollipop on, cookies are removed through CookieManager and written out with flush;
        // older versions have to wrap the removal in a CookieSyncManager sync.
        if (savedInstanceState == null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            CookieManager.getInstance().removeAllCookies(null);
            CookieManager.getInstance().flush();
        }else if (savedInstanceState == null){
            CookieSyncManager cookieSyncManager = CookieSyncManager.createInstance(getApplicationContext());
            cookieSyncManager.startSync();
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.removeAllCookie();
            cookieManager.removeSessionCookie();
            cookieSyncManager.stopSync();
            cookieSyncManager.sync();
        }
        // The same dialog is shown in onPageStarted and dismissed in onPageFinished by the web
        // view client, which reads this field of the outer class.
        loading = new ProgressDialog(this);
        loading.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        loading.setMessage(L("Loading"));
    }

    @Override
    protected void onResume() {
        AlphaDebug.log(4, "LifeCycle : EVNotificationWebViewActivityBase.onResume()");
        super.onResume();
        // Uses the title of the page already loaded; it can be null if nothing has loaded yet.
        setTitle(mWebView.getTitle());
        // The null check avoids registering twice; onPause unregisters the receiver and clears it,
        // so each resume registers a fresh one.
        if(mReceiver == null){
            IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
            mReceiver = new NetworkConnectionReceiver(this);
            registerReceiver(mReceiver, filter);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if(mReceiver != null){
            unregisterReceiver(mReceiver);
            mReceiver = null;
        }
    }

    @Override
    protected void onDestroy() {
        AlphaDebug.log(4, "LifeCycle : EVNotificationWebViewActivityBase.onDestroy()");
        // The spinner is dismissed before the activity goes away, so no dialog window outlives it.
        if (loading != null && loading.isShowing()) loading.dismiss();
        if (mWebView != null) {
            mWebView.stopLoading();
            // The clients are detached before destroy, so the WebView no longer calls back into
            // this activity once it is gone.
            mWebView.setWebChromeClient(null);
            mWebView.setWebViewClient(null);
            mWebView.setWebChromeClient(null);
            unregisterForContextMenu(mWebView);
            mWebView.destroy();
            mWebView = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the WebView history into the bundle that onCreate later passes to restoreState.
        if (mWebView != null) mWebView.saveState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState){
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig){
        super.onConfigurationChanged(newConfig);
    }

    // Back key: load backUrl if set, otherwise close the activity
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event){
        // The back key is consumed here: it loads backUrl with the app headers if the page set
        // one, or else closes the screen. backUrl stays set, so each later back press loads the
        // same URL until the page changes it.
        if(event.getAction() == KeyEvent.ACTION_DOWN) {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                if (backUrl != null && !backUrl.isEmpty()) {
                    mWebView.loadUrl(backUrl, makeHttpHeader());
                } else {
                    finish();
                }
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    // Network
    @Override
    public void onConnect() {
        // mWebView is null after onDestroy, so the check skips a late network callback.
        if(mWebView != null) mWebView.reload();
    }

    @Override
    public void onDisconnect() {

    }

    ////////////////////// EVSmart Standard APIs ///////////////////////
    protected Map<String, String> makeHttpHeader(){
        Map<String,String> headers = new HashMap<>();
        // Debug mode adds a single "x-evsmart: debug" header; otherwise the map is empty.
        if( EVServiceBase.getInstance().getIsDebugMode() )headers.put("x-evsmart", "debug");
        return  headers;
    }

    protected void executeJavaScript(String script){
        if( script != null && script.length()>0 ) {
            AlphaDebug.log(4, "\ud83d\udcdc", "\"" + script + "\"");
            // evaluateJavascript exists from API 19 on; older versions run the script as a
            // "javascript:" URL instead.
            if (Build.VERSION.SDK_INT < 19) {
                mWebView.loadUrl("javascript:" + script);
            } else {
                mWebView.evaluateJavascript(script, null);
            }
        }
    }

    public void showToast(String text){
        Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
    }

    // EVWebView Action SPECIFICATION
    protected void updateShortcutBadgeCount(int count){}    // Todo App Badge Icon display
    protected void updateMenuItem(String itemName){ }       // "set_ui"
    public void trackForWebView(final String[] parameters){ } // "track" updates analytics settings

    ////////////////////// WebChromeClient, WebViewClient ///////////////////////
    protected class EVNotificationWebViewChromeClient extends WebChromeClient{

        private Context context;

        EVNotificationWebViewActivityBase mActivity;
        private String currentUrl = "";

        public EVNotificationWebViewChromeClient(EVNotificationWebViewActivityBase activity) {
            super();
            this.mActivity = activity;
            this.context = activity.getApplicationContext();
        }

        /**
         * Hooks WebKit console messages.
         */
        @Override
        public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
            return super.onConsoleMessage(consoleMessage);
        }

        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            AlphaDebug.log(3, String.format("message: %s", message));

            // Alerts with the prefix are taken as commands: cancel closes the JsResult and
            // returning true stops the normal dialog. Other alerts behave as usual.
            if (message.startsWith("evsmart:")) {
                result.cancel();
                // For example, "evsmart:/toast/Hi" splits into ["evsmart:", "toast", "Hi"]. Every
                // token is checked as a key, so the loop keeps scanning after a command unless
                // go_back_url breaks out.
                String[] pStr = message.split("/");
                for(int i=0; i<pStr.length; i++) {
                    String key = pStr[i];
                    if (key.equals("go_back_url")) {
                        // Update the back button URL
                        if (pStr.length <= i + 1) {
                            // With no value after the key, backUrl is cleared, so the back key
                            // closes the activity.
                            mActivity.backUrl = "";
                        } else {
                            StringBuilder stringBuilder = new StringBuilder();
                            for (int j = i + 1; j < pStr.length; j++) {
                                if (!stringBuilder.toString().isEmpty()) {
                                    stringBuilder.append("/");
                                }
                                if (pStr[j] != null) {
                                    stringBuilder.append(pStr[j]);
                                }
                            }
                            mActivity.backUrl = stringBuilder.toString();
                        }
                        break;
                    } else if (key.equals("unread_count")) {
                        if (pStr.length > i + 1) {
                            // Update SharedPreferences
                            int count = Integer.parseInt(pStr[i + 1]);
                            SharedPreferences pref = EVServiceBase.getSharedPreferences(this.context);
                            SharedPreferences.Editor editor = pref.edit();
                            editor.putInt("unreadCount", count);
                            // commit writes the count before the badge hook runs.
                            editor.commit();
                            // Update the shortcut badge
                            mActivity.updateShortcutBadgeCount(count);
                        }
                    } else if (key.equals("back_to_prev_activity")) {
                        mActivity.finish();
                    } else if (key.equals("track")) {
                        // The whole token array is passed on, including the prefix and the "track"
                        // key itself.
                        mActivity.trackForWebView(pStr);
                    } else if (key.equals("debug")) {
                        AlphaDebug.log(3, Arrays.toString(pStr));
                    } else if (key.equals("toast")) {
                        // A toast is shown only when non-empty text follows the key.
                        if (pStr.length > i + 1 && !pStr[i + 1].isEmpty()) {
                            mActivity.showToast(pStr[i + 1]);
                        }
                    } else if (key.equals("set_ui")) {
                        if (pStr.length > i + 1) {
                            mActivity.updateMenuItem(pStr[i + 1]);
                        }
                    }
                }

                return true;
            }
            return super.onJsAlert(view, url, message, result);
        }
    }

    protected class EVNotificationWebViewClientBase extends WebViewClient {

        private Context context;

        EVNotificationWebViewActivityBase mActivity;
        private String currentUrl = "";

        public EVNotificationWebViewClientBase(EVNotificationWebViewActivityBase activity) {
            super();
            this.mActivity = activity;
            this.context = activity.getApplicationContext();
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView webView, String url) {

            AlphaDebug.log(3, "EVNotificationWebViewClientBase LoadURL: " + url);

            // A URL with no host, such as a mailto link, gives null, which TextUtils.equals treats
            // as no match, so that URL goes to an outside app.
            if(TextUtils.equals(Uri.parse(url).getHost(), EVServiceBase.getInstance().getServerHost()) ||
                    TextUtils.equals(Uri.parse(url).getHost(), "192.168.168.114")
                    ){
                // The default returns false, which lets the WebView load the server page itself.
                return super.shouldOverrideUrlLoading(webView, url);
            }else{
                // URLs of other hosts are opened in an external app

                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                // startActivity belongs to the outer activity, because this inner class is not
                // static.
                startActivity(intent);
                return true;
            }
        }

        /**
         * Called when a web page starts loading.
         */
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // Shows the outer activity's spinner only if it is not already up, so redirects do not
            // stack dialogs.
            if (!loading.isShowing()) loading.show();
        }

        /**
         * Called when a web page has finished loading.
         */
        @Override
        public void onPageFinished(WebView view, String url) {
            mActivity.setTitle(view.getTitle());
            if (loading.isShowing()) loading.dismiss();
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView wv, WebResourceRequest wRequest) {
            // Only one of the two overloads does the work on a given API level, which avoids
            // handling the same request twice.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
                return getAppResourceResponse(wRequest.getUrl().toString());
            }
            return null ;
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView wv, String urlStr) {
            if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                return getAppResourceResponse(urlStr);
            }
            return null ;
        }

        private WebResourceResponse getAppResourceResponse(String urlStr){
            String cutUrlStr = urlStr.split("\\?")[0];
            Uri.parse( cutUrlStr ).getPath();
            for (String name: EVResourceBase.appJavaScriptList.keySet()){
                if(("/"+name).compareTo(Uri.parse( cutUrlStr ).getPath())==0){
                    // A non-empty mapped value names a different asset file; an empty value means
                    // the key itself is the asset path.
                    if(EVResourceBase.appJavaScriptList.get(name).compareTo("") != 0){
                        name = EVResourceBase.appJavaScriptList.get(name);
                    }
                    AlphaDebug.log(3, "load asset script: " + name);
                    AssetManager as = context.getAssets() ;
                    try {
                        InputStream is = as.open(name);
                        return new WebResourceResponse("text/javascript", "UTF-8", is);
                    } catch (IOException ex) {
                        ex.printStackTrace();
                        // Returning null on a failed open lets the WebView fetch the script from
                        // the network instead.
                        return null;
                    }
                }
            }
            // Returning null for a request with no matching key means the WebView loads it
            // normally.
            return null;
        }

    }
    ////////////////////// WebChromeClient, WebViewClient ///////////////////////
}
