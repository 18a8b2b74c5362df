/*
 * Activity that holds an EVProtoDetailsFragmentBase, caught in onAttachFragment, and passes the
 * back key, menus, permission results and network changes on to the fragment and its
 * EVWebViewBase. A flag records whether the activity is between onResume and onPause. While
 * resumed, it keeps a connectivity receiver registered, but only if the fragment has a web view.
 * If there is no web view when it resumes, the activity closes itself.
 */
package jp.evvitor.evsmart;

import android.app.Fragment;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;

import jp.evvitor.android.AlphaDebug;
import jp.evvitor.evsmart.model.NetworkConnectionReceiver;

public abstract class EVProtoDetailsActivityBase extends AppCompatActivity implements NetworkConnectionReceiver.Observer{

    protected EVProtoDetailsFragmentBase fragment;

    private boolean isForgeGroundFlag = false;
    private NetworkConnectionReceiver mReceiver;

    public EVProtoDetailsFragmentBase getFragment(){
        return fragment;
    }
    public boolean isForgeground(){
        return isForgeGroundFlag;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);
        // Only a fragment of the details type is kept. getFragment returns null until one
        // attaches, and the methods below use it without a check.
        if (EVProtoDetailsFragmentBase.class.isInstance(fragment)) {
            this.fragment = (EVProtoDetailsFragmentBase) fragment;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            EVWebViewBase webView = getFragment().getWebView();
            if(webView != null) {
                // After a route result, the web view goes back but the key is not consumed, so the
                // default back handling still runs. canBack goes back and consumes the key.
                if (webView.isFromKeiroResult) {
                    webView.goBack();
                } else if (webView.canBack) {
                    webView.goBack();
                    return true;
                }
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        // The flag is set before super.onResume, so callers during resume already see the activity
        // as in the foreground.
        isForgeGroundFlag = true;
        super.onResume();
        EVWebViewBase webView = getFragment().getWebView();
        if(webView != null) {
            getFragment().updateTitle();
            webView.onResume();
            webView.onResumeOptionsMenu();
            if(mReceiver == null){
                IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
                mReceiver = new NetworkConnectionReceiver(this);
                registerReceiver(mReceiver, filter);
            }
        }else{
            // A fragment with no web view gives nothing to show, so the activity closes.
            finish();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        isForgeGroundFlag = false;
        if(mReceiver != null){
            unregisterReceiver(mReceiver);
            mReceiver = null;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        EVWebViewBase webView = getFragment().getWebView();
        // Menu items come from the fragment only when a web view exists. Returning true still
        // shows the menu, which may be empty.
        if( webView != null )getFragment().onCreateOptionsMenu(menu, getMenuInflater());
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item){
        // The fragment handles the item first; super runs only if the fragment returns false.
        return getFragment().onOptionsItemSelected(item) || super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only request code 1 with its first permission granted starts the camera; every other
        // result is ignored.
        if(requestCode == 1
                && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
            getFragment().startCameraActivity();
        }
    }

    @Override
    public void onConnect() {
        AlphaDebug.log(3, "Network connection state change to Online.");
        EVWebViewBase webView = getFragment().getWebView();
        if(webView != null) webView.reload();
    }

    @Override
    public void onDisconnect() {
        AlphaDebug.log(3, "Network connection state change to Online.");
    }
}
