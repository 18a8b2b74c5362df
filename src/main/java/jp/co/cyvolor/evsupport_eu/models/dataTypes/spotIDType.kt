/*
 * Identifies a spot by an integer ID plus a short pin code. Equality and hashCode use only the ID,
 * so two spots with different pin codes are equal. The pin code is written to the parcel as an int
 * and narrowed back to a Short when read.
 */
package jp.co.cyvolor.evsupport_eu.models.dataTypes

import android.os.Parcel
import android.os.Parcelable

data class spotIDType(var ID: Int = -1, var pinCode:Short = -1) : Parcelable{
	
	constructor(parcel: Parcel) : this(parcel.readInt(), parcel.readInt().toShort()) {}
	
	override fun equals(other: Any?): Boolean =
		( other != null && other is spotIDType && other.ID == ID )
	
	override fun hashCode(): Int = ID
	
	override fun writeToParcel(parcel: Parcel, flags: Int) {
		parcel.writeInt(ID)
		parcel.writeInt(pinCode.toInt())
	}
	
	override fun describeContents(): Int {return 0}
	
	companion object CREATOR : Parcelable.Creator<spotIDType> {
		override fun createFromParcel(parcel: Parcel): spotIDType {
			return spotIDType(parcel)
		}
		
		override fun newArray(size: Int): Array<spotIDType?> {
			return arrayOfNulls(size)
		}
	}
}
