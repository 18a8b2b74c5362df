package jp.co.cyvolor.evsupport_eu.models.mapAPIClasses

import android.graphics.Bitmap

import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions

import jp.co.cyvolor.evsupport_eu.models.dataTypes.coordinateClass.point
import jp.co.cyvolor.evsupport_eu.models.dataTypes.pointsClass.mapType
import jp.co.cyvolor.evsupport_eu.models.dataTypes.spotIDType
import jp.co.cyvolor.evsupport_eu.models.imageClasses.pinImageCacheClass

class mapPointClass(type: mapType) {

    var count: Int
    var weight: Double
    var imageName: String = "--"
    var alphaFactor: Double = 1.0
    var location: point
    var marker: Marker? = null
    var isPersistent: Boolean = false
    var identifiers: spotIDType = spotIDType()
    var overlappingPoints: Array<spotIDType>? = null

    private var alpha: Double = 1.0

    init{
        this.count = type.count
        this.weight = type.weight
        this.location = type.coordinate
        this.identifiers = type.identifiers
        // Must run after identifiers is assigned, because it reads and may overwrite
        // identifiers.pinCode.
        this.setViewIdentifier(type = type)
    }

    /**
     * Combines the location hash with identifiers.ID by XOR; equals relies on this value alone.
     */
    override fun hashCode(): Int {
        return (this.location.hashCode()).xor(this.identifiers.ID)
    }
    /* Implement comparison function */
    override fun equals(other: Any?): Boolean {
        // Two points compare equal exactly when their locations and IDs match.
        return (other != null) && (other is mapPointClass) && (this.location == other.location) && (this.identifiers.ID == other.identifiers.ID)
    }

    /* Returns if this point belongs to a group of neary point and thus has no single identifier */
    val isOverlappingPoints: Boolean get() = this.overlappingPoints != null

    /* Returns if it is a single point/spot showing its own info */
    val isSpot: Boolean get() = ( 1 == this.count )

    /* Returns if this is an actual cluster of a bunch of points */
    val isCluster: Boolean get() = !this.isSpot && !this.isOverlappingPoints

    /* Returns if this and another points are equal */
    fun isEqual(query: mapPointClass): Boolean {
        // Unlike equals, this compares only the location and ignores identifiers.
        return this.location.equals(other = query.location)
    }

    /* Sets image code for this spot */
    fun setViewIdentifier(type: mapType) {
        // A non-empty overlap list takes precedence: the image name is built from the pin codes of
        // all overlapped spots and count is not consulted.
        if ( ( null != type.overlappingPoints ) && ( 0 != type.overlappingPoints!!.size ) ) {
            this.overlappingPoints = type.overlappingPoints?.requireNoNulls()
            this.imageName = pinImageCacheClass.name.codeToImageName(codes = this.overlappingPoints!!.map { it.pinCode.toInt() })
        }
        else {
            if (1 < type.count) { /* If this is a cluster, make sure it uses the image code for its count */
                // For clusters the pin code is replaced by the code derived from count, so the
                // image reflects the cluster size instead of the spot's own code.
                this.identifiers.pinCode = pinImageCacheClass.name.countToCode(type.count).toShort()
            }
            this.imageName = pinImageCacheClass.name.codeToImageName(this.identifiers.pinCode.toInt())
        }
    }

    /* Sets the transparency for this point, e.g. used for rendering animation */
    fun setAlpha(alpha: Double) {
        this.alpha = alpha
    }

    /* Returns the alpha factor of this point */
    fun getAlpha(): Double {
        return this.alphaFactor
    }

    /* Returns the configurations/setting for the standard marker displayed on the map */
    fun initialize(image: Bitmap): MarkerOptions {
        // Clusters are anchored at the icon centre; all other markers at the bottom centre, so the
        // pin tip sits on the location.
        return when(this.isCluster) {
            true -> {
                val icon = BitmapDescriptorFactory.fromBitmap(image)
                MarkerOptions().position(this.location.toLatLng).icon(icon).anchor(0.5f, 0.5f).draggable(false).flat(true)
            }
            false -> {
                val icon = BitmapDescriptorFactory.fromBitmap(image)
                MarkerOptions().icon(icon).position(this.location.toLatLng).anchor(0.5f, 1.0f).draggable(false).flat(true)
            }
        }
    }

    companion object {
        var maxImageSizeInPixels: Double = 0.0
    }
}
