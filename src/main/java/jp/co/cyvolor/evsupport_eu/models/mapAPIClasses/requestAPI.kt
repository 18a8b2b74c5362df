package jp.co.cyvolor.evsupport_eu.models.mapAPIClasses

import com.google.maps.android.PolyUtil

import java.net.URL

import jp.co.cyvolor.evsupport_eu.models.dataTypes.coordinateClass.point
import jp.co.cyvolor.evsupport_eu.models.genericClasses.httpClient.httpClient
import jp.co.cyvolor.evsupport_eu.other.iterator
import jp.co.cyvolor.evsupport_eu.other.utilities

import org.json.JSONArray
import org.json.JSONObject

object requestAPI {

    /* Route to parse */
    private val routeIndex = 0
    /**
     * Both indices are fixed at 0, so only the first route of a response is handed to the caller.
     */
    private val legIndex = 0

    /* Returns the index of the route to parse from GOOGLE API call */
    fun getRouteIndex(): Int {
        return this.routeIndex
    }

    /* Returns the index of the leg to parse from GOOGLE API call */
    fun getLegIndex(): Int {
        return this.legIndex
    }

    /* Posts an http-request to google API with parameters
     */
    fun postDirectionsRequest(source: point, destination: point, completion: (JSONObject?) -> Unit) {
        // The Directions API reads origin and destination as "lat,lng", so y is written before x.
        val tempSource = "" + source.y + "," + source.x
        val tempDestination = "" + destination.y + "," + destination.x
        /*Configure request URL */
        var urlString = "https://maps.googleapis.com/maps/api/directions/json?" /* URL to make default API call */
        /* Setting: From to */
        urlString += "origin=" + tempSource.toString() + "&"
        urlString += "destination=" + tempDestination + "&"
        /* Setting: Driving mode */
        urlString += "mode=DRIVING&"
        /* Setting: Use ferry links as well */
        urlString += "ferries=1&"
        /* Setting: API-Key */
        urlString += "key=" + "YOUR_API_KEY"
        /* Create URL object */
        val url = URL(urlString)
        /* Execute HTTP-task to retrieve routeSearch data */
        try {
            // Each rejected response (none, no routes array, empty routes) reports null to
            // completion before returning.
            httpClient(completion = { message: String? ->
                if (message == null) {
                    utilities.msg("got no routeSearch response")
                    completion(null); return@httpClient
                }
                /* Ensure that there is a 'routes' part of the JSON response */
                val routes = JSONObject(message).get("routes") as? JSONArray
                if (routes == null) {
                    utilities.msg("json-routes does not exist")
                    completion(null); return@httpClient
                }
                if (routes.length() <= 0) {
                    utilities.msg("routes is empty")
                    completion(null); return@httpClient
                }
                /* Get routeSearch from response */
                completion(routes.get(this.routeIndex) as? JSONObject)
            }).execute(url)
        }
        catch (e: Throwable) {
            // Failures while creating or starting the HTTP task also reach the caller as null.
            utilities.msg("cannot create google api url")
            completion(null)
        }
    }

    /* Returns if travel mode of the current route is valid
     */
    fun isTravelModeValid(route: Any?): Boolean? {
        val routeSearch = (route as? JSONObject) ?: return null /* Casting */
        this.routeToLegs(route = routeSearch)
        return null
    }

    /* Returns distance from the given routeSearch in meters
     */
    fun getDistanceFromRoute(route: Any?): Double? {
        val routeSearch = (route as? JSONObject) ?: return null /* Casting */
        /* Parse distance from googles routeSearch data */
        val legs = this.routeToLegs(route = routeSearch) ?: return null
        if (legs.length() <= 0) return null
        // Values are in meters. get throws when a leg has no "distance" key; only non-object
        // values are skipped. A missing "value" gives NaN from optDouble. Example: legs of 1200
        // and 800 give 2000.0.
        val distanceValues = legs.iterator().asSequence().mapNotNull { (it.get("distance") as? JSONObject) }.map {
            it.optDouble("value")
        }.toList()
        // No legs returns null at the check above; legs without usable distance objects sum to
        // 0.0.
        return if (distanceValues.isNotEmpty()) { distanceValues.reduce { sum, element -> sum + element } } else { 0.0 } /* calculate the overall distance of all legs */
    }

    /* Returns duration from the given routeSearch.
     */
    fun getDurationFromRoute(route: Any?): Double? {
        //Check JSON
        val route = (route as? JSONObject) ?: return null /* Casting */
        /* Parse duration from googles routeSearch data */
        val legs = this.routeToLegs(route = route) ?: return null
        if (legs.length() <= 0) return null
        // Same rules as the distance sum; the Directions API gives duration values in seconds.
        val durationValues = legs.iterator().asSequence().mapNotNull { (it.get("duration") as? JSONObject) }.map {
            it.optDouble("value")
        }.toList()
        return if (durationValues.isNotEmpty()) { durationValues.reduce { sum, element -> sum + element } } else { 0.0 } /* calculate the overall duration of all legs */
    }

    /* Tries to get legs JSON from the given routeSearch
     */
    fun routeToLegs(route: Any?): JSONArray? {
        val routeSearch = (route as? JSONObject) ?: run { utilities.msg("error: directions request return type not JSON"); return null }
        // get throws JSONException if "legs" is absent; the null branch only covers a value that
        // is not an array.
        return (routeSearch.get("legs") as? JSONArray) ?: run { System.out.print("routeSearch could not be found"); return null }
    }

    /* Decodes google path-points to a point path and returns the resulting point path
    */
    fun decodePoints(encodedString: String): List<point> {
        // PolyUtil decodes the Google encoded polyline format into LatLng values.
        return PolyUtil.decode(encodedString).map {
            point(latLng = it)
        }
    }

    /* Discovers the google path and returns that list of points for it
     */
    fun routeJSONToPoints(route: Any?): Array<point>? {
        /* Parse path from googles routeSearch data */
        val routeSearch = (route as? JSONObject) ?: return null /* Casting */
        // get throws when the key is absent; this check only catches a value that is not an
        // object. getString below also throws if "points" is missing.
        val overviewJson = (routeSearch.get("overview_polyline")) as? JSONObject
        if (overviewJson == null) {
            utilities.msg("error: directions request has no overview_polyline JSON")
            return null
        }
        val encodedString = overviewJson.getString("points")
        val decodedPoints = this.decodePoints(encodedString = encodedString)
        return decodedPoints.toTypedArray()
    }

}
