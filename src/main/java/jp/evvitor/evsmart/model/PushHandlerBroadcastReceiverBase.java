/*
 * Supplies the sender id for push registration, read from EVServiceBase and returned as a
 * one-element array built on each call.
 */
package jp.evvitor.evsmart.model;

import jp.evvitor.android.xamarin.gcm.GcmBroadcastReceiverBase;

public abstract class PushHandlerBroadcastReceiverBase extends GcmBroadcastReceiverBase {
    public static final String LogTAG = "GoogleCloudMessaging";
    public static String[] getSenderIds(){
        return new String[]{EVServiceBase.getInstance().getSenderId()};
    }

}
