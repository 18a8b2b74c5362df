/*
 * Runs on the UI thread once a route arrives. If the selection still matches, it sends the route
 * to the activity's route-search update or its map-mode update, depending on the map's current
 * mode.
 */
package jp.evvitor.evsmart

import org.json.JSONObject

internal class UpdateSelectedPointWithRouteRunnable(
    private val callback: UpdateSelectedPointWithRouteCallback,
    private val route: JSONObject
) : Runnable {
    override fun run() {
        val selectedPoint = this.callback.activity.pointsController?.selectedPoint
        // Only apply the route if the point it was requested for is still selected
        if (selectedPoint != null && selectedPoint.identifiers.ID == callback.fullPoint.identifiers.ID) {
            val routeSearchMode = callback.map.isRouteSearchMode
            if (routeSearchMode)
                this.callback.activity.updateSelectedPointWithRouteInRouteSearchMode(this.route)
            else if (!routeSearchMode) {
                // The map-mode update also takes the source point the route was requested from.
                this.callback.activity.updateSelectedPointWithRouteInMapMode(
                    callback.source,
                    this.route
                )
            }
        }
    }
}
