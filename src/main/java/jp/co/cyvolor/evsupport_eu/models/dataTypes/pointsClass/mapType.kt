/*
 * Holds a map entry with a coordinate, identifiers, count, weight and an optional overlap list,
 * and can be passed between Android components as a Parcelable. The parcel constructor reads the
 * five properties in the order writeToParcel writes them. Equality uses only the coordinate and
 * ID.
 */
package jp.co.cyvolor.evsupport_eu.models.dataTypes.pointsClass

import android.os.Parcel
import android.os.Parcelable

import jp.co.cyvolor.evsupport_eu.models.dataTypes.coordinateClass.point
import jp.co.cyvolor.evsupport_eu.models.dataTypes.spotIDType
import jp.co.cyvolor.evsupport_eu.models.mapAPIClasses.mapPointClass

data class mapType(

    var coordinate: point,
    var identifiers: spotIDType,
    var count: Int,
    var weight: Double,
    var overlappingPoints: Array<spotIDType?>?

) : Parcelable {

    constructor() : this( point(), spotIDType(), 0, 1.0, null )

    /**
     * Only the coordinate is set, so count stays 0 and isSpot is false.
     */
    constructor( point: point ) : this() // SECONDARY CONSTRUCTOR

    { this.coordinate = point }

    /**
     * Sets count to 1, so isSpot is true, while weight stays 1.0 and overlappingPoints stays null.
     */
    constructor( input: fullType ) : this() // SECONDARY CONSTRUCTOR

    { coordinate = input.coordinate; identifiers = input.identifiers; count = 1 }

    constructor( input: mapPointClass ) : this() // SECONDARY CONSTRUCTOR

    { coordinate = input.location; identifiers = input.identifiers; count = 1 }

    companion object CREATOR: Parcelable.Creator<mapType> {

        override fun createFromParcel( parcel: Parcel ): mapType = mapType( parcel )

        override fun newArray( size: Int ): Array<mapType?> = arrayOfNulls( size )

    }

    /**
     * Equality compares the coordinate and the ID, and hashing combines the coordinate's hash with
     * the ID, so weight, count and overlappingPoints are ignored.
     */
    val hashValue: Int get() = coordinate.hashCode() xor identifiers.ID

    val isSpot: Boolean
        get() =
            1 == count

    override fun hashCode(): Int = hashValue

    override fun equals( other: Any? ): Boolean =
        when ( other ) {

            is mapType  -> coordinate == other.coordinate && identifiers.ID == other.identifiers.ID

            else        -> false

        }

    /**
     * The !! makes reading fail with a NullPointerException if a null coordinate or identifiers
     * was written.
     */
    constructor( parcel: Parcel ) : this(
        parcel.readParcelable<point>( point::class.java.classLoader )!!,
        parcel.readParcelable<spotIDType>( spotIDType::class.java.classLoader )!!,
        parcel.readInt(),
        parcel.readDouble(),
        parcel.createTypedArray<spotIDType>( spotIDType.CREATOR )
    ) {
    }

    override fun writeToParcel( parcel: Parcel, flags: Int ) {
        parcel.writeParcelable( coordinate, flags )
        parcel.writeParcelable( identifiers, flags )
        parcel.writeInt( count )
        parcel.writeDouble( weight )
        // A null overlappingPoints array is written as a null marker, and createTypedArray then
        // restores it as null, not as an empty array.
        parcel.writeTypedArray( overlappingPoints, flags )
    }

    override fun describeContents(): Int {
        return 0
    }
}
