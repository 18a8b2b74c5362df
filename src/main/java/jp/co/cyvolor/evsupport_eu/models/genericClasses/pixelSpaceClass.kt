package jp.co.cyvolor.evsupport_eu.models.genericClasses

import jp.co.cyvolor.evsupport_eu.models.dataTypes.coordinateClass.box
import jp.co.cyvolor.evsupport_eu.models.dataTypes.coordinateClass.point

import kotlin.math.PI
import kotlin.math.atan
import kotlin.math.exp
import kotlin.math.ln
import kotlin.math.log2
import kotlin.math.max
import kotlin.math.min
import kotlin.math.pow
import kotlin.math.tan

/**
 * Converts degrees to Web Mercator space in radians. X spans [-π, π] for longitude -180 to 180.
 */
class pixelSpaceClass {
    companion object {
        /**
         * π/180 and 180/π to 11 decimals.
         */
        private val _PIinverse180: Double = 0.01745329251
        private val _180InversePI: Double  = 57.2957795131

        /**
         * box argument order is left, right, bottom, top.
         */
        fun boxToPixelBox(box: box): box {
            return box(longitudeToX(box.left),
                        longitudeToX(box.right),
                        latitudeToY(box.bottom),
                        latitudeToY(box.top))
        }

        fun pixelBoxToBox(box: box): box {
            return box(XToLongitude(box.left),
                        XToLongitude(box.right),
                        YToLatitude(box.bottom),
                        YToLatitude(box.top))
        }
        
        fun pointToPixelPoint(point: point): point {
            return point(longitudeToX(point.x),
                         latitudeToY(point.y))
        }
        
        fun pixelPointToPoint(point: point): point {
            return point(XToLongitude(point.x),
                         YToLatitude(point.y))
        }

        fun getZoomFromRegion(region: box): Double {
            val region_pixel_space = boxToPixelBox(region)
            // Where X is the shorter side
            val _x = min(region_pixel_space.width, region_pixel_space.height)
            // Normal world, need to multiply by 2pi
            val _n = 2 * PI
            // Example: a shorter side of 2π gives zoom 0, and π/2 gives log2(4) = 2. A zero-length
            // side gives positive infinity.
            val _z = log2( _n / _x )

            return _z
        }

        fun setRegionWithZoom(region: box, zoom: Double): box {
            return setRegionWithZoom(region.center(), zoom)
        }

        // Most maps use the same map zoom for the entire world with each zoom level extending the pixel size
        // As a result, approximating the pixelSpaceClass distance by multiply the degreesDiff by a power of 2 is sufficient for results
        fun setRegionWithZoom(center: point, zoom: Double): box {
            val center_pixelSpace = pointToPixelPoint(center)

            // Assume Y=X distance for webmap
            val deltaHalfSpanPixelSpace = 2.0.pow(-zoom) *  2.0 * PI * 0.5

            // Each edge is clamped to [-pi, pi] on its outer side only
            val maxX = max(-PI, center_pixelSpace.x - deltaHalfSpanPixelSpace)
            val minX = min(PI, center_pixelSpace.x + deltaHalfSpanPixelSpace)
            val maxY = max(-PI, center_pixelSpace.y - deltaHalfSpanPixelSpace)
            val minY = min(PI, center_pixelSpace.y + deltaHalfSpanPixelSpace)

            // In left, right, bottom, top order, maxX is the left edge and minY the top edge.
            val region_in_pixelSpace = box(maxX,
                                            minX,
                                            maxY,
                                            minY)

            return pixelBoxToBox(region_in_pixelSpace)
        }

        private fun degreesToRadians(degree: Double): Double { return (degree * this._PIinverse180); }
        private fun radiansToDegrees(radian: Double): Double { return (radian * this._180InversePI); }

        fun longitudeToX(longitude: Double): Double {
            return degreesToRadians(longitude)
        }

        fun latitudeToY(latitude: Double): Double {
            // Mercator projection
            return ln(tan(PI / 4 + degreesToRadians(latitude) / 2))
        }

        fun XToLongitude(pixelX: Double): Double {
            return radiansToDegrees(pixelX)
        }

        fun YToLatitude(pixelY: Double): Double {
            // Inverse Mercator projection
            return radiansToDegrees(atan(exp(pixelY)) * 2 - PI / 2)
        }

    }
}
