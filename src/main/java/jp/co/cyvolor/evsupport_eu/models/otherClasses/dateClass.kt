/*
 * Holds a date and time as six plain integer fields and converts it to and from dash-separated
 * strings, java.util.Date values and Parcels. The string routes all rely on defaultStringFormat
 * and delimiter. A Date is formatted with the pattern and split back into fields, and toNative
 * parses toDefaultString with the same pattern, so both must keep the same field order. Fields set
 * directly are not range-checked; they are normalized only when a value passes through Date or
 * Calendar. The companion builds a date from a fixed build string, reads the current time in the
 * device zone or in UTC, and orders two values field by field.
 */
package jp.co.cyvolor.evsupport_eu.models.otherClasses

import android.os.Parcel
import android.os.Parcelable

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone

import jp.co.cyvolor.evsupport_eu.other.utilities

/**
 * Month is 1-based, as it appears in the formatted string. Because this is a data class, equality
 * and hashCode compare all six fields.
 */
data class dateClass(var year: Int = 0, var month: Int = 0, var day: Int = 0, var hour: Int = 0, var minute: Int = 0, var second: Int = 0) : Parcelable {
    constructor(year: Int, month: Int, day: Int)
            : this(year, month, day, 0, 0, 0)
    constructor()
            : this(2019, 1, 1)
    /**
     * Formats the instant in the device's default time zone, since no zone is set on the
     * formatter, and hands the string to the String constructor.
     */
    constructor(date: Date)
            : this(SimpleDateFormat(defaultStringFormat, Locale.JAPAN).format(date))
    /**
     * Starts from the no-argument defaults 2019-1-1 0:0:0, then overwrites them. A string with 3
     * parts sets only the date, and one with 6 parts sets every field. Any other count keeps the
     * defaults silently, and a non-numeric part throws NumberFormatException.
     */
    constructor(date: String) : this() {
        val components = date.split(delimiter)
        when (components.size) {
            3 -> {
                this.year = Integer.parseInt(components[0])
                this.month = Integer.parseInt(components[1])
                this.day = Integer.parseInt(components[2])
            }
            6 -> {
                this.year = Integer.parseInt(components[0])
                this.month = Integer.parseInt(components[1])
                this.day = Integer.parseInt(components[2])
                this.hour = Integer.parseInt(components[3])
                this.minute = Integer.parseInt(components[4])
                this.second = Integer.parseInt(components[5])
            }
        }
    }
    
    // to allow the class to be parcelable
    constructor(parcel: Parcel)
            : this(
            parcel.readInt(),
            parcel.readInt(),
            parcel.readInt(),
            parcel.readInt(),
            parcel.readInt(),
            parcel.readInt()
    ) {}
    
    // to allow the class to be parcelable
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // The order of these writes must match the readInt order in the Parcel constructor, or the
        // fields come back shifted.
        parcel.writeInt(year)
        parcel.writeInt(month)
        parcel.writeInt(day)
        parcel.writeInt(hour)
        parcel.writeInt(minute)
        parcel.writeInt(second)
    }
    
    // to allow the class to be parcelable
    override fun describeContents(): Int {
        return 0
    }
    
    // to allow the class to be parcelable
    companion object CREATOR : Parcelable.Creator<dateClass> {
        
        /**
         * The pattern separates every field with this delimiter, so a formatted Date always splits
         * into exactly six parts.
         */
        val delimiter = "-"
        val defaultStringFormat = "yyyy-MM-dd-HH-mm-ss"
        
        override fun createFromParcel(parcel: Parcel): dateClass {
            return dateClass(parcel)
        }
        
        override fun newArray(size: Int): Array<dateClass?> {
            return arrayOfNulls(size)
        }
        
        /**
         * Splits the fixed string on "." and decodes its fourth part. Any other part count logs an
         * error and returns the 2019-1-1 default.
         */
        fun buildDate(): dateClass {
            val buildDateString = "1.0.6.8125.0"
            val changeList = buildDateString.split(".")
            val buildDateUnparsed =
                if (5 == changeList.size) { // strange format, like we have at the moment
                    Integer.parseInt(changeList[3])
                } else {
                    utilities.msg("Error: cannot parse build date", buildDateString); return dateClass()
                }
            // the last two digits are the day, the rest counts months from a fixed offset
            val day = buildDateUnparsed % 100
            // Worked example for part 8125: day = 25, monthAndYear = 81 + 24167 = 24248, month =
            // 24248 % 12 = 8, year = 24240 / 12 = 2020.
            val monthAndYear = (buildDateUnparsed - day) / 100 + 24167
            val month = monthAndYear % 12
            val year = (monthAndYear - month) / 12
            // The remainder is 0..11, so 1 is added; the example gives 2020-9-25.
            return dateClass(year, month + 1, day)
        }
        
        /**
         * The build date is read as local time and returned as the matching UTC fields.
         */
        fun buildDateUTC(): dateClass {
            val buildDate = buildDate()
            utilities.msg("buildDateUTC", buildDate.toDefaultString, buildDate.japanToUTC.toDefaultString)
            return buildDate.japanToUTC
        }
        
        /**
         * Compares year first and second last, because toIntArray lists the fields from most to
         * least significant. Equal values return false. For example, 2020-9-25 against 2020-10-1
         * is decided by month 9 < 10, which gives true.
         */
        fun lessThan(lhs: dateClass, rhs: dateClass): Boolean {
            val l = lhs.toIntArray
            val r = rhs.toIntArray
            for (i in 0 until l.size) {
                if (l[i] < r[i]) return true
                if (l[i] > r[i]) return false
            }
            return false
        }
        
        /**
         * Formats the current instant with the zone forced to UTC, so the fields are UTC
         * wall-clock values.
         */
        fun nowUTC(): dateClass {
            val date = Calendar.getInstance().time
            val dateFormat = SimpleDateFormat(defaultStringFormat, Locale.JAPAN)
            dateFormat.timeZone = TimeZone.getTimeZone("UTC")
            val dateString = dateFormat.format(date)
            val newDate = dateClass(dateString)
            utilities.msg("nowUTC", newDate.toDefaultString)
            return newDate
        }
        
        /**
         * Same as nowUTC but keeps the device's default zone.
         */
        fun now(): dateClass {
            val date = Calendar.getInstance().time
            val dateFormat = SimpleDateFormat(defaultStringFormat, Locale.JAPAN)
            val dateString = dateFormat.format(date)
            val newDate = dateClass(dateString)
            return newDate
        }
        
    }
    
    /**
     * toNative reads the fields in the device's default zone, so this converts from that zone to
     * UTC. The zone is not fixed to Japan.
     */
    val japanToUTC: dateClass
        get() {
            val dateFormat = SimpleDateFormat(defaultStringFormat, Locale.JAPAN)
            dateFormat.timeZone = TimeZone.getTimeZone("UTC")
            val dateString = dateFormat.format(this.toNative)
            val newDate = dateClass(dateString)
            utilities.msg("japanToUTC", this.toDefaultString, newDate.toDefaultString)
            return newDate
        }
    
    /**
     * Fields are not zero-padded, for example "2020-9-25-0-0-0". The String constructor splits
     * that back into six numbers.
     */
    val toDefaultString: String
        get() {
            val year = year.toString()
            val month = month.toString()
            val day = day.toString()
            val hour = hour.toString()
            val minute = minute.toString()
            val second = second.toString()
            return year + delimiter + month + delimiter + day + delimiter + hour + delimiter + minute + delimiter + second
        }
    
    val toShortDefaultString: String
        get() {
            val year = year.toString()
            val month = month.toString()
            val day = day.toString()
            return year + delimiter + month + delimiter + day
        }
    
    /**
     * Parses in the device's default zone. A string the pattern cannot parse throws
     * ParseException.
     */
    val toNative: Date
        get() {
            val formatter = SimpleDateFormat(dateClass.defaultStringFormat, Locale.JAPAN)
            val date = formatter.parse(this.toDefaultString)
            return date
        }
    
    /**
     * Unpadded date and time separated by a space, for example "2020-9-25 0:0:0".
     */
    val toEVsmartAPIFormat: String
        get() {
            return year.toString() + dateClass.delimiter +
                    month.toString() + dateClass.delimiter +
                    day.toString() + " " +
                    hour.toString() + ":" +
                    minute.toString() + ":" +
                    second.toString()
        }
    
    val toIntArray: Array<Int>
        get() {
            return arrayOf(year, month, day, hour, minute, second)
        }
    
    /**
     * Increases the date using the given increments
     *
     * @return a new dateClass with the increased stamp
     */
    fun incrementDateComponents(year: Int, month: Int, day: Int, hour: Int, minute: Int, second: Int): dateClass {
        val date = dateClass(this.year, this.month, this.day, this.hour, this.minute, this.second)
        utilities.msg("increment", date.toDefaultString)
        val dateInNative = date.toNative
        utilities.msg("native", dateInNative.toString())
        val calendar = Calendar.getInstance()
        calendar.setTime(dateInNative)
        calendar.add(Calendar.YEAR, year)
        calendar.add(Calendar.MONTH, month)
        calendar.add(Calendar.DAY_OF_MONTH, day)
        calendar.add(Calendar.HOUR, hour)
        calendar.add(Calendar.MINUTE, minute)
        calendar.add(Calendar.SECOND, second)
        // Rebuilding from a Date normalizes overflow, so 59 seconds plus 2 rolls into the next
        // minute.
        return dateClass(calendar.time)
    }
    
}
