/*
 * Called with the rectangle the route should fit into. It converts the route JSON into points and
 * fits the map so their bounding box lies inside that rectangle.
 */
package jp.evvitor.evsmart

import jp.co.cyvolor.evsupport_eu.EVFirstMapsFragment
import jp.co.cyvolor.evsupport_eu.models.dataTypes.coordinateClass.box
import jp.co.cyvolor.evsupport_eu.models.mapAPIClasses.requestAPI

internal class UpdateSelectedPointWithRouteInMapModeCallback(
    private val route: Any,
    private val map: EVFirstMapsFragment
) : (box?) -> Unit {
    override fun invoke(targetBox: box?) {
        // The map is left unchanged if the target box is null or the route yields no points.
        if (targetBox != null) {
            val routePoints = requestAPI.routeJSONToPoints(route)
            if (routePoints != null) {
                map.fitRegionInRect(box(routePoints), targetBox, true)
            }
        }
    }
}
