/*
 * Holds one spot's full record (coordinate, identifiers, a JSON info object and a mask), but
 * equality and hashing use only the spot ID. Sets and maps therefore treat an updated copy of a
 * spot as the same entry, and isDifferent is the separate check for changed contents.
 */
package jp.co.cyvolor.evsupport_eu.models.dataTypes.pointsClass

import jp.co.cyvolor.evsupport_eu.models.dataTypes.coordinateClass.point
import jp.co.cyvolor.evsupport_eu.models.dataTypes.spotIDType
import jp.co.cyvolor.evsupport_eu.models.filterClasses.maskType

import org.json.JSONException
import org.json.JSONObject

data class fullType(

    var coordinate: point                           = point(),
    var identifiers: spotIDType                     = spotIDType(),
    var info: JSONObject                            = JSONObject(),
    var mask: maskType                              = maskType()

    ) {
    val hashValue: Int get() = identifiers.ID

    companion object {

        // Compares location, identifiers, mask and the displayed info fields of two spots
        @Throws( JSONException::class )
        fun isDifferent( lhs: fullType, rhs: fullType ): Boolean {

            if ( lhs.coordinate != rhs.coordinate ) { return true }
            if ( lhs.identifiers != rhs.identifiers ) { return true }

            if ( lhs.mask != rhs.mask ) { return true }

            // JSONObject.get throws JSONException for a missing key, so every one of these keys
            // must exist in both info objects.
            for ( key in listOf( "name", "pricingNotes", "openingHours", "plugCounts" )
            ) { if ( lhs.info[ key ] != rhs.info[ key ] ) { return true } }

            return false

        }

    }

    override fun equals( other: Any? ): Boolean =
        when ( other ) {

            is fullType -> hashValue == other.hashValue

            else        -> false

        }

    override fun hashCode(): Int = hashValue

    /**
     * Removing an absent key does nothing, so repeated calls are harmless.
     */
    fun clearUpdates() {

        info.remove( "availabilityIcon" )
        info.remove( "distance" )
        info.remove( "duration" )

    }

}
