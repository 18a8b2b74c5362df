/*
 * Holds the charging point currently on screen and turns fields of its info object into display
 * values for an info view. Callers swap the point with updatePoint, and every getter then reads
 * from that new point. The string getters return null for an empty field. getPlugs walks the
 * connector filter options alongside the decoded plug counts and outputs, keeps only options whose
 * bit is set in the point's mask, and lists fast plugs before slow ones.
 */
package jp.co.cyvolor.evsupport_eu.fragments.infoViews.pointInfo

import jp.co.cyvolor.evsupport_eu.models.dataTypes.availabilityData
import jp.co.cyvolor.evsupport_eu.models.dataTypes.pointsClass.fullType
import jp.co.cyvolor.evsupport_eu.models.filterClasses.filterOptionsClass
import jp.co.cyvolor.evsupport_eu.models.filterClasses.optionType
import jp.co.cyvolor.evsupport_eu.models.otherClasses.EVPlugTypeID
import jp.co.cyvolor.evsupport_eu.models.otherClasses.paymentOptionCompressionClass
import jp.co.cyvolor.evsupport_eu.models.otherClasses.plugCompressionClass
import jp.co.cyvolor.evsupport_eu.models.otherClasses.plugOutputCompressionClass
import jp.co.cyvolor.evsupport_eu.models.otherClasses.serviceClass
import jp.co.cyvolor.evsupport_eu.other.utilities

class pointInfoSourceClass {
    /**
     * Currently visible point
     */
    var point = fullType()

    var infoArray: List<String> = arrayListOf()

    /**
     * Read from the current point on each access, so it follows updatePoint.
     */
    val ID: Int get() {
        return this.point.identifiers.ID
    }

    /**
     * Update point
     * @param newPoint Variable for the new point
     * @return Boolean to indicate a successful update
     */
    fun updatePoint(newPoint: fullType): Boolean {
        this.point = newPoint

        // No check is made on newPoint, so this reports success every time.
        return true
    }

    fun getTitle(): String? {
        val title = this.point.info.optString("name")

        // An empty name becomes null, so callers test for null rather than for an empty string.
        if (title.length == 0) {
            return null
        }

        return title
    }

    fun getDistance(): String? {
        val distance = this.point.info.optString("distance")

        if (distance == null || distance.length == 0) {
            return null
        }

        return distance
    }

    fun getDuration(): String? {
        val duration = this.point.info.optString("duration")

        if (duration == null || duration.length == 0) {
            return null
        }

        return duration
    }

    fun getTimes(): String? {
        val times = this.point.info.optString("openingHours")

        if (times == null || times.length == 0) {
            return null
        }

        return times
    }

    fun getPlugs(): List<List<String>>? {
        val plugCounts = this.point.info.optString("plugCounts")
        val plugOutputs = this.point.info.optString("plugOutputs")

        // With no plug counts, this logs the whole info object and returns null. That differs from
        // the empty list returned below when the connector group has no starting index.
        if (plugCounts.length == 0) {
            utilities.msg(
                "Error; no plugs",
                this.point.info.toString()
            )
            return null
        }

        var extractedPlugCounts = plugCompressionClass.dataToArray(plugCounts)
        var extractedPlugOutputs = plugOutputCompressionClass.dataToArray(plugOutputs)

        // Offset of the connector group within the mask: if the group starts at 10, option 2
        // checks mask bit 12.
        val newOptionIndex = filterOptionsClass.instance.startingIndexOfGroup(
            filterOptionsClass.instance.connectorID.key
        ) ?: return emptyList()

        val fastCharger = mutableListOf<List<String>>()
        val slowCharger = mutableListOf<List<String>>()

        // Joins every fast-plug id list into one collection for the membership test below.
        val ultraFastPlugs = plugCompressionClass.mapToFastPlug.values.reduce { acc, ints -> acc + ints}

        filterOptionsClass.instance.connectorID.options.forEachIndexed { index: Int, optionType: optionType ->
            /**
             * Skip options not set in the point's mask, or when no plug counts are left
             */
            if (!point.mask.getBitAtIndex(index + newOptionIndex) || extractedPlugCounts.isEmpty())
            {
                return@forEachIndexed
            }

            // Only options whose bit is set consume a count, so the n-th decoded count pairs with
            // the n-th set connector.
            val id = optionType.valueInPoint as? EVPlugTypeID

            // The value from mapToName serves as the row's label. Options without an id or a
            // mapped label add no row.
            val plugCount = id?.let { plugCompressionClass.mapToName[it] }

            if (id != null && plugCount != null)
            {
                // A count of 2 with output X gives "2 X"; when the outputs run out, just "2".
                var description = "${extractedPlugCounts[0]}"

                val output = extractedPlugOutputs.firstOrNull()

                if (output != null)
                {
                    description += " $output"
                }

                if (ultraFastPlugs.contains(id))
                {
                    fastCharger.add( listOf(plugCount, description) )
                }
                else
                {
                    slowCharger.add( listOf(plugCount, description) )
                }
            }

            // Dropped even when no row was added, which keeps counts and outputs aligned with the
            // set bits.
            extractedPlugCounts = extractedPlugCounts.drop(1)
            extractedPlugOutputs = extractedPlugOutputs.drop(1)
        }

        // Each group is reversed, so later connector options come first within it. Fast plugs
        // precede slow ones.
        return fastCharger.asReversed() + slowCharger.asReversed()
    }

    fun getAvailability(): availabilityData? {
        val availability = this.point.info.opt("availabilityIcon")

        // Gives null when the value is absent or is not availabilityData.
        return availability as? availabilityData
    }

    /**
     * Does this point contain any payment information?
     * @return True if information is available, else false
     */
    fun hasPaymentInformation(): Boolean
    {
        val pricing = this.point.info.optString("pricingNotes")

        // True when pricing notes are non-empty; otherwise true only when payment options are
        // non-empty.
        if (pricing == null || pricing.length == 0)
        {
            val paymentString = this.point.info.optString("paymentOptions")
            return !(paymentString == null || paymentString.length == 0)

        }
        else
        {
            return true
        }
    }

    /**
     * Gets payment information About this point
     * @return Returns the information, or a localized "No information" string
     */
    fun getPaymentInformation(): String
    {
        var info =  ""

        val pricing = this.point.info.optString("pricingNotes")

        if (pricing != null)
        {
            info = pricing
        }

        val paymentString = this.point.info.optString("paymentOptions")

        if (paymentString != null && paymentString.length != 0)
        {
            val paymentPoint = paymentOptionCompressionClass.dataToValue(paymentString)

            // Pricing "A" with decoded payments "B" gives "A\n\nB"; with no pricing, just "B".
            info += if (info.length == 0) paymentPoint else "\n\n$paymentPoint"
        }

        if (info.length == 0 ) {
            // Falls back to the English literal when no localized text is returned.
            return serviceClass.L("No information") ?: "No information"
        } else {
            return info
        }
    }
}
