/*
 * Ties the inherited push broadcast receiver to EVGcmService as its service class.
 */
package jp.co.cyvolor.evsupport_eu.models;

import jp.evvitor.evsmart.model.PushHandlerBroadcastReceiverBase;

public class PushHandlerBroadcastReceiver extends PushHandlerBroadcastReceiverBase {

    @Override
    public Class getGcmServiceType() {
        return EVGcmService.class;
    }
}
