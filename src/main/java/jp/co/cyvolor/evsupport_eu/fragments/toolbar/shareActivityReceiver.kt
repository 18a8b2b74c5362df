/*
 * For each extra in the received intent, treats the value as a ComponentName and looks up the
 * label of that component's application. Each label found is recorded as a "button"/"share"
 * tracking event.
 */
package jp.co.cyvolor.evsupport_eu.fragments.toolbar

import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import java.util.Objects
import jp.co.cyvolor.evsupport_eu.EVTracker

class shareActivityReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {

        for (key in Objects.requireNonNull(intent.extras)!!.keySet()) {
            try {
                // A non-ComponentName value or an unknown package throws, is caught below, and
                // skips only that extra.
                val componentName = intent.extras!![key] as ComponentName
                val packageManager = context.packageManager
                assert(componentName != null)
                val packageName = componentName.packageName
                val applicationInfo = packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA)
                val appName = packageManager.getApplicationLabel(applicationInfo) as String
                EVTracker.trackEvent(
                        "button",
                        "share",
                        appName, 0L)
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }
    }

}
