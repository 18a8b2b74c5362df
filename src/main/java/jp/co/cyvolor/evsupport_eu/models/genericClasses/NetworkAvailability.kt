package jp.co.cyvolor.evsupport_eu.models.genericClasses

import android.content.BroadcastReceiver
import android.content.Context
import android.content.IntentFilter
import android.net.ConnectivityManager

/**
 * Registers receivers for connectivity changes (CONNECTIVITY_ACTION; the intent carries
 * EXTRA_NO_CONNECTIVITY). Unregister with the same context that registered.
 */
class NetworkAvailability private constructor() {
    companion object {
        val instance: NetworkAvailability = NetworkAvailability()
    }

    fun registerNetworkAvailability(context: Context, receiver: BroadcastReceiver) {
        context.registerReceiver(receiver, IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION))
    }

    fun unregisterNetworkAvailability(context: Context, receiver: BroadcastReceiver) {
        // A receiver that is not registered (any more) is ignored.
        try {
            context.unregisterReceiver(receiver)
        } catch (e: IllegalArgumentException) {
        }
    }
}
