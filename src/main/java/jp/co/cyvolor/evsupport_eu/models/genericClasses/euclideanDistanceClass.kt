/*
 * Measures the distance between coordinate points where y is latitude and x is longitude, both in
 * degrees. One helper gives a flat distance in degree units. Another gives the great-circle
 * distance in metres by the haversine formula. A third formats that metre value as text through
 * the utilities formatter.
 */
package jp.co.cyvolor.evsupport_eu.models.genericClasses

import jp.co.cyvolor.evsupport_eu.models.dataTypes.coordinateClass.point
import jp.co.cyvolor.evsupport_eu.other.utilities

import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.pow
import kotlin.math.sin
import kotlin.math.sqrt

class euclideanDistanceClass {
    companion object {
        /**
         * Sphere radius in metres, used as the scale from a central angle to a distance.
         */
        val radiusOfEarth: Double = 6378137.0
        fun delta(pointA: point, pointB: point): point {
            return point(pointA.x - pointB.x, pointA.y - pointB.y)
        }

        /**
         * Plain Pythagorean distance in degrees; it ignores that a degree of longitude shrinks
         * toward the poles.
         */
        fun coordinateDoublesToDegrees(pointA: point, pointB: point): Double {
            return sqrt((pointA.x - pointB.x).pow(2) + (pointA.y - pointB.y).pow(2))
        }

        fun coordinateDoublesToMeters(pointA: point, pointB: point): Double {
            // Yup, it's actually this complicated to get the distance between two lat/long coords.
            val deltaBetweenCoordinates = delta(pointA, pointB)
            // Haversine term: for two points 1° apart in latitude on one meridian, a = sin(0.5°)²
            // ≈ 7.6e-5.
            val a =
                sin(degreesToRadians(deltaBetweenCoordinates.y) / 2).pow(2) + cos(
                    degreesToRadians(
                        pointA.y
                    )
                ) * cos(
                    degreesToRadians(
                        pointB.y
                    )
                ) * sin(
                    degreesToRadians(deltaBetweenCoordinates.x) / 2
                ).pow(
                    2
                )

            // Central angle in radians: the example above gives c ≈ 0.01745, and 6378137 × c ≈
            // 111,319 m.
            val c = 2 * atan2(sqrt(a), sqrt(1 - a))
            return this.radiusOfEarth * c
        }

        fun getEuclideanDistanceString(pointA: point, pointB: point, precision: Int? = null): String {
            return utilities.distanceStringFormatter(euclideanDistanceClass.coordinateDoublesToMeters(pointA, pointB), precision)
        }

        fun degreesToRadians(degrees: Double): Double {
            return degrees * Math.PI / 180
        }
    }
}
