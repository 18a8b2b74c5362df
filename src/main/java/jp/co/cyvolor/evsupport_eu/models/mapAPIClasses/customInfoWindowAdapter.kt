package jp.co.cyvolor.evsupport_eu.models.mapAPIClasses

import android.view.LayoutInflater
import android.view.View
import android.widget.TextView

import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.Marker

import jp.co.cyvolor.evsupport_eu.R

class customInfoWindowAdapter(val inflater: LayoutInflater) : GoogleMap.InfoWindowAdapter {

    /**
     * Delegates to getInfoWindow, so both callbacks hand Google Maps the same freshly inflated
     * layout.
     */
    override fun getInfoContents(marker: Marker?): View {
        /* Will only be used if #getInfoWindow returns null */
        return this.getInfoWindow(marker)
    }

    override fun getInfoWindow(marker: Marker?): View {
        /* Returns the view that should be used to render the InfoWindow by Google Maps API */
        return this.render(marker)
    }

    /** 'Render' and return the content view for the given marker */
    fun render(marker: Marker?): View {
        /* Get inflated content view */
        val view = this.inflater.inflate(R.layout.info_window, null)
        /* Get 'title' view and set display text */
        (view?.findViewById(R.id.info_title) as? TextView)?.apply {
            val title = marker?.title
            // A missing or empty title leaves whatever text the layout itself defines.
            if (title != null && title.isNotEmpty()) {
                text = title
            }
        }
        /* Return now 'rendered' content */
        return view
    }

}
