/*
 * Holds the label, coordinate and image name for one route marker, plus the Marker once placed,
 * and thins a point path by dropping each point lying within 0.005 of the last kept point.
 */
package jp.co.cyvolor.evsupport_eu.models.mapAPIClasses

import com.google.android.gms.maps.model.Marker

import jp.co.cyvolor.evsupport_eu.models.dataTypes.coordinateClass.point
import jp.co.cyvolor.evsupport_eu.models.genericClasses.euclideanDistanceClass

class routeMapPointClass(val title: String? = null, val subtitle: String? = null, val coordinate: point? = null, var imageName: String? = null) {

    var marker: Marker? = null

    companion object {

        /* Removes points that are not farther than 0.005° from the preceding kept point */
        fun removeRedundantPoints(points: Array<point>): Array<point> {
            val mutablePoints = points.toMutableList()
            var nextIndexToCheck = 0
            // The index moves on only when a point is kept, so each candidate is compared against
            // the last kept point; for example, with spacings of 0.003 and 0.003, the middle point
            // is dropped and the third (0.006 away) is kept.
            while( nextIndexToCheck + 1 < mutablePoints.size ) {
                when( euclideanDistanceClass.coordinateDoublesToDegrees(pointA = mutablePoints[nextIndexToCheck], pointB = mutablePoints[nextIndexToCheck+1]) <= 0.005 ) {
                    true -> { mutablePoints.removeAt(index = nextIndexToCheck+1) }
                    false -> { ++nextIndexToCheck }
                }
            }
            return mutablePoints.toTypedArray()
        }

    }

}
