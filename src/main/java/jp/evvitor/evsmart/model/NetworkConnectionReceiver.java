/*
 * Turns connectivity broadcasts into onConnect and onDisconnect calls, firing only when the online
 * state differs from the last one seen.
 */
package jp.evvitor.evsmart.model;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import jp.evvitor.android.AlphaDebug;

public class NetworkConnectionReceiver extends BroadcastReceiver {

    /**
     * Static, so every receiver shares one last-seen state: 1 online, 0 offline.
     */
    private static int prevNetworkState;

    public interface Observer {
        public void onConnect();
        public void onDisconnect();
    }

    private Observer mObserver;

    public NetworkConnectionReceiver(Observer observer){
        mObserver = observer;
        // Constructing a receiver resets that shared state to the current connection, so no call
        // fires for the state already in effect.
        prevNetworkState = EVServiceBase.getInstance().isNetworkConnection() ? 1 : 0;
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        // The state is stored after notifying, so repeated broadcasts with the same state fire
        // nothing; a null observer just skips the call.
        if (EVServiceBase.getInstance().isNetworkConnection()) {
            if (NetworkConnectionReceiver.prevNetworkState != 1) {
                AlphaDebug.log(Log.INFO, "State change to Online");
                if (mObserver != null) {
                    mObserver.onConnect();
                }
            }
            NetworkConnectionReceiver.prevNetworkState = 1;

        } else {
            if (NetworkConnectionReceiver.prevNetworkState != 0) {
                AlphaDebug.log(Log.INFO, "State change to OFFLINE");
                if (mObserver != null) {
                    mObserver.onDisconnect();
                }
            }
            NetworkConnectionReceiver.prevNetworkState = 0;
        }

    }
}
