/*
 * Runs on the UI thread and zooms the fragment to the resolved location after converting it from
 * EVLatLong into a point.
 */
package jp.evvitor.evsmart

import jp.evvitor.evsmart.model.EVLatLong
import jp.co.cyvolor.evsupport_eu.models.dataTypes.coordinateClass.point

internal class MoveCameraToReferenceRunnable(
    private val callback: MoveCameraToReferenceCallback,
    private val location: EVLatLong
) : Runnable {
    override fun run() {
        callback.fragment.setRegionToZoom(point(location.toLatLng()))
    }
}
