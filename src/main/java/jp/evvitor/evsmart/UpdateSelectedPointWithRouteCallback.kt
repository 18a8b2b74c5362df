/*
 * Receives a route as JSON and posts it to the activity's UI thread inside
 * UpdateSelectedPointWithRouteRunnable. The stored point, map and source go along with it, because
 * that runnable needs them to check the selection and choose how to apply the route.
 */
package jp.evvitor.evsmart

import jp.co.cyvolor.evsupport_eu.EVFirstMapsFragment
import jp.co.cyvolor.evsupport_eu.models.dataTypes.coordinateClass.point
import jp.co.cyvolor.evsupport_eu.models.dataTypes.pointsClass.fullType
import org.json.JSONObject

internal class UpdateSelectedPointWithRouteCallback(
    val activity: EVProtoMapsActivityBase,
    val fullPoint: fullType,
    val map: EVFirstMapsFragment,
    val source: point
) : (JSONObject) -> Unit {
    override fun invoke(route: JSONObject) {
        activity.runOnUiThread(UpdateSelectedPointWithRouteRunnable(this, route))
    }
}
