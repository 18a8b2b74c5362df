/*
 * An axis-aligned rectangle stored as four edges, with left and right on x and bottom and top on
 * y, that can be passed through a Parcel. The constructors build it from edges, from a centre plus
 * a span, from a view's bounds, from the extent of a point array or from a map's visible region.
 * Width and height take absolute differences, so reversed edges still give a positive size. The
 * utilities return new boxes, except unwrap, which changes right and top in place.
 */
package jp.co.cyvolor.evsupport_eu.models.dataTypes.coordinateClass

import android.os.Parcel
import android.os.Parcelable
import android.view.View

import com.google.android.gms.maps.model.VisibleRegion

import jp.co.cyvolor.evsupport_eu.other.utilities

class box : Parcelable {
	/**
	 * The companion is the Parcelable creator; empty is one shared zero-sized box at the origin.
	 */
	companion object CREATOR : Parcelable.Creator<box> {
		val empty  = box(0,0,0,0)
        override fun createFromParcel(parcel: Parcel): box    { return box(parcel) }
        override fun newArray(size: Int): Array<box?>         { return arrayOfNulls(size) }
    }
	/**
	 * The no-argument constructor leaves all four edges at these initial values.
	 */
	var left   : Double = 9.007199254740992E15
	var right  : Double = 9.007199254740992E15
	var bottom : Double = 9.007199254740992E15
	var top    : Double = 9.007199254740992E15
	
	//region CONSTRUCTORS
	constructor(left: Double, right: Double, bottom: Double, top: Double) {
		this.left   = left
        this.right  = right
        this.bottom = bottom
        this.top    = top
    }
	
	constructor()    {}
	
	constructor(_left: Int, _right: Int, _bottom: Int, _top: Int) {
		left   = _left   .toDouble()
		right  = _right  .toDouble()
		bottom = _bottom .toDouble()
		top    = _top    .toDouble()
	}
	
	/**
	 * Example: centre (10,20), width 4 and height 2 give left 8, right 12, bottom 19 and top 21.
	 */
	constructor(center: point, _width: Double, _height: Double) {
        left   = center.x - _width  * 0.5
        right  = center.x + _width  * 0.5
        bottom = center.y - _height * 0.5
        top    = center.y + _height * 0.5
    }
	
	constructor(center: point, span: point) {
        left   = center.x - span.x * 0.5
        right  = center.x + span.x * 0.5
        bottom = center.y - span.y * 0.5
        top    = center.y + span.y * 0.5
    }
	
	constructor(width: Int, height: Int) : this(0, width, 0, height)
	/**
	 * The edges are taken as they are, so bottom gets view.bottom, which lies below view.top in
	 * Android view coordinates; width and height still come out positive through abs.
	 */
	constructor(view: View      ) : this(view.left, view.right, view.bottom, view.top)
	constructor(other: box      ) : this(other.left, other.right, other.bottom, other.top)
	
	/**
	 * The box spans the minimum to the maximum of the x and y values. An empty array makes
	 * minOrNull and maxOrNull return null, which gives an all-zero box.
	 */
	constructor(coordinatesArray: Array<point>) {
        left   = coordinatesArray.toList().map { it.x }.minOrNull() ?: 0.0
        right  = coordinatesArray.toList().map { it.x }.maxOrNull() ?: 0.0
        bottom = coordinatesArray.toList().map { it.y }.minOrNull() ?: 0.0
        top    = coordinatesArray.toList().map { it.y }.maxOrNull() ?: 0.0
    }
	
	constructor(center: point, spanOf: box) {
        left   = center.x - spanOf.width * 0.5
        right  = center.x + spanOf.width * 0.5
        bottom = center.y - spanOf.height * 0.5
        top    = center.y + spanOf.height * 0.5
    }
	
	/**
	 * The centre-plus-half-span arithmetic sets left to the southwest longitude and right to the
	 * northeast longitude. When the region crosses the 180° meridian, northeast is less than
	 * southwest, so left ends up greater than right until unwrap is called.
	 */
	constructor(region: VisibleRegion) {
		val latLngBounds   = region.latLngBounds
		val newWidth       = latLngBounds.northeast.longitude - latLngBounds.southwest.longitude
		val newHeight      = latLngBounds.northeast.latitude  - latLngBounds.southwest.latitude
		val center         = point((latLngBounds.southwest.longitude + latLngBounds.northeast.longitude) * 0.5,
		                           (latLngBounds.southwest.latitude  + latLngBounds.northeast.latitude ) * 0.5)
		
		left   = center.x - newWidth  * 0.5
		right  = center.x + newWidth  * 0.5
		bottom = center.y - newHeight * 0.5
		top    = center.y + newHeight * 0.5
	}
	
	/**
	 * The four doubles are read in the same order that writeToParcel writes them.
	 */
	constructor(parcel: Parcel) : this(parcel.readDouble(),
	                                   parcel.readDouble(),
	                                   parcel.readDouble(),
	                                   parcel.readDouble()) {}
	//endregion
	
	//region GETTERS
	val centreX get()  = (left + right) * 0.5
	
	val centreY get()  = (bottom + top) * 0.5
	
	val width get()  = Math.abs(right - left)
	
	val height get() = Math.abs(top - bottom)
	
	val area get()   = width * height
	
	/**
	 * This is true only when the box is strictly taller than wide; a square gives false.
	 */
	val isVertical  get()  = (width < height)
	//endregion
	
	//region UTILITIES
	
	fun scaleRegion(factors: box) = box(left   + factors.left  *  width,
	                                    right  + factors.right *  width,
	                                    bottom + factors.bottom* height,
	                                    top    + factors.top   * height)
	
	/**
	 * Each side moves out by factor times the whole dimension, for example width 10 with factor
	 * 0.1 gives width 12. A negative factor shrinks the box.
	 */
	fun scaleRegion(factor: Double) = box(left   - factor  *  width,
	                                      right  + factor  *  width,
	                                      bottom - factor  * height,
	                                      top    + factor  * height)
	
	fun center() = point(centreX, centreY)
	
	/**
	 * Each edge is negated without swapping, so left ends greater than right; width and height are
	 * unchanged.
	 */
	fun negative() = box(-left, -right, -bottom, -top)
	
	/**
	 * Points on an edge count as inside; this needs left ≤ right and bottom ≤ top.
	 */
	fun contains(p: point)
			= !((p.x < left) || (p.x > right) || (p.y < bottom) || (p.y > top))
	
	/**
	 * The padding is added on every side, for example width 10 with padding 2 gives 14.
	 */
	fun addPadding(padding: Double): box    {
		val padding2 = padding * 2
		
		return box(point(centreX, centreY),
					width  + padding2,
					height + padding2)
	}
	
	/**
	 * This mutates the box. For example, left 170 and right -170 become right 190.
	 */
	fun unwrap() {
        while (left > right)    right += 360
        while (bottom > top)    top += 180
	}
	
	/**
	 * Boxes that only touch at an edge count as intersecting.
	 */
	fun intersects(other: box) =
		!((left > other.right ) ||
			(right < other.left) ||
			(bottom > other.top) ||
			(top < other.bottom))
	
	
	fun print()   { utilities.msg("boxClass:", left, right, bottom, top) }
	
	fun print(label: String)   { utilities.msg(label, left, right, bottom, top) }
	//endregion
	
	override fun writeToParcel(parcel: Parcel, flags: Int)    {
		// This order must match the parcel constructor.
		parcel.writeDouble(left)
		parcel.writeDouble(right)
		parcel.writeDouble(bottom)
		parcel.writeDouble(top)
	}
	
	override fun describeContents(): Int = 0
}
