/*
 * Receives availability data for a point and, when some arrives, posts
 * UpdateWithAvailabilityRunnable to the activity's UI thread. Null data is dropped.
 */
package jp.evvitor.evsmart

import jp.co.cyvolor.evsupport_eu.models.dataTypes.availabilityData
import jp.co.cyvolor.evsupport_eu.models.dataTypes.pointsClass.fullType

internal class UpdateWithAvailabilityCallback(
    val activity: EVProtoMapsActivityBase,
    val point: fullType
) : (availabilityData?) -> Unit {
    override fun invoke(data: availabilityData?) {
        if (data != null) {
            activity.runOnUiThread(UpdateWithAvailabilityRunnable(this, data))
        }
    }
}
