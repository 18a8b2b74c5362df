/*
 * On the UI thread, stores the availability data under "availabilityIcon" in the selected point's
 * info, then redraws the point info for that point.
 */
package jp.evvitor.evsmart

import jp.co.cyvolor.evsupport_eu.models.dataTypes.availabilityData

internal class UpdateWithAvailabilityRunnable(
    private val callback: UpdateWithAvailabilityCallback,
    private val availabilityId: availabilityData
) : Runnable {
    override fun run() {
        // This is an identity check. If the selection has changed or been cleared since the
        // request, the data is discarded.
        if (this.callback.activity.pointsController?.selectedPoint !== this.callback.point) return
        this.callback.activity.pointsController?.selectedPoint?.info?.put(
            "availabilityIcon",
            availabilityId
        )
        this.callback.activity.pointInfo?.replace(this.callback.point, 0)
    }
}
