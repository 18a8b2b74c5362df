/*
 * Holds one search hit: a title, a subtitle and a point. It is written to a Parcel as the two
 * strings followed by the point's x and y, and the parcel constructor rebuilds the point from
 * those doubles. Equality and hashCode use only the title and the coordinate, so hits that differ
 * only in subtitle are treated as the same.
 */
package jp.co.cyvolor.evsupport_eu.models.dataTypes

import android.os.Parcel
import android.os.Parcelable

import jp.co.cyvolor.evsupport_eu.models.dataTypes.coordinateClass.point

data class searchResultsClass (var title:String = "", var subtitle:String = "", var coordinate: point = point()) : Parcelable {
	constructor(coordinate:point) : this() {this.coordinate = coordinate}
	
	/**
	 * readString()!! throws if the parcel holds a null string.
	 */
	constructor(parcel: Parcel) : this(
		parcel.readString()!!,
		parcel.readString()!!,
		point(parcel.readDouble(), parcel.readDouble())	)
	
	/**
	 * A null dest writes nothing.
	 */
	override fun writeToParcel(dest: Parcel?, flags: Int) {
		dest?.writeString(title)
		dest?.writeString(subtitle)
		dest?.writeDouble(coordinate.x)
		dest?.writeDouble(coordinate.y)
	}
	
	override fun equals(other: Any?): Boolean    {
		return if (other == null || other !is searchResultsClass) false
		else ((coordinate == other.coordinate) and (title == other.title))
	}
	
	override fun hashCode(): Int = 31 * title.hashCode() + coordinate.hashCode()
	
	override fun describeContents(): Int {return 0	}
	
	companion object CREATOR : Parcelable.Creator<searchResultsClass> {
		override fun createFromParcel(parcel: Parcel): searchResultsClass {
			return searchResultsClass(parcel)
		}
		
		override fun newArray(size: Int): Array<searchResultsClass?> {
			return arrayOfNulls(size)
		}
	}
}
