/*
 * Converts opening hours between a JSON record, a compact string and display text.
 * compressFromJSON reads open and close minutes for weekdays, Saturdays, Sundays and holidays in
 * JSONPaths order. It picks one of four encodings, marked by the first character from code, and
 * decompressToTimeArray turns that back into one "HH:MM ~ HH:MM" or status string per entry.
 * Within a day, 0/0 means unknown and 0/1 means closed, and both directions rely on that pairing.
 * The rest formats minutes in a 12-hour style, finds the weekday and checks today's date against a
 * holiday list.
 */
package jp.co.cyvolor.evsupport_eu.models.otherClasses

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

import jp.co.cyvolor.evsupport_eu.other.constants
import jp.co.cyvolor.evsupport_eu.other.utilities

import org.json.JSONObject

object openingHoursClass {
    object code {
        const val allUnknown = "0"
        const val all24 = "1"
        const val allSame = "2"
        const val variable = "3"
    }

    object status {
        const val unknown = "Unknown"
        const val closed = "Closed"
    }

    enum class dayOfWeek { sunday, monday, tuesday, wednesday, thursday, friday, saturday }

    val closedDaySymbol: String = "-"
    val sameAsPreviousDaySymbol: String = "*"
    val keyClosed: String = "Closed"

    val keys: Array<String> = arrayOf("Weekdays", "Saturdays", "Sundays", "Holidays")

    /**
     * keys and JSONPaths share one order, so index i in both refers to the same kind of day.
     */
    val JSONPaths: Array<Array<String>> = arrayOf(
        arrayOf("OpenWk", "CloseWk"),
        arrayOf("OpenSa", "CloseSa"),
        arrayOf("OpenSu", "CloseSu"),
        arrayOf("OpenHo", "CloseHo")
    )

    // Encodes the opening hours as a code prefix followed by the times in minutes
    fun compressFromJSON(json: JSONObject): String {

        val data = JSONPaths.map { day ->
            day.map {
                // Each path is looked up on its own and its first value is cast to Int, so data
                // ends up as four [open, close] pairs in minutes.
                utilities.getValuesFromJSONPath(listOf(it), json).map { item -> item as Int }.first()
            }.toTypedArray()
        }.toTypedArray()

        // The order matters: a record of all zero pairs counts as unknown before any other test,
        // and four 0/1440 pairs become "1". Equal pairs give "2" plus two 4-wide fields, e.g. 480
        // and 1200 give "2 4801200".
        return when {
            JSONPaths.size == numUnknown(data) -> code.allUnknown
            JSONPaths.size == num24Hours(data) -> code.all24
            isAllDaysSame(data)                -> getAllDaysSameString(data)
            else                               -> getVariableDaysString(data)
        }
    }

    fun numUnknown(data: Array<Array<Int>>): Int = data.count { day -> day.all{ time -> time == 0 }}

    fun num24Hours(data: Array<Array<Int>>): Int = data.count { day -> day[0] == 0 && day[1] == 1440 }

    /**
     * Open times and close times are compared as separate sets, and each must collapse to a single
     * value.
     */
    fun isAllDaysSame(data: Array<Array<Int>>): Boolean =
        data.map{ it[0] }.toSet().size == 1 && data.map { it[1] }.toSet().size == 1

    fun getAllDaysSameString(data: Array<Array<Int>>): String {
        val openTime = String.format("%4d", data[0][0])
        val closeTime = String.format("%4d", data[0][1])
        return code.allSame + openTime + closeTime
    }

    fun getVariableDaysString(data: Array<Array<Int>>): String {
        // "--" can never equal an 8-character field, so the first open day is always written out
        // in full.
        var previousCode = "--"
        var code = code.variable
        data.forEach { day ->
            if(day[0] == 0 && day[1] == 1) {
                // Closed days do not update previousCode, so a later "*" still repeats the last
                // open day, and the decoder matches this by skipping Closed entries. E.g. weekdays
                // and Saturday 480–1200, Sunday closed and holidays 480–1200 give "3 4801200*-*".
                code += closedDaySymbol
            } else {
                val openTime = String.format("%4d", day[0])
                val closeTime = String.format("%4d", day[1])
                val newCode = openTime + closeTime
                if(newCode == previousCode) {
                    code += sameAsPreviousDaySymbol
                } else {
                    previousCode = newCode
                    code += newCode
                }
            }
        }
        return code
    }

    fun decompressToTimeArray(data: String): Array<String> = when {
        // An unknown record yields a single entry rather than one per day.
        data.substring(0,1) == code.allUnknown -> arrayOf(status.unknown)
        data.substring(0,1) == code.all24      -> Array(JSONPaths.size) { serviceClass.L("24 spots") }
        data.substring(0,1) == code.allSame    -> {
            // Only the exact 9-character form, "2" plus two 4-wide fields, is read; intFrom strips
            // the padding spaces, so " 480" becomes 480.
            if(data.length == 9) {
                val openTime  = intFrom(data, 1, 5)
                val closeTime = intFrom(data, 5, 9)
                if(openTime != null && closeTime != null) {
                    Array(JSONPaths.size) { dayToTimes(openTime, closeTime) }
                } else {
                    arrayOf(status.unknown)
                }
            } else {
                Array(JSONPaths.size) { status.unknown }
            }
        }
        else                                   -> decompressVariableDayTimes(data)
    }

    // Each day is either a one-character symbol or eight characters of open and close minutes
    fun decompressVariableDayTimes(data: String): Array<String> {
        // count is the read position just after the code character; a symbol advances it by one
        // and a time pair by eight.
        var count = 1
        val times = mutableListOf<String>()
        (0 until JSONPaths.size).forEach { _ ->
            val next = count + 1
            // If the string is too short for the next character, nothing is added for that day, so
            // times ends short and the result falls to the single empty string below.
            stringFrom(data, count, next)?.let{ value ->
                when {
                    value == closedDaySymbol -> {
                        times.add(dayToTimes(0, 1))
                        count = next
                    }
                    value == sameAsPreviousDaySymbol -> {
                        // Assumes an earlier open day was already decoded; a leading "*" throws.
                        times.add(times.last { it != status.closed })
                        count = next
                    }
                    else -> {
                        // For " 4801200" read at count 1, this yields 480 and 1200 and leaves
                        // count at 9; a field cut short by the end of the string gives null, and
                        // the day is shown as Closed.
                        val openTime = intFrom(data, count, (count+4))
                        val closeTime = intFrom(data, (count + 4), (count + 8))
                        count += 8
                        if (openTime != null && closeTime != null) {
                            times.add(dayToTimes(openTime, closeTime))
                        } else {
                            times.add(dayToTimes(0, 1))
                        }
                    }
                }
            }
        }

        return when {
            JSONPaths.size != times.size -> arrayOf("")
            else -> times.toTypedArray()
        }
    }

    fun intFrom(data: String, start: Int, end: Int): Int? = stringFrom(data, start, end)?.toInt()

    fun stringFrom(data: String, start: Int, end: Int): String? = when {
        // Returns null instead of throwing when end runs past the string; spaces are removed so
        // padded fields parse as integers.
        data.length < end -> null
        else                          -> data.substring(start, end).replace(" ", "")
    }

    val separator: String = " ~ "
    fun dayToTimes(open: Int, close: Int): String = when {
        open == 0 && close == 0 -> status.unknown
        open == 0 && close == 1 -> status.closed
        else                    -> "${minuteDataToStringEVSmartFormat(open)}${separator}${minuteDataToStringEVSmartFormat(close)}"
    }

    fun minuteDataToStringGoogleFormat(minuteData: Int): String {

        // 1440 is moved back one minute so the end of the day prints as 11:59PM rather than 12AM;
        // 780 gives "1PM", 0 gives "12AM" and 615 gives "10:15AM".
        val d = if (minuteData == 1440) -1 else 0
        val hours = (minuteData + d) / 60
        val minutes = (minuteData + d) % 60

        val suffix = if (hours < 12) "AM" else "PM"
        val time_minutes = (if (minutes > 0) ":" + String.format("%02d", minutes) else "")
        val time_hours = (if (hours % 12 == 0) 12 else hours % 12).toString()

        return time_hours + time_minutes + suffix
    }

    fun minuteDataToStringEVSmartFormat(minuteData: Int): String {
        // There is no 12-hour wrap here: 1440 becomes "24:00" and 480 becomes "08:00".
        val hours   = String.format("%02d", minuteData / 60)
        val minutes = String.format("%02d", minuteData % 60)
        return "$hours:$minutes"
    }

    /**
     * Values outside the seven Calendar day constants map to null.
     */
    fun androidDayFormatToLocal(day: Int): dayOfWeek? = when(day) {
        Calendar.SUNDAY    -> dayOfWeek.sunday
        Calendar.MONDAY    -> dayOfWeek.monday
        Calendar.TUESDAY   -> dayOfWeek.tuesday
        Calendar.WEDNESDAY -> dayOfWeek.wednesday
        Calendar.THURSDAY  -> dayOfWeek.thursday
        Calendar.FRIDAY    -> dayOfWeek.friday
        Calendar.SATURDAY  -> dayOfWeek.saturday
        else               -> null
    }

    fun getDayOfWeek(): dayOfWeek? {
        val day = Calendar.getInstance()
        return androidDayFormatToLocal(day.get(Calendar.DAY_OF_WEEK))
    }

    val dateFormat = "yyyy-MM-dd"
    fun getDayOfWeek(day: String): dayOfWeek? {
        // Expects yyyy-MM-dd text; SimpleDateFormat.parse throws ParseException on text it cannot
        // read.
        val dateFormatter = SimpleDateFormat(dateFormat).parse(day)
        val calendarInstance = Calendar.getInstance()
        calendarInstance.time = dateFormatter!!
        val dayOfWeekValue = calendarInstance.get(Calendar.DAY_OF_WEEK)
        return androidDayFormatToLocal(dayOfWeekValue)
    }

    fun isPublicHoliday(): Boolean {
        val calendarInstance = Calendar.getInstance()

        // On a Monday the date moves forward one day, so it is Tuesday's date that is looked up.
        if(getDayOfWeek() == dayOfWeek.monday) {
            calendarInstance.add(Calendar.DATE, 1)
        }

        // The default locale's display country name is the key into publicHolidaysByRegionCode,
        // and the date is compared as yyyy-MM-dd text; with no entry for that key the result is
        // false.
        val country = Locale.getDefault().displayCountry ?: "ja"
        if(constants.publicHolidaysByRegionCode.containsKey(country)) {
            constants.publicHolidaysByRegionCode[country]?.let{
                return it.contains(SimpleDateFormat(dateFormat).format(calendarInstance.time))
            }
        }

        return false
    }
}
