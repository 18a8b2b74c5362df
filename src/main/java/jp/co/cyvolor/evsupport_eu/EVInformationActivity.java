/*
 * Shows a server information page in a WebView that starts hidden; the page itself reveals and
 * sizes it, and can close the screen by sending evsmart: alert messages. The view client opens
 * links to other hosts externally. It also serves listed JavaScript files from app assets instead
 * of fetching them. The chrome client splits each evsmart: alert on "/" and acts on the track,
 * debug, click and view_size segments. Until the acceptance flag is saved, the back key moves the
 * task to the background instead of closing.
 */
package jp.co.cyvolor.evsupport_eu;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;

import jp.evvitor.android.AlphaDebug;
import jp.evvitor.evsmart.model.EVResourceBase;
import jp.evvitor.evsmart.model.EVServiceBase;
import jp.evvitor.util.Number;
import jp.co.cyvolor.evsupport_eu.models.EVService;

public class EVInformationActivity extends AppCompatActivity  {

    private ProgressDialog loading;
    WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_information);
        ActionBar actionBar = getSupportActionBar();
        if (null != actionBar) {
            actionBar.hide();
        }


        webView = (WebView) findViewById(R.id.information_web_view);
        this.initWebView();

        // The page loads while hidden; only a view_size message from the page makes the WebView
        // visible.
        String loadUrl = EVService.getMmcInformationUri().toString();
        webView.loadUrl(loadUrl);
        webView.setVisibility(View.GONE);
    }


    private void initWebView() {
        webView.getSettings().setJavaScriptEnabled(true);

        // set the web view client
        webView.setWebViewClient(getWebViewClient());

        // set the web chrome client
        webView.setWebChromeClient(getWebViewChromeClient());
    }


    /**
     * WebViewClientの作成
     */
    protected EVInformationWebViewClientBase getWebViewClient() {
        return new EVInformationWebViewClientBase(this);
    }


    /**
     * WebChromeClientの作成
     */
    protected EVInformationWebViewChromeClientBase getWebViewChromeClient() {
        return new EVInformationWebViewChromeClientBase(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // バックボタン処理の設定
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Until "push_notice_ok" saves the flag, back moves the whole task to the background
            // instead of closing. The information therefore cannot be dismissed without accepting
            // it.
            if( EVService.isDisplayMmcInformationDisplayFlg() == false ) {
                this.moveTaskToBack(true);
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }



    //******************************************************************************************************************
    //******************************************************************************************************************
    //
    //  WEB 連携
    //
    //******************************************************************************************************************
    //******************************************************************************************************************
    public static class EVInformationWebViewClientBase extends WebViewClient {
        private Context context;
        EVInformationActivity mActivity;

        private String currentUrl = "";


        public EVInformationWebViewClientBase(EVInformationActivity activity) {
            mActivity = activity;
            context = activity.getApplicationContext();
        }


        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            AlphaDebug.log(Log.DEBUG, "EVNotificationWebViewClientBase LoadURL: " +url);
            // A URL whose host is neither the server host nor the second fixed host is sent to an
            // external ACTION_VIEW handler. A URL with no host also goes there, unless the server
            // host is null.
            if( TextUtils.equals(Uri.parse(url).getHost(), EVServiceBase.getInstance().getServerHost()) == false &&
                    TextUtils.equals(Uri.parse(url).getHost(), "192.168.168.115") == false) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                mActivity.startActivity(intent);
                return true;
            }

            return super.shouldOverrideUrlLoading(view, url );
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // The activity title follows the loaded page's title.
            mActivity.setTitle(view.getTitle());
        }

        @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
        @Override
        public WebResourceResponse shouldInterceptRequest (WebView view, WebResourceRequest request) {
            // Each overload intercepts only on its own API level and returns null on the other, so
            // each request goes through getAppResourceResponse exactly once. A null result lets
            // the WebView load normally.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                String url = request.getUrl().toString();
                return getAppResourceResponse(url);
            }
            else {
                return null;
            }
        }


        @Override
        public WebResourceResponse shouldInterceptRequest (WebView view, String url) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                return getAppResourceResponse(url);
            }
            else {
                return null;
            }
        }

        private WebResourceResponse getAppResourceResponse(String url) {
            // The query is dropped before matching. For a request with path /js/app.js and query
            // ?v=3, the path matches the key "js/app.js". If that key maps to a non-empty value,
            // the asset with that name is opened instead of the key.
            String baseUrl = url.split("\\?")[0];
            String basePath = Uri.parse(baseUrl).getPath();
            for (String key : EVResourceBase.appJavaScriptList.keySet() ) {
                Uri resourceUri = Uri.parse(baseUrl);
                if( ("/" + key).compareTo(resourceUri.getPath()) == 0 ) {
                    String resource = key;
                    if (EVResourceBase.appJavaScriptList.get(key).compareTo("") != 0) {
                        resource = EVResourceBase.appJavaScriptList.get(key);
                    }
                    AlphaDebug.log(Log.DEBUG, "load asset script: " + resource);

                    AssetManager mngr = context.getAssets();
                    try {
                        // The open stream is handed to the WebResourceResponse as the script body.
                        // On IOException the loop breaks and null is returned, so the WebView
                        // falls back to the network.
                        InputStream in = mngr.open(resource);
                        WebResourceResponse resourceResponse = new WebResourceResponse("text/javascript", "UTF-8", in);
                        return resourceResponse;
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    break;
                }
            }
            return null;
        }








    }


     public static class EVInformationWebViewChromeClientBase extends WebChromeClient {
        protected EVInformationActivity mActivity;
         private String currentUrl = "";
        private Context context;

        public EVInformationWebViewChromeClientBase(EVInformationActivity activity) {
            mActivity = activity;
            context = activity.getApplicationContext();
        }

         @Override
         public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
             return super.onConsoleMessage(consoleMessage);
         }


        /**
         * Javascriptのアラートに対する処理設定
         * @param view 未使用
         * @param url 未使用
         * @param message アラート文
         * @param result ダイアログの対応（ここではアラートをキャンセルする）
         * @return evsmart: で始まるメッセージの場合はtrue
         */
        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            AlphaDebug.log(Log.DEBUG, "message: " + message);
            // Only evsmart: messages are consumed. result.cancel() dismisses the alert without
            // showing it, and true is returned for any such message.
            if (message.startsWith("evsmart:")) {
                result.cancel();

                String[] exp = message.split("/");
                for (int i = 0; i < exp.length; i++) {
                    String action = exp[i];
                    if (action.equals("track")) {
                        // The whole array, including the "evsmart:" prefix, is passed on for
                        // tracking.
                        mActivity.trackForWebView(exp);
                    } else if (action.equals("debug")) {
                        AlphaDebug.log(Log.DEBUG, Arrays.toString(exp));
                    } else if (action.equals("toast")) {
                        if (exp.length > i + 1) {
                            exp[i + 1].isEmpty();
                        }
                    } else if(action.equals("click")) {
                        // ボタンクリック
                        if( exp.length > i + 1 && mActivity.webView != null ) {
                            String item = exp[i + 1];
                            switch (item) {
                                case "push_notice_ok":
                                {
                                    // Saving this flag also unlocks normal back-key handling; the
                                    // activity then closes. Any other click item is ignored.
                                    EVService.saveMmcInformationDisplayFlg(true);
                                    mActivity.finish();
                                }

                                default:
                                    break;
                            }
                            return true;
                        }
                    } else if( action.equals("view_size")) {
                        if(exp.length > i+1) {
                            if(mActivity.webView != null) {
                                ViewGroup.LayoutParams params = mActivity.webView.getLayoutParams();
                                // The size is fixed at 320×340 dp, whatever value follows
                                // view_size; the message only decides when the view appears.
                                params.width = (int)Number.convertDp2Px(320,mActivity);
                                params.height = (int)Number.convertDp2Px(340,mActivity);
                                mActivity.webView.setLayoutParams(params);
                                mActivity.webView.setVisibility(View.VISIBLE);
                            }
                            return true;
                        }
                    }
                }
                return true;
            }

            return super.onJsAlert(view, url, message, result);
        }



    }




    /**
     * WebViewからのトラッキング処理
     *
     * @param exp evsmart: メッセージを分割した配列
     */
    public void trackForWebView(String[] exp) {
        // Every segment is copied, including the "evsmart:" prefix and the empty segment after it.
        ArrayList<String> array = new ArrayList<>();
        for (String value : exp) {
            array.add(value);
        }
        EVTracker.trackForWebView(array);
    }

}
