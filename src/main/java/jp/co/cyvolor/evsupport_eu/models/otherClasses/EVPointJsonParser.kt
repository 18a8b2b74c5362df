/*
 * Turns charging-point JSON objects into fullType values. Each record is read through
 * JSONHandlerClass. If a required field is missing or has the wrong type, the single-item parse
 * logs it and returns null. Otherwise it builds a coordinate, a spot ID with a pin code, a details
 * JSONObject and a filter mask. The array overload runs the single-item parse on every element and
 * drops the nulls.
 */
package jp.co.cyvolor.evsupport_eu.models.otherClasses

import jp.co.cyvolor.evsupport_eu.models.dataTypes.coordinateClass.point
import jp.co.cyvolor.evsupport_eu.models.dataTypes.pointsClass.fullType
import jp.co.cyvolor.evsupport_eu.models.dataTypes.spotIDType
import jp.co.cyvolor.evsupport_eu.models.filterClasses.pointFilterClass
import jp.co.cyvolor.evsupport_eu.models.genericClasses.JSONClasses.JSONHandlerClass
import jp.co.cyvolor.evsupport_eu.models.imageClasses.pinImageCacheClass
import jp.co.cyvolor.evsupport_eu.other.constants
import jp.co.cyvolor.evsupport_eu.other.nativeExtensions.mappable
import jp.co.cyvolor.evsupport_eu.other.utilities.msg

import org.json.JSONArray
import org.json.JSONObject

class EVPointJsonParser {
    companion object {

        //Point
        fun parseJSON(item : JSONObject) : fullType? {

            // getValue takes a list of keys, with a single key everywhere here except the two-key
            // pin-name lookup.
            val jsonhc = JSONHandlerClass(item)

            // Because of as?, a Name that is present but not a String is treated as missing and
            // rejects the record.
            val name = jsonhc.getValue(listOf("Name")) as? String ?: run {
                msg("JSON item missing: Name",item)
                return null
            }

            val pinName = jsonhc.getValue(listOf("eurommcpinsetter", "pinname")) as? String  ?: run {
                msg("JSON item missing: eurommcpinsetter",item)
                return null
            }

            // Longitude is tried first as a Double and then as an Int. For example, a whole-number
            // 139 fails the Double cast and comes back as 139.0. The "wrong type" log fires
            // whenever the Double cast fails, including when the key is absent.
            var lon =  jsonhc.getValue(listOf("Longitude")) as? Double ?: constants.nullValues.nonCoordinateValue
            if (lon == constants.nullValues.nonCoordinateValue) {
                lon =
                    (jsonhc.getValue(listOf("Longitude")) as? Int)?.toDouble() ?: constants.nullValues.nonCoordinateValue
                msg("JSON item wrong type: lon",item)
            }
            // If the value still equals the sentinel after both casts, it was absent or
            // non-numeric.
            if (lon == constants.nullValues.nonCoordinateValue) {
                msg("JSON item missing: lon",item)
                return null
            }

            // Latitude goes through the same Double-then-Int fallback as longitude.
            var lat =  jsonhc.getValue(listOf("Latitude")) as? Double ?: constants.nullValues.nonCoordinateValue
            if (lat == constants.nullValues.nonCoordinateValue) {
                lat =
                    (jsonhc.getValue(listOf("Latitude")) as? Int)?.toDouble() ?: constants.nullValues.nonCoordinateValue
                msg("JSON item wrong type: lat",item)
            }
            if (lat == constants.nullValues.nonCoordinateValue) {
                msg("JSON item missing: lat",item)
                return null
            }

            // The ID must cast to Int, so a String ID rejects the record.
            val id = jsonhc.getValue(listOf("ID")) as? Int ?: run {
                msg("JSON item missing: ID",item)
                return null
            }

            val pricingNotes = jsonhc.getValue(listOf("PricingNotes")) as? String  ?: run {
                msg("JSON item missing pricingNotes",item)
                return null
            }

            // Unlike PricingNotes, opening hours are optional and default to an empty string.
            val openingHours    = jsonhc.getValue(listOf("OpenCloseText")) as? String ?: ""


            // The three helpers below are given the whole raw item, not the fields extracted
            // above.
            val paymentOptions = paymentOptionCompressionClass.jsonToData(item)

            val plugCounts = plugCompressionClass.jsonToData(item)

            val plugOutputs = plugOutputCompressionClass.jsonToData(item)


            var json = JSONObject()

            json.put("name",name)
            json.put("pricingNotes",pricingNotes)
            json.put("openingHours",openingHours)
            json.put("plugCounts",plugCounts)
            json.put("plugOutputs",plugOutputs)
            json.put("paymentOptions",paymentOptions)

            // point takes longitude before latitude. toShort keeps only the low 16 bits of the pin
            // code, and the filter mask is computed from the raw item.
            return fullType(point(lon,lat),
                spotIDType(ID = id , pinCode = pinImageCacheClass.name.pinNameToCode(pinName).toShort()),
                json,pointFilterClass.pointToMask(item))
        }



        // Array version
        fun parseJSON(items : JSONArray?) : Array<fullType> {
            // A null array yields an empty array rather than null.
            if (items == null) {
                msg("Warning: no items")
                return emptyArray()
            }
            // Records that fail parsing are dropped, so ten items with two missing IDs give eight
            // results.
            return items.mappable.mapNotNull { parseJSON(it) }.toTypedArray()
        }
    }
}
