/*
 * Reads the normal and high-speed charger counts of one station from a JSON object into two
 * category values, each starting at 0/0. The init block reads a category only when its usemanku
 * flag is true, since test is false. It replaces the default only when both the available count
 * and the total count are Int values. isValid on the outer class then reports whether either
 * category has a nonzero total.
 */
package jp.co.cyvolor.evsupport_eu.models.dataTypes

import jp.co.cyvolor.evsupport_eu.other.utilities
import org.json.JSONObject

/**
 * Class so the retrieval of the availability related data from a JSONObject can be done in a single area.
 * Also keeps these values bundled in a simple place.
 */
class availabilityData(point: JSONObject//point with all availability data
) {
    /**
     * Holds one available/total pair; toString gives 3/8 for available 3 and total 8.
     */
    data class category(var available: Int,//Number of viable charge points available
                        var total: Int//Total number of charge points
    ) {
        private var valid: Boolean = false

        fun setValid(isValid: Boolean) {
            valid = isValid
        }

        /**
         * While test is false, the result depends only on total: a total of 0 gives false and any
         * other total gives true.
         */
        fun isValid(): Boolean {
            return (test || total != 0)
        }

        override fun toString(): String {
            return "$available/$total" }

        companion object {
            /**
             * The getter builds a new 0/0 instance on each access, so normal and quick never start
             * out as the same mutable object.
             */
            val nullValue: category get() = category(0, 0)
        }
    }

    var normal: category = category.nullValue
    var quick : category = category.nullValue

    init {
        //Normal mode
        point.let { point ->
            val normalUsemanku = utilities.getValuesFromJSONPath(listOf("stationmanku", "normal", "usemanku"), point).filterIsInstance<Boolean>().firstOrNull()
            if (test || normalUsemanku == true) {
                val normalAvailable = utilities.getValuesFromJSONPath(listOf("stationmanku", "normal", "count", "available"), point).filterIsInstance<Int>().firstOrNull()
                val normalTotal     = utilities.getValuesFromJSONPath(listOf("stationmanku", "normal", "totalcount")         , point).filterIsInstance<Int>().firstOrNull()
                // A missing or non-Int count leaves normal at 0/0, which isValid reports as
                // invalid; the quick block below follows the same rule.
                if (normalAvailable != null && normalTotal != null) {
                    normal = category(normalAvailable, normalTotal)
                }
            }
        }


        //Quick mode
        point.let { point ->
            val highspeedUsemanku = utilities.getValuesFromJSONPath(listOf("stationmanku", "highspeed", "usemanku"), point).filterIsInstance<Boolean>().firstOrNull()
            if (test || highspeedUsemanku == true) {
                val highspeedAvailable = utilities.getValuesFromJSONPath(listOf("stationmanku", "highspeed", "count", "available"), point).filterIsInstance<Int>().firstOrNull()
                val highspeedTotal     = utilities.getValuesFromJSONPath(listOf("stationmanku", "highspeed", "totalcount")         , point).filterIsInstance<Int>().firstOrNull()
                if (highspeedAvailable != null && highspeedTotal != null) {
                    quick = category(highspeedAvailable, highspeedTotal)
                }
            }
        }
    }

    private var valid = false
    fun setValid(isValid: Boolean) {
        valid = isValid
    }

    fun isValid(): Boolean {
        return (normal.isValid() || quick.isValid())
    }

    companion object {
        private const val test: Boolean = false
    }
}
