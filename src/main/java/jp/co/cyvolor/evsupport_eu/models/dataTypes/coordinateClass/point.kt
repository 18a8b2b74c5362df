package jp.co.cyvolor.evsupport_eu.models.dataTypes.coordinateClass

import android.location.Location
import android.os.Parcel
import android.os.Parcelable

import com.google.android.gms.maps.model.LatLng

import jp.evvitor.evsmart.model.EVLatLong
import jp.co.cyvolor.evsupport_eu.other.utilities

// note that for convenience  X is the longitude and Y the latitude
// -180 to +180 and -90 to + 90, these limits are used for invalidation, i.e. <= -180 or > 180 is invalid (interval x opened in -180, closed in +180)
data class point(var x: Double = -180.0, var y:Double = -180.0) : Parcelable
    {
	constructor(p0: Location)          : this(p0.longitude, p0.latitude)
	constructor(latLng: LatLng)        : this(latLng.longitude, latLng.latitude)
	
	companion object CREATOR : Parcelable.Creator<point>   {
		override fun createFromParcel(parcel: Parcel): point 	{return point(parcel) }
		override fun newArray(size: Int): Array<point?>        	{ return arrayOfNulls(size) }
	}
	
	constructor(parcel: Parcel)        : this(parcel.readDouble(), parcel.readDouble()) {}
	
    override fun equals(other: Any?): Boolean
    {
        if (other !is point)  return false
        return (x == other.x) and (y == other.y)
    }
	
    val toLatLng     get() = LatLng(y   , x)
	val toEVLatLng   get() = EVLatLong(y, x)
	
	fun isValid() = ( ! ((x <= -180.0) || (x > 180.0) || (y <= -90) || (y > 90)))   // note x is the longitude and y the latitude
	
	fun distanceTo(ref: point): Double  =    Math.sqrt ( Math.pow(ref.x - x, 2.0) + Math.pow(ref.y - y, 2.0))
	
	fun print()     {utilities.msg ("point " , x, y)}
	
	override fun hashCode() = ((0x7fffffff.toDouble()  *  (x + 180.0 + (y + 180.0)) / 720.0)).toInt()
	
	override fun writeToParcel(parcel: Parcel,flags: Int)    {
		parcel.writeDouble(x)
		parcel.writeDouble(y)
	}
	
	override fun describeContents(): Int = 0
}
