/*
 * When called, shows the stored message in a long Toast on the given activity.
 */
package jp.evvitor.evsmart

import android.widget.Toast

internal class InitializeLocationToast(
    private val msg: String,
    private val activity: EVProtoMapsActivityBase
) : () -> Unit {
    override fun invoke() {
        Toast.makeText(activity, msg, Toast.LENGTH_LONG).show()
    }
}
