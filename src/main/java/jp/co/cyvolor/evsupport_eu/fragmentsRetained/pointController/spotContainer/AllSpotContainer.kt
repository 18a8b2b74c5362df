/*
 * Collects the charging spots returned by the spot API into one list, page by page. The companion
 * builds the first-page URL, which BaseSpotContainer.getSpotDataAsyncRecursive fetches. For each
 * page the base class calls add, which parses the Items array and appends the results to spots, so
 * spots grows across pages in the order they arrive.
 */
package jp.co.cyvolor.evsupport_eu.fragmentsRetained.pointController.spotContainer

import java.net.URL

import jp.co.cyvolor.evsupport_eu.models.dataTypes.coordinateClass.point
import jp.co.cyvolor.evsupport_eu.models.dataTypes.pointsClass.fullType
import jp.co.cyvolor.evsupport_eu.models.genericClasses.JSONClasses.JSONHandlerClass
import jp.co.cyvolor.evsupport_eu.models.otherClasses.EVPointJsonParser
import jp.co.cyvolor.evsupport_eu.models.otherClasses.EVsmartAPIClass
import jp.co.cyvolor.evsupport_eu.other.utilities

import org.json.JSONArray

class AllSpotContainer: BaseSpotContainer() {
    companion object {
        val getCount = 500
        // first spot request: 1000 km around (0,0), getCount spots per page
        fun getUrl(): URL {
            return EVsmartAPIClass.getURIPointNear(point(0.0,0.0),1000.0, getCount)
        }
    }

    /**
     * Nothing here clears the list, so a second fetch with the same instance appends to the
     * earlier results.
     */
    var spots = mutableListOf<fullType>()

    override fun add(json: JSONHandlerClass):Boolean {
        // the response holds the spots of one page in "Items"
        (json.getValue(listOf("Items")) as? JSONArray)?.let { array ->
            val tmp = EVPointJsonParser.parseJSON(array)
            // Returning false makes the base class stop following NextPageLink, so an empty page
            // ends the fetch.
            if (tmp.size == 0) {
                utilities.msg("Error: no spots!")
                return false
            }
            tmp.firstOrNull { it.identifiers.ID == 3376816 }?.let {
                utilities.msg("found 3376816")
            }

            spots.addAll(tmp)
            if (spots.size == 0) {
                utilities.msg("Error: zero spot data in response", json.asStr)
                return false
            }
            return true
        }
        utilities.msg("Error: cannot parse Items from JSON", json.asStr)
        return false
    }
}
