package jp.evvitor.evsmart

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.os.Parcelable

import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.gms.maps.model.PolylineOptions

import jp.evvitor.android.AlphaDebug
import jp.evvitor.evsmart.model.EVLatLong
import jp.evvitor.evsmart.model.EVResourceBase
import jp.evvitor.evsmart.model.EVRoute
import jp.evvitor.evsmart.model.EVServiceBase
import jp.evvitor.util.CallbackFunction
import jp.co.cyvolor.evsupport_eu.models.dataTypes.coordinateClass.point

abstract class EVRouteMapsFragmentBase : EVProtoMapsFragmentBase() {
	/**
	 * Falls back to the intent's start extra while startLocation is still null.
	 */
	override val startPoint: LatLng? get() = startLocation ?: (activity!!.intent.getParcelableExtra<Parcelable>("start") as? LatLng)
	override val webView: EVWebViewBase get() = EVRouteDetailsFragmentBase.geStaticWebView()

	/**
	 * Takes the current location and the route parameters from the activity's intent
	 * before the map is shown.
	 */
	override fun onResume() {
		AlphaDebug.log(3)
		if (EVServiceBase.getInstance() != null) {
			// Intent values are read before super.onResume, so they are already set when the base
			// class resumes.
			activity!!.intent?.let {intent->
				if (intent.getParcelableExtra<Parcelable>("currentLocation") != null) {
					val coordinate: LatLng? = intent.getParcelableExtra<Parcelable>("currentLocation") as? LatLng
					coordinate?.let {
						this.currentUserLocationLatlng = it
						// point takes longitude first and latitude second.
						this.userLocation = point(it.longitude, it.latitude)
					}
				}

				setPolylineParamsFromIntent(intent)
			}
		}

		super.onResume()

		// Draws only when all three route values are present; if mMap is still null, nothing is
		// drawn here.
		mMap?.let {map->
			if (startLocation != null && goalLocation != null && polylineSpots != null) {
				setMarkers(startLocation!!, goalLocation!!)
				drawPolyline(polylineSpots!!.toTypedArray())
			}
		}
	}

	override fun onIntializeMap(map: GoogleMap) {
		AlphaDebug.log(3)
		if (startLocation != null && goalLocation != null) {
			this.setMarkers(startLocation!!, goalLocation!!)
		}

		// An empty or missing spot list triggers a fetch by polylines_id. On this path both
		// startLocation and goalLocation must be non-null, since they are asserted with !!.
		if (polylineSpots != null && polylineSpots!!.count() != 0) {
			drawPolyline(polylineSpots!!.toTypedArray())
		} else {
			EVRoute.getEVPolylineModel(polylines_id, EVLatLong.From(startLocation!!), EVLatLong.From(goalLocation!!), object :
					CallbackFunction<EVRoute.EVPolylineModel?> {
				override fun run(polylinemodel: EVRoute.EVPolylineModel?) {
					AlphaDebug.log(3)
					// A null model leaves the map and the stored route unchanged.
					polylinemodel ?: return

					val startPoint = polylinemodel.Start.location.toLatLng()
					// The camera centres on the start returned by the model, which then replaces
					// the start from the intent.
					this@EVRouteMapsFragmentBase.setCamera(startPoint)
					startLocation = startPoint
					goalLocation = polylinemodel.Goal.location.toLatLng()
					this@EVRouteMapsFragmentBase.setMarkers(startLocation, goalLocation)

					// A fresh list replaces any earlier spots, so the stored and drawn points
					// match only this response.
					polylineSpots = ArrayList()
					polylinemodel.PolylineSpots.forEach {
						polylineSpots!!.add(it.toLatLng())
					}
					drawPolyline(polylineSpots!!.toTypedArray())
				}
			})
		}
	}

	internal fun setPolylineParamsFromIntent(intent: Intent) {
		AlphaDebug.log(3)

		// Defaults to 0 when the extra is missing.
		polylines_id = intent.getIntExtra("polylines_id", 0)
		startLocation = intent.getParcelableExtra<Parcelable>("start") as? LatLng
		goalLocation = intent.getParcelableExtra<Parcelable>("goal") as? LatLng
		// Spots are overwritten only when the extra is present, so earlier spots survive an intent
		// without them.
		if (intent.getParcelableArrayListExtra<LatLng>("polylineSpots") != null) {
			this.polylineSpots = intent.getParcelableArrayListExtra("polylineSpots")
		}
	}

	internal fun setCamera(location: LatLng) {
		if (hasMap() == true) {
			AlphaDebug.log(3)
			val cameraPos = CameraPosition(location, 13f /* 地図のズームレベル */, 0f/* 地図の傾き */, 0f /* 地図の向き */)
			this.mMap!!.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPos))
		}
	}

	internal fun setMarkers(start: LatLng?, goal: LatLng?) {
		// Each call adds a new pair of markers. Once the map and resources exist, start and goal
		// must both be non-null.
		if (mMap != null  && EVResourceBase.getInstance() != null) {
			mMap!!.addMarker(MarkerOptions().position(start!!).title("start").icon(BitmapDescriptorFactory
					.fromResource(EVResourceBase.getInstance().getResourceId("PinStartIcon"))))
			mMap!!.addMarker(MarkerOptions().position(goal!!).title("goal").icon(BitmapDescriptorFactory
					.fromResource(EVResourceBase.getInstance().getResourceId("PinEndIcon"))))
		}
	}

	internal fun drawPolyline(locations: Array<LatLng>) {
		if (this.mMap != null) {
			// Points are joined in array order, so the first element is where the red line begins.
			val line = PolylineOptions()
					.add(*(locations))
					.color(Color.RED)
			this.mMap!!.addPolyline(line)
		}
	}

	override fun onSaveInstanceState(outState: Bundle) {
		super.onSaveInstanceState(outState)
		// Route state is written into the activity intent rather than outState, so the next
		// onResume reads it back through setPolylineParamsFromIntent.
		this.activity!!.intent.putExtra("polylines_id", polylines_id)
		this.activity!!.intent.putExtra("start", startLocation as Parcelable?)
		this.activity!!.intent.putExtra("goal", goalLocation as Parcelable?)
		this.activity!!.intent.putExtra("currentLocation", currentUserLocationLatlng as Parcelable?)
		this.activity!!.intent.putParcelableArrayListExtra("polylineSpots", polylineSpots)
	}

	override val cameraSharedPreferencesName: String  get() = "routemap_camera"

	private var polylines_id: Int = 0
	private var startLocation: LatLng? = null
	private var goalLocation: LatLng? = null
	private var polylineSpots: ArrayList<LatLng>? = null

	/**
	 * Set from the intent's currentLocation in onResume and written back to the intent in
	 * onSaveInstanceState.
	 */
	protected var currentUserLocationLatlng: LatLng? = null
}
