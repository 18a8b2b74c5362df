/*
 * Holds one route to show on a map: its search-result endpoints, decoded path points, optional map
 * points, the raw directions JSON and a selected polyline ID or spot IDs. Each constructor fills a
 * different subset of these fields, depending on the routeType being shown. The companion object
 * works on the directions JSON: it finds the highest polyline ID, where a polyline starts and
 * ends, a polyline's path points and its EV spot IDs. setRouteLocations uses those results to
 * rewrite the route's endpoints. Only routeLocations, routePoints and routeMapPoints go through a
 * Parcel.
 */
package jp.co.cyvolor.evsupport_eu.models.dataTypes

import android.os.Parcel
import android.os.Parcelable
import com.google.android.gms.maps.model.PolylineOptions
import jp.co.cyvolor.evsupport_eu.models.dataTypes.coordinateClass.point
import jp.co.cyvolor.evsupport_eu.models.dataTypes.pointsClass.mapType
import jp.co.cyvolor.evsupport_eu.models.genericClasses.euclideanDistanceClass
import jp.co.cyvolor.evsupport_eu.models.mapAPIClasses.requestAPI
import jp.co.cyvolor.evsupport_eu.models.otherClasses.serviceClass
import jp.co.cyvolor.evsupport_eu.other.constants
import jp.co.cyvolor.evsupport_eu.other.iterator
import jp.co.cyvolor.evsupport_eu.other.utilities
import org.json.JSONArray
import org.json.JSONObject

class routeClass : Parcelable {

    //How the route is displayed
    enum class routeType {
        unassigned                       ,
        showWholeRouteFromInternalRouteSearch,
        showALLPolylinesFromStartPoints  ,
        showSelectedKeiroPolyline
    }

    /**
     * The companion helpers read its Points and polylines arrays; it is not written to the Parcel.
     */
    var directionsData: JSONObject? = null//All directions_data
    var type: routeType = routeType.unassigned

    constructor() {}

    /**
     * requestAPI.routeJSONToPoints turns the route JSON into points, and the search results become
     * the endpoints.
     */
    constructor(_route: Any, _searchResults: Array<searchResultsClass>) {
        routePoints = requestAPI.routeJSONToPoints(_route)
        routeLocations = _searchResults
    }

    constructor(_route: Any) {
        routePoints = requestAPI.routeJSONToPoints(_route)
    }

    /**This is for showing an individual polyline**/
    constructor(start: point, end: point, selectedPolylineID: Int, type: routeType) {
        // Slot 0 is the start and slot 1 the end, the same layout that update and
        // setRouteLocations rely on.
        routeLocations = arrayOf(searchResultsClass(start), searchResultsClass(end))
        mapCenterOnInitialization = start
        this.selectedPolylineID = selectedPolylineID
        this.type = type
    }
    /**This is for showing points within selected keiro*/
    constructor(start: point,
                end  : point,
                selectedSpotIDs: List<Int>,
                type: routeType) {
        routeLocations = arrayOf(searchResultsClass(start), searchResultsClass(end))
        mapCenterOnInitialization = start
        this.selectedSpotIDs = selectedSpotIDs
        this.type = type
    }

    /**Used to draw all polylines*/
    constructor(start: point,
                end  : point,
                type: routeType) {
        routeLocations = arrayOf(searchResultsClass(start), searchResultsClass(end))
        mapCenterOnInitialization = start
        this.type = type
    }

    constructor(locations: Array<searchResultsClass>) {
        routeLocations = locations
    }
    var routeLocations: Array<searchResultsClass>? = null
    var routePoints: Array<point>? = null
    var routeMapPoints: Array<mapType>? = null
    var selectedPolylineID: Int? = null
    var selectedSpotIDs: List<Int>? = null
    var mapCenterOnInitialization: point? = null

    /**
     * Creates a two-slot array on first use, then writes source data into slot 0 and destination
     * data into slot 1. Any other mode leaves the array unchanged. An array that already exists
     * needs at least two slots.
     */
    fun update(mode: constants.mode.search, data: searchResultsClass) {
        if (routeLocations == null) {
            routeLocations = Array(2) { searchResultsClass() }
        }
        routeLocations?.let { locations ->
            when (mode) {
                constants.mode.search.source -> {
                    locations[0] = data
                }
                constants.mode.search.destination -> {
                    locations[1] = data
                }
                else -> {}
            }
        }
    }

    /**
     * Returns null when there are no route points. Otherwise each point is converted with toLatLng
     * and drawn with the route colour and width from constants.
     */
    fun getPolyline(): PolylineOptions? {
        return routePoints?.let {
            PolylineOptions()
                    .color    (constants.mapView.route.color)
                    .width    (constants.mapView.route.lineWidth.toFloat())
                    .addAll   (routePoints!!.map{ it.toLatLng })
        }
    }

    //Companion object allows calling a function without having an instance of the class
    companion object CREATOR : Parcelable.Creator<routeClass> {
        override fun createFromParcel(parcel: Parcel): routeClass {
            return routeClass(parcel)
        }

        override fun newArray(size: Int): Array<routeClass?> {
            return arrayOfNulls(size)
        }

        /**
         * Drops each point whose coordinateDoublesToDegrees distance to the last kept point is at
         * or below 0.005. Because i advances only after a kept point, for A, B, C with B within
         * 0.005 of A, B is removed and C is then compared with A rather than with B. The first
         * point is always kept.
         */
        fun removeRedundantPoints(points: Array<point>): Array<point> {
            var i = 0

            var pointList = points.toMutableList()


            while(i+1 < pointList.size) {
                if (euclideanDistanceClass.coordinateDoublesToDegrees(pointList[i], pointList[i+1]) <= 0.005) {
                    pointList.removeAt(i+1)
                } else {
                    i++
                }
            }
            return pointList.toTypedArray()
        }

        fun parseRouteToCoordinates(route: Any): Array<point>? {
            return requestAPI.routeJSONToPoints(route)
        }

        /**
         * Scans Points in order and returns the Location of the first entry whose polylines_id
         * matches, built as point(longitude, latitude). Entries that are not JSON objects are
         * skipped. A matching entry without a Location ends the search with null instead of trying
         * later entries.
         */
        fun getCoordinateOfPolyline(polylineID: Int, points: JSONArray): point? {
            if (points.length() == 0) {
                return null
            }
            for (i in 0 until points.length()) {
                val point = points.get(i) as? JSONObject

                if (point != null) {
                    if (polylineID == point.optInt("polylines_id")) {
                        point.optJSONObject("Location")?.let { location ->
                            val lat = location.optDouble("Latitude")
                            val lng = location.optDouble("Longitude")
                            return point(lng, lat)
                        } ?: run {
                            utilities.msg("Error: No location for polylineID point")
                            return null
                        }
                    }
                }
            }
            return null
        }

        /**
         * Returns the start and end of the selected polyline, or null when directionsData, the ID,
         * Points or a coordinate is missing, or the ID exceeds getNumPolylines. For example, with
         * a highest ID of 3, ID 2 ends at the first point tagged 3, while ID 3 ends at the last
         * route location.
         */
        fun getStartEndOfPolyline(route: routeClass): List<point>? {
            route.directionsData ?: run { utilities.msg("Error: cannot get directionsData")      ; return null }
            route.selectedPolylineID ?: run { utilities.msg("Error: cannot get polylineID"       ); return null }

            val polylineID      = route.selectedPolylineID
            val directionsData  = route.directionsData

            val points = directionsData!!.optJSONArray("Points") ?: run { utilities.msg("Error: cannot get points from directionsData"); return null }

            val numPolylines = getNumPolylines(points)

            if (polylineID!! > numPolylines) {
                utilities.msg("Error: polylineID invalid", polylineID, ">", numPolylines)
                return null
            }

            getCoordinateOfPolyline(polylineID, points)?.let { polylineStartPoint ->
                if (polylineID + 1 > numPolylines) {//If polylineID is last polyline get its end location from route locations
                    route.routeLocations?.last()?.let { routeEndPoint ->
                        return listOf(polylineStartPoint, routeEndPoint.coordinate)
                    } ?: run { utilities.msg("Error: route end location invalid"); return null }
                } else {//If polylineID is not last polyline get its location for the next point
                    getCoordinateOfPolyline(polylineID + 1, points)?.let { polylineEndPoint ->
                        return listOf(polylineStartPoint, polylineEndPoint)
                    } ?: run { return null }
                }
            } ?: run { return null }
        }

        /**
         * Returns the polylines_id of the last entry in Points, or 0 for an empty array; entries
         * without the key also read as 0. getStartEndOfPolyline treats this value as the highest
         * valid polyline ID.
         */
        fun getNumPolylines(points: JSONArray): Int {
            var result: Int? = 0
            for (point in points) {
                result = point.optInt("polylines_id")
            }
            return result!!
        }

        /**Gets all points of the polyline with the polylineID. If polylineID == 1, it returns all points until a polylineID == 2*/
        fun getPathPointsOfPolyline(polylineID: Int?, directionsData: JSONObject?): List<point>? {
            if (polylineID == null) {
                return null
            }
            if (directionsData == null) {
                utilities.msg("Error: cannot get polylines from directionsData"); return null
            }
            val polylines = directionsData.optJSONArray("polylines") ?: run { utilities.msg("Error: cannot get polylines from directionsData"); return null}

            var result = mutableListOf<point>()

            // Appends the decoded points of each entry with a matching id, in array order. The
            // loop stops at the first larger id, so matching entries after that are not read.
            for (i in 0 until polylines.length()) {
                val polyline        = polylines.optJSONObject(i)
                val polylineID_read = polyline?.optInt("id") ?: continue
                if (polylineID == polylineID_read) {
                    val points = polyline?.optString("polyline")
                    if (points != null) {
                        result.addAll(requestAPI.decodePoints(points))
                    }
                } else if (polylineID < polylineID_read) {
                    return result
                }
            }
            return result
        }

        //Gets the IDs of the EV points that belong to the selected polyline
        fun getSpotsInPolyline(route: routeClass): List<Int>? {

            // Returns null without a selected polyline, but an empty list when Points is missing.
            // Evpoint IDs are collected from matching entries until the first entry with a larger
            // polylines_id. For example, with selected ID 2 and entries 1, 2, 2, 3, only the two
            // middle entries are read.
            val polylineID      = route.selectedPolylineID ?: return null

            val pointList = mutableListOf<Int>()

            val jsonPoints = route.directionsData?.optJSONArray("Points") ?: run { utilities.msg("Error: cannot get points from directionsData"); return pointList }
            jsonPoints.let {
                for (i in 0 until it.length()) {
                    val point = it.optJSONObject(i)
                    val polylines_id = point?.optInt("polylines_id")
                    if (polylines_id != null) {
                        if (polylineID == polylines_id) {
                            point?.optJSONObject("Evpoint")?.let {
                                pointList.add(it.optInt("ID"))
                            }
                        } else if (polylineID < polylines_id) {
                            return pointList
                        }
                    }
                }
            }
            return pointList

        }

        /**
         * Rewrites route.routeLocations in place and returns that same array. When the polyline
         * start differs (by !=) from the first location, slot 0 becomes an entry labelled with
         * serviceClass.L("Free Way") at the polyline start. The last slot gets the same treatment
         * with the polyline end. Any missing piece, or fewer than two locations, gives null and
         * leaves the array unchanged.
         */
        fun setRouteLocations(route: routeClass): Array<searchResultsClass>? {
            getStartEndOfPolyline(route)?.let { endPoints ->
                route.routeLocations?.let { routeLocations ->
                    if (routeLocations.size >= 2 && endPoints.size >= 2) {
                        val startOfPolyline = endPoints.first()
                        val endOfPolyline = endPoints.last()

                        val startOfRoute = routeLocations.first().coordinate
                        val endOfRoute = routeLocations.last().coordinate

                        //If outside route, mark as going to freeway
                        if (startOfPolyline != startOfRoute) {
                            routeLocations[0] = searchResultsClass(serviceClass.L("Free Way"), "", startOfPolyline)
                        }
                        if (endOfPolyline != endOfRoute) {
                            routeLocations[routeLocations.size-1] = searchResultsClass(serviceClass.L("Free Way"), "", endOfPolyline)
                        }
                        return routeLocations
                    } else { utilities.msg("Error: route locations and/or polyline start end point invalid"); return null}
                } ?: run { return null }
            } ?: run { return null}
        }
    }

    /**
     * Reads the three arrays in the same order that writeToParcel writes them. After unparcelling,
     * type stays unassigned, and selectedPolylineID, selectedSpotIDs, mapCenterOnInitialization
     * and directionsData stay null.
     */
    constructor(parcel: Parcel) {
        routeLocations = parcel.createTypedArray(searchResultsClass.CREATOR)

        routePoints = parcel.createTypedArray(point.CREATOR)
        routeMapPoints = parcel.createTypedArray(mapType.CREATOR)

    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeTypedArray(routeLocations, flags)
        parcel.writeTypedArray(routePoints, flags)
        parcel.writeTypedArray(routeMapPoints, flags)
    }
}
