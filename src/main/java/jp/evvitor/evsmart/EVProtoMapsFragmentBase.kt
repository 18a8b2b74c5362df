/*
 * Hosts a Google map for a subclass, showing points as markers and drawing one route as a polyline
 * with start and goal pins. The host activity, attached as ListenerInterface, supplies points
 * through getPointsIn. While the camera moves, a Handler asks for points every 50 ms and asks once
 * more when the camera goes idle. Incoming batches are diffed against the shown markers, and the
 * new ones are added one per handler step with an adaptive delay. The map counts as ready only
 * when onMapReady has stored mMap and the icon images are available; point batches that arrive
 * earlier are dropped. A region requested before that is kept in pendingRegionRequest and replayed
 * later, and the camera position is kept in shared preferences.
 */
package jp.evvitor.evsmart

import android.animation.ObjectAnimator
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.net.wifi.WifiManager
import android.os.AsyncTask
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Parcelable
import android.support.v4.app.Fragment
import android.support.v7.app.AlertDialog
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import com.google.android.gms.maps.CameraUpdate
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.gms.maps.model.Polyline

import java.io.IOException
import java.io.InputStream
import java.lang.ref.WeakReference
import java.net.HttpURLConnection
import java.net.MalformedURLException
import java.net.URL
import java.text.DecimalFormat

import jp.evvitor.android.AlphaDebug
import jp.evvitor.evsmart.api.EVApi
import jp.evvitor.evsmart.model.EVLatLong
import jp.evvitor.evsmart.model.EVPoint
import jp.evvitor.evsmart.model.EVResourceBase
import jp.evvitor.evsmart.model.EVServiceBase
import jp.evvitor.util.BitmapCache
import jp.evvitor.util.Cast
import jp.co.cyvolor.evsupport_eu.EVTracker
import jp.co.cyvolor.evsupport_eu.R
import jp.co.cyvolor.evsupport_eu.fragments.BaseFragment
import jp.co.cyvolor.evsupport_eu.models.dataTypes.coordinateClass.box
import jp.co.cyvolor.evsupport_eu.models.dataTypes.coordinateClass.point
import jp.co.cyvolor.evsupport_eu.models.dataTypes.pointsClass.mapType
import jp.co.cyvolor.evsupport_eu.models.dataTypes.routeClass
import jp.co.cyvolor.evsupport_eu.models.genericClasses.pixelSpaceClass
import jp.co.cyvolor.evsupport_eu.models.genericClasses.userSettingsClass
import jp.co.cyvolor.evsupport_eu.models.mapAPIClasses.customInfoWindowAdapter
import jp.co.cyvolor.evsupport_eu.models.mapAPIClasses.mapPointClass
import jp.co.cyvolor.evsupport_eu.models.mapAPIClasses.requestAPI
import jp.co.cyvolor.evsupport_eu.models.mapAPIClasses.routeMapPointClass
import jp.co.cyvolor.evsupport_eu.models.otherClasses.EVsmartAPIClass
import jp.co.cyvolor.evsupport_eu.models.otherClasses.permissionClass
import jp.co.cyvolor.evsupport_eu.models.otherClasses.serviceClass
import jp.co.cyvolor.evsupport_eu.other.constants
import jp.co.cyvolor.evsupport_eu.other.utilities

import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread
import org.json.JSONException

/**
 * Registers itself as the map's marker, click, camera-idle, camera-move-start and my-location
 * listener in initializeMapOptions. Subclasses supply the layout and map fragment ids, the
 * activity classes for intents, the preferences file name and the tracking hooks.
 */
abstract class EVProtoMapsFragmentBase : Fragment(),
        BaseFragment, GoogleMap.OnMarkerClickListener, GoogleMap.OnMapClickListener,
        GoogleMap.OnCameraIdleListener,  GoogleMap.OnCameraMoveStartedListener,
        GoogleMap.OnMyLocationButtonClickListener, OnMapReadyCallback {

    /**
     * Screen-space box of the map view, filled by getFrame. While it is null, initializeResolution
     * does nothing, fitRegionInRect returns false and getRegionFrom returns null.
     */
    override var frame: box? = null

    /**
     * Nothing reaches the listener until the view exists and getFrame has filled frame.
     */
    fun requestFrame(): Unit {
        view?.let {
            getFrame(it) {
                frame?.let {
                    listener?.onMapFrameObtained(it)
                } } } }

    /**
     * Reads the live projection, so it throws if called before onMapReady has set mMap.
     */
    val mapCenter: LatLng
        get() {
            mMap!!.projection.let {
                it.visibleRegion.latLngBounds.let {
                    return it.center
                } } }

    /**
     * True from flushQueue until deactivateFlushQueue, meaning addPointRunnable is posted or about
     * to be; setNonPersistentPoints cancels that run before replacing the queue.
     */
    var isAdding: Boolean = false

    /**
     * Activity started by onResume for the "evpoint", "evpoint_id" and "liked_params" extras.
     */
    abstract val webViewActivityClass: Class<*>

    /**
     * Activity started by onResume for push URLs whose host matches the default API host.
     */
    protected abstract val webAppActivityClass: Class<*>

    protected abstract val startPoint: LatLng?

    protected abstract val cameraSharedPreferencesName: String

    /**
     * Layout resource inflated by onCreateView.
     */
    protected abstract val fragmentId: Int

    /**
     * Id of the child SupportMapFragment whose map is requested in setUpMapIfNeeded.
     */
    protected abstract val mapFragmentId: Int

    abstract val webView: EVWebViewBase?
    protected var mMap: GoogleMap? = null

    /**
     * Markers keyed by point ID, used only by AsyncLoadPinIconTask and removeAnnotations;
     * mapPointClass markers are tracked on the points themselves.
     */
    protected var markers: HashMap<Int, Marker>? = HashMap()
    var infoWindowMarker: routeMapPointClass? = null
    private var visibleInfoWindowMarker: Marker? = null
    var pendingRegionRequest: box? = null
    /**
     * Installed on the map in initializeMapOptions; while null, the Maps API uses its default info
     * windows.
     */
    var customInfoWindowAdapter: customInfoWindowAdapter? = null

    /**
     * Longitude is x and latitude is y, as isShowAccurateCurrentPos and onActivityResult build and
     * read it.
     */
    var userLocation: point? = null
    /**
     * Created once by setMyLocation and then only moved; its tag routes taps on it to
     * onMyLocationButtonClick.
     */
    var myLocationMarker: Marker? = null

    /**
     * Non-null only while region polling runs; startRegionRequestTimer uses its nullness to avoid
     * starting a second polling loop.
     */
    var timerForRegionChangeInterval: Handler? = null
    private var listener: ListenerInterface? = null

    /**
     * Set in onCreate; the first batch accepted by setNonPersistentPoints hides the progress bar
     * and clears it.
     */
    private var isLaunching = false
    /**
     * Set by onLoadStageComplete once both the map and the images are in place;
     * setNonPersistentPoints drops every batch until then.
     */
    var isReady = false

    enum class Identifiers { myLocationButton }

    /**
     * Markers currently shown from point batches and addPersistentPoint; onMarkerClick matches
     * marker tags against the hashCodes of these points.
     */
    private val mapPoints: MutableSet<mapPointClass> = HashSet()
    /**
     * Queue of points waiting for addPointRunnable; as a LinkedHashSet, first() returns points in
     * the order setNonPersistentPoints inserted them.
     */
    var mapPointsToAdd: MutableSet<mapPointClass> = LinkedHashSet()
    /**
     * Start and goal pins of the current route, removed together by removeRoute.
     */
    private var routeAnnotations: MutableSet<routeMapPointClass> = HashSet()
    private var polyline: Polyline? = null
    var directions: routeClass? = null
    var isRouteSearchMode = false
    var routeSearchSource: constants.mode.mapRouteSource? = null
    /**
     * Points from addPersistentPoints; these are outside the diff in setNonPersistentPoints, and
     * redrawPoints uses them instead of mapPoints in route search mode.
     */
    private var pointsPersistent: MutableSet<mapPointClass> = HashSet()

    private var region: box? = null

    /**
     * Implemented by the host context; onAttach keeps it only when the context implements it.
     * visibleRect answers through a callback that may receive null, and every caller here does
     * nothing then.
     */
    interface ListenerInterface {
        fun getPointsIn(region: box)
        fun initializeRouteFromRestart(mode: constants.mode.mapRouteSource, directions: routeClass)
        fun isFilterActive(): Boolean
        fun onMapClicked(point: mapPointClass?)
        fun onLanguageChanged()
        fun onMapFrameObtained(frame: box)
        fun onMapLoaded()
        fun visibleRect(withPadding: Boolean, action: (box?) -> Unit)
    }

    /**
     * Loads a pin bitmap for one point off the main thread, from the bitmap cache or by HTTP, and
     * then adds a marker for it keyed by point.ID.
     */
    inner class AsyncLoadPinIconTask(point: EVPoint) : AsyncTask<Void, Void, Bitmap>() {

        var point = point

        override fun onPreExecute() {
            AlphaDebug.log(3, "AsyncLoadPinIconTask.onPreExecute START", point.Name)

            AlphaDebug.log(3, "AsyncLoadPinIconTask.onPreExecute END")
        }

        /**
         * A cache hit returns without opening a connection; otherwise a GET is made and the body
         * decoded, and decodeStream can yield null. URL and IO failures are only logged, and a
         * null bitmap falls through to the placeholder below.
         */
        override fun doInBackground(vararg arg0: Void): Bitmap? {
            AlphaDebug.log(3, "AsyncLoadPinIconTask.doInBackground START", point.Name)

            var bitmap: Bitmap? = null
            var isPlaceholder = false
            var inputStream: InputStream? = null
            var connection: HttpURLConnection? = null

            try {
                val url = URL(EVServiceBase.getInstance().getPinImageUri(point).toString())
                if (BitmapCache.getInstance().isInCache(url.toString())) { // 1. キャッシュに存在
                    AlphaDebug.log(3, "pin icon exists in cache!", url.toString())
                    bitmap = BitmapCache.getInstance().getBitmap(url.toString())
                } else { // 2. キャッシュに存在しないのでサーバアクセス
                    AlphaDebug.log(3, "pin icon is not found in cache!", url.toString())
                    connection = url.openConnection() as HttpURLConnection
                    connection!!.requestMethod = "GET"
                    connection.connect()
                    inputStream = connection.inputStream
                    if (inputStream != null) {
                        bitmap = BitmapFactory.decodeStream(inputStream)
                    }
                }
            } catch (e: MalformedURLException) {
                AlphaDebug.log(3, "AsyncLoadPinIconTask.doInBackground MalformedURLException", e.localizedMessage)
            } catch (e: IOException) {
                AlphaDebug.log(3, "AsyncLoadPinIconTask.doInBackground IOException", e.localizedMessage)
            } finally {
                if (bitmap == null) { // 10. プレースホルダ画像を設定する
                    // The placeholder needs both singletons; if either is missing the task returns
                    // null and onPostExecute adds nothing.
                    if (EVServiceBase.getInstance() != null && EVResourceBase.getInstance() != null) {
                        bitmap = BitmapFactory.decodeResource(EVServiceBase.getInstance().getResources(),
                                EVResourceBase.getInstance().getResourceId("PinPlaceholderIcon"))
                        isPlaceholder = true
                    }
                }
                // Runs only when a download was attempted. A placeholder decoded after a failed
                // download is not cached, so the next call tries the download again.
                if (connection != null) { // 11. 新しい画像が来たらキャッシュに保存する
                    if (!isPlaceholder) {
                        BitmapCache.getInstance().putBitmap(connection.url.toString(), bitmap)
                    }
                    connection.disconnect()
                }
                // The stream is closed after disconnect; a failure to close is logged and does not
                // change the returned bitmap.
                if (inputStream != null) {
                    try {
                        inputStream.close()
                    } catch (e: IOException) {
                        AlphaDebug.log(3, "AsyncLoadPinIconTask.doInBackground finally IOException", e.localizedMessage)
                    }
                }
            }
            AlphaDebug.log(3, "AsyncLoadPinIconTask.doInBackground END")

            return bitmap
        }

        /**
         * Runs on the main thread. A null bitmap adds nothing, an existing marker for the same ID
         * wins so duplicate tasks for one point leave one marker, and a bitmap arriving before the
         * map exists is dropped.
         */
        override fun onPostExecute(result: Bitmap?) {
            AlphaDebug.log(3, "AsyncLoadPinIconTask.onPostExecute START")
            if (result == null) {
                AlphaDebug.log(3, "Bitmap Image is NULL")
                return
            }
            if (markers!!.get(point.ID) != null) {
                AlphaDebug.log(3, "Marker exists in markers", point.Name)
                return
            }
            if (mMap != null) {
                // 3. マーカーをGoogleMapへ追加
                markers!!.put(point.ID, mMap!!.addMarker(MarkerOptions()
                        .position(LatLng(point.Latitude, point.Longitude))
                        .title(point.Name)
                        .icon(BitmapDescriptorFactory.fromBitmap(result))))
            }

            AlphaDebug.log(3, "AsyncLoadPinIconTask.onPostExecute END")
        }
    }

    /**
     * Polling step: asks the listener for points in the current region and posts itself again in
     * 50 ms through the timer. It stops once getRegion returns null or endRegionRequestTimer has
     * set the timer to null.
     */
    val runnable = object: Runnable {
        val self = this@EVProtoMapsFragmentBase

        override fun run() {
            self.getRegion()?.let {
                self.listener?.getPointsIn(it)
                timerForRegionChangeInterval?.postDelayed(this, 50)}
        }
    }

    /**
     * Never consumes the back press.
     */
    override fun onBackPressed() = false

    // current location is shown accurately when the map is zoomed in enough and contains it
    val isShowAccurateCurrentPos: Boolean
        get() {
            val latLngBounds = mMap!!.projection.visibleRegion.latLngBounds
            val latitudeSpan = Math.abs(latLngBounds.northeast.latitude - latLngBounds.southwest.latitude)
            if (userLocation != null && latitudeSpan < 10.0) {
                if (latLngBounds.contains(LatLng(userLocation!!.y, userLocation!!.x))) {
                    return true
                }
            }
            return false
        }

    /**
     * Looks up a localized string in the service's merged language table.
     */
    fun L(key: String): String {
        return EVServiceBase.getInstance().mergedLang.get(key)
    }

    fun hasMap(): Boolean {
        return mMap != null
    }

    /**
     * The location button is hidden whenever the location is unknown, and setMyLocation then moves
     * or creates the marker.
     */
    fun updateUserLocation(location: point?) {
        utilities.msg("updateUserLocation", location)
        userLocation = location
        view?.let {
            (it.findViewById<View>(R.id.map_fragment_mylocation) as ImageView?)?.visibility =
                    if (location == null) View.GONE else View.VISIBLE
        }
        setMyLocation()
    }

    /**
     * The first call with a known location creates the marker from the drawable looked up by name,
     * and later calls only move it. While mMap is null, addMarker is skipped and myLocationMarker
     * stays null, so a later call tries creation again. A null location only logs.
     */
    fun setMyLocation() {
        val context = context ?: return
        val permissionGranted = permissionClass.isPermissionGranted(context, "android.permission.ACCESS_FINE_LOCATION")
        utilities.msg("setMyLocation", permissionGranted, mMap)
        userLocation?.toLatLng?.let { latLng ->
            val marker = myLocationMarker
            if (marker != null) {
                marker.position = latLng
            } else {
                val identifier = context.resources.getIdentifier("icon_mylocation", "drawable", context.packageName)
                val bitmap = BitmapFactory.decodeResource(context.resources, identifier)
                if (bitmap == null) {
                    utilities.msg("Error: failed to get mylocation icon")
                    return
                }
                myLocationMarker = mMap?.addMarker(MarkerOptions().position(latLng)
                        .icon(BitmapDescriptorFactory.fromBitmap(bitmap)))
                myLocationMarker?.tag = Identifiers.myLocationButton
            }
            return
        }
        utilities.msg("invalid userLocation")
    }

    /**
     * A region saved by onSaveInstanceState becomes the pending request, replayed by
     * clearPendingRequests once the map and the frame are both ready.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setHasOptionsMenu(true)

        isLaunching = true

        savedInstanceState?.let {
            it.getParcelable<box>(identifier_saved_region)?.let {
                pendingRegionRequest = it
            }
        }
    }

    /**
     * Work is done only when the EVServiceBase singleton exists. After the camera and deep-link
     * handling, at most one of four extras is acted on, checked in the order below, and each is
     * removed before its activity starts so the next resume does not launch it again.
     */
    override fun onResume() {
        super.onResume()

        Log.d("evsupport onResume", (if(EVServiceBase.getInstance() != null) {"service"} else {"null"}))
        Log.d("evsupport", activity?.intent?.toString() + " " +  activity?.intent?.extras?.toString())

        if (EVServiceBase.getInstance() != null) {
            val act = activity!!
            val intent = act.intent

            // 3. 経度緯度をもとに中心を移動する
            initMapPosition()

            if (Intent.ACTION_VIEW == intent.action) {
                EVDeepLinkDispatcherBase.getInstance().paraseAndDispatch(intent.data)
                intent.action = null // handled once, like the extras below
            }

            if (intent.hasExtra("evpoint")) { // -> ディレクトリ表示

                val evpoint = intent.getStringExtra("evpoint")
                intent.removeExtra("evpoint")

                val intent = Intent(this.context, webViewActivityClass)
                intent.putExtra("evpoint", evpoint)
                startActivity(intent)
            } else if (intent.hasExtra("evpoint_id")) { // -> ディレクトリ表示

                val evpoint_id = intent.getIntExtra("evpoint_id", 0)
                intent.removeExtra("evpoint_id")

                val intent = Intent(this.context, webViewActivityClass)
                intent.putExtra("evpoint_id", evpoint_id)
                startActivity(intent)
            } else if (intent.hasExtra("liked_params")) { // -> ディレクトリ表示

                // Only the first element of the array is used as the point id; a missing array
                // throws through the !! operators.
                val params = intent.extras!!.getIntArray("liked_params")
                val evpoint_id = params!![0]
                intent.removeExtra("liked_params")

                val intent = Intent(this.context, webViewActivityClass)
                intent.putExtra("evpoint_id", evpoint_id)
                startActivity(intent)

            } else if (intent.hasExtra("push_info_params")) {

                val params = intent.extras!!.getString("push_info_params")
                intent.removeExtra("push_info_params")

                Log.d("evsupport", params + " " + Uri.parse(params).host + " " + EVServiceBase.getInstance().serverHost)

                // ブラウザで開く
                // 自分のサーバが含まれている場合：WebViewで開く
                // そうでない場合：外部ブラウザで開く
                if (Uri.parse(params).host != EVsmartAPIClass.defaultHost.hostName) {
                    startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(params)))
                } else {
                    val intent = Intent(this.context, webAppActivityClass)
                    intent.putExtra("url", params)
                    startActivity(intent)
                }
            }

            // The map is requested lazily on the first resume that has the service; onMapReady
            // receives it later.
            if (mMap == null) {
                setUpMapIfNeeded()
            }
        }
    }

    /**
     * Stops polling, which also sends one last getPointsIn, and cancels queued marker additions.
     * Entries left in mapPointsToAdd stay there until the next setNonPersistentPoints replaces the
     * queue.
     */
    override fun onPause() {
        super.onPause()

        endRegionRequestTimer()
        deactivateFlushQueue()
    }

    /**
     *
     *
     * @return true: ある. false: ない
     */
    internal fun initMapPosition(): Boolean {
        // Throws through activity!! when detached. Returns true only when both extras are present
        // and setLatLngFromIntent accepts them.
        activity!!.intent?.let {
            if (it.hasExtra("Latitude") && it.hasExtra("Longitude")) { // Geo point で来た場合はその位置へ、ついでに zoom も
                return setLatLngFromIntent(it)
            }
        }

        return false
    }

    /**
     * Without a ListenerInterface host, listener stays null and every listener call in this class
     * is skipped through safe calls.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)

        if (context is ListenerInterface) {
            listener = context
        } else {
            utilities.msg("Error: maps fragment has no listeners")
        }
    }

    /**
     * Gestures for rotate and tilt are turned off, then the my-location marker and the stored
     * traffic setting are applied to the new map.
     */
    private fun initializeMapOptions() {
        mMap?.let {
            it.setInfoWindowAdapter(customInfoWindowAdapter)
            it.setOnMarkerClickListener(this)
            it.setOnMapClickListener(this)
            it.setOnCameraIdleListener(this)
            it.setOnCameraMoveStartedListener(this)
        }

        mMap?.let{
            it.setOnMyLocationButtonClickListener(this)

            it.isBuildingsEnabled = false
            it.isIndoorEnabled = false
            it.uiSettings?.let {
                it.isRotateGesturesEnabled = false
                it.isTiltGesturesEnabled = false
            } }
        setMyLocation()
        getTrafficVisibility()
    }

    /**
     * A stored value is applied as is; with no stored value traffic is turned off. Nothing happens
     * without a context.
     */
    fun getTrafficVisibility() {
        context?.let {
            userSettingsClass.getBoolean("isTrafficVisible",it)?.let {
                mMap?.isTrafficEnabled = it } ?: mMap?.let {
                it.isTrafficEnabled = false }}
    }

    /**
     * The setting is stored even while mMap is null, and getTrafficVisibility applies it when the
     * map is initialized.
     */
    fun toggleTrafficVisibility(isEnabled:Boolean) {
        context?.let {
            userSettingsClass.setBoolean("isTrafficVisible",isEnabled, context!!)
            mMap?.isTrafficEnabled = isEnabled } }

    /**
     *
     *
     * @param intent
     * @return true: 緯度経度ある
     * false: ない
     */
    internal fun setLatLngFromIntent(intent: Intent): Boolean {
        val latitude: Double = intent.getDoubleExtra("Latitude", 0.0)
        val longitude: Double = intent.getDoubleExtra("Longitude", 0.0)
        val zoom = 15.0f

        if (latitude != 0.0 || longitude != 0.0) {
            val latLng = LatLng(latitude, longitude)
            mMap?.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, zoom))
            saveCameraPosition(latLng, zoom)
            intent.removeExtra("Latitude")
            intent.removeExtra("Longitude")
            return true
        }
        return false
    }

    /**
     * The location button starts hidden; updateUserLocation shows it once a location is known.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        val view = inflater.inflate(fragmentId, container, false)
        super.setHasOptionsMenu(true)
        val locationButton = view.findViewById<View>(R.id.map_fragment_mylocation) as ImageView?
        locationButton?.let {
            it.visibility = View.GONE
            it.setOnClickListener {  onMyLocationButtonClick() } }
        return view
    }

    /**
     * The cast throws if mapFragmentId does not resolve to a SupportMapFragment.
     */
    private fun setUpMapIfNeeded() {
        if (mMap == null) {
            (childFragmentManager.findFragmentById(mapFragmentId) as SupportMapFragment).getMapAsync(this)
        }
    }

    /**
     * Order matters: mMap is stored first, then listeners are registered, the subclass hook runs,
     * the ready check runs and the pending region is replayed, each needing the map set. A null
     * map is only tracked as a failed init.
     */
    override fun onMapReady(googleMap: GoogleMap?) {
        googleMap?.let {
            mMap = it
            initializeMapOptions()
            onIntializeMap(it)
            this@EVProtoMapsFragmentBase.onLoadStageComplete()
            clearPendingRequests()
        } ?: EVTracker.trackEvent("map", "init", "fail", 0L)
    }

    /**
     * Moves the center only, keeping the current zoom.
     */
    fun setInitialRegion() {
        val cu: CameraUpdate = CameraUpdateFactory.newLatLng(LatLng(35.0,135.0))
        mMap?.moveCamera(cu)
    }

    /**
     * A null layout falls back to the fragment's view. Hiding uses INVISIBLE, so the container
     * keeps its space in the layout.
     */
    fun setProgressBar(layout : View?, isVisible:Boolean) {
        layout.let {
            var progressBarContainer : ViewGroup? = null
            val lyt = if(it != null) { it } else { view }
            lyt?.let {
                progressBarContainer = it.findViewById<View>(R.id.progress_bar_container) as? ViewGroup }

            progressBarContainer?.let {
                it.visibility = if(isVisible) { View.VISIBLE } else { View.INVISIBLE } } } }

    /**
     * A missing or negative stored zoom, read with default -1, means nothing was saved and yields
     * null. Example: stored lat 35.5, lng 139.7, zoom 12 yield an update to that point at zoom 12.
     */
    internal fun loadCameraPosition(): CameraUpdate? {
        EVServiceBase.getInstance().getSharedPreferences(cameraSharedPreferencesName).apply {
            val latitude: Float
            val longitude: Float
            val zoom = this.getFloat(CameraZoomKey, -1.0f)

            if (0 <= zoom) {
                latitude = this.getFloat(CameraLatitudeKey, 0.0f)
                longitude = this.getFloat(CameraLongitudeKey, 0.0f)

                return CameraUpdateFactory.newLatLngZoom(LatLng(latitude.toDouble(), longitude.toDouble()), zoom)
            } else {
                return null
            } } }

    internal fun saveCameraPosition(cameraPosition: CameraPosition) {
        saveCameraPosition(cameraPosition.target, cameraPosition.zoom)
    }

    /*
     * 地図の位置とズームを保存する
     */
    internal fun saveCameraPosition(latLng: LatLng, zoom: Float) {
        val editor = EVServiceBase.getInstance().getSharedPreferences(cameraSharedPreferencesName).edit()
        editor.putFloat(CameraLatitudeKey, latLng.latitude.toFloat())
        editor.putFloat(CameraLongitudeKey, latLng.longitude.toFloat())
        editor.putFloat(CameraZoomKey, zoom)
        editor.apply()
    }

    /**
     * Saved only when the map exists, and even then getRegion may return null; onCreate reads the
     * value back under the same key.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)

        if (mMap != null) {
            outState.putParcelable(identifier_saved_region, getRegion())
        }
    }

    /**
     * For searchRequestCode, a "reference" result moves the camera after an async lookup, and
     * "moveToUserLocation" moves to parsed coordinates. parseDouble throws if "lat" or "lng" is
     * missing or not numeric; point is built as (lng, lat), matching x as longitude.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        AlphaDebug.log(3)
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            searchRequestCode -> {
                AlphaDebug.log(3)
                if (data == null) {
                    return }
                AlphaDebug.log(3)
                data.getStringExtra("reference")?.let {
                    AlphaDebug.log(3)
                    moveCameraToReferenceAsync(it)
                    return }
                if (data.hasExtra("moveToUserLocation")) {
                    if (data.getBooleanExtra("moveToUserLocation", false)) {
                        val lat = java.lang.Double.parseDouble(data.getStringExtra("lat"))
                        val lng = java.lang.Double.parseDouble(data.getStringExtra("lng"))
                        setRegionToPoint(point(lng, lat))
                    }
                    return }
                if (data.hasExtra(jp.co.cyvolor.evsupport_eu.EVFilterActivity.filterSelectionCompleteKey)) {
                    AlphaDebug.log(3)
                    return }
                AlphaDebug.log(3) }
            else -> AlphaDebug.log(3) }
        AlphaDebug.log(3) }

    /**
     * Directions are restored only when isRouteSearchMode is already true at this point. After the
     * frame is measured, icons are loaded and any pending region is replayed.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        savedInstanceState?.let{
            if (isRouteSearchMode) {
                it.getParcelable<Parcelable>(identifier_saved_directions)?.let{
                    if (it is routeClass) {
                        directions = it
                    } } } }

        view?.let {
            getFrame(it) {
                onFrameLoaded()
                clearPendingRequests() } } }

    fun onFrameLoaded() {
        loadIcons()
    }

    /**
     * Returns early when the images are already available, or when the service has no images,
     * since the elvis default is true. Otherwise the icon size is set from the frame, the images
     * load on a background thread, and onLoadStageComplete runs on the main thread with the
     * fragment as it. The weak reference keeps the background work from holding the context.
     */
    fun loadIcons() {
        val contextRef = WeakReference<Context>(context)
        contextRef.get()?.let {
            val isAvailable = serviceClass.getInstance(it)?.images?.isAvailable ?: true
            if (isAvailable) {
                return }

            initializeResolution()

            doAsync {
                contextRef.get()?.let {
                    serviceClass.getInstance(it)?.images?.load(it) {} }
                uiThread {
                    it.onLoadStageComplete() } } } }

    /**
     * Example: a 1080 by 1920 frame gives a shortest side of 1080 and a maximum icon size of 243
     * pixels.
     */
    fun initializeResolution() {
        frame?.let {
            val shortestSide = Math.min(it.width, it.height)
            val maxIconSize = shortestSide * 0.225
            mapPointClass.maxImageSizeInPixels = maxIconSize
        }
    }

    /**
     * Called both from onMapReady and after the icons load. It proceeds only when the images are
     * available and mMap is set, so the second of the two to finish marks the fragment ready and
     * notifies the host.
     */
    fun onLoadStageComplete() {
        context?.let{
            serviceClass.getInstance(it)?.let{
                it.images?.let{
                    if (it.isAvailable && mMap != null) {
                        isReady = true
                        listener?.onMapLoaded()
                        initializeRestartMode()
                    } } } } }

    /**
     * Hands restored directions back to the host, using unassigned when no source was saved.
     */
    fun initializeRestartMode() {
        if (isRouteSearchMode) {
            directions?.let {
                listener?.initializeRouteFromRestart(routeSearchSource ?: constants.mode.mapRouteSource.unassigned, it) } } }

    /**
     * Shows the progress bar only on a fresh start; the first accepted point batch hides it.
     */
    override fun onViewStateRestored(savedInstanceState: Bundle?) {
        super.onViewStateRestored(savedInstanceState)

        if (savedInstanceState == null){
            setProgressBar(view, true) } }

    /**
     * The reference lookup runs on EVApi's executor; a null result leaves the camera where it is.
     */
    internal fun moveCameraToReferenceAsync(reference : String): Unit {
        val self = this
        EVApi.getExecutorService().execute(object : Runnable {
            override fun run() {
                EVApi.getLocationFromReference(reference)?.let {
                    self.moveCameraToLocation(it) } } }) }

    /**
     * Posted to the view's thread because it is called from the executor and the map must be moved
     * on the main thread; view!! and mMap!! throw if either is gone by then.
     */
    internal fun moveCameraToLocation(location: EVLatLong) {
        val finalLatLng: LatLng = location.toLatLng()
        view!!.post {
            mMap!!.moveCamera(CameraUpdateFactory.newLatLng(finalLatLng))
        }
    }

    /**
     * Affects only markers that AsyncLoadPinIconTask added to markers.
     */
    internal fun removeAnnotations(points: Collection<EVPoint>) {
        for (point in points) {
            markers!!.get(point.ID)?.let {
                it.remove()
                markers!!.remove(point.ID) } } }

    /**
     * Removes every marker and polyline from the map but leaves markers, mapPoints and the other
     * collections unchanged.
     */
    internal fun clearAnnotations() {
        mMap!!.clear()
    }

    open fun updateLanguage(language : String) : Unit {
        listener?.onLanguageChanged() }

    /**
     * Fills the footer placeholders {0} to {3} with platform, OS release, device and version name,
     * using "unknown" when the package lookup fails. A Wi-Fi line is added only when Wi-Fi is
     * enabled.
     */
    protected fun FeedBackMailBody() : String {
        val applicationContext = activity!!.applicationContext
        var connectionInfoText = "\n"

        // wifiがONかどうか？
        (Cast.`as`(applicationContext.getSystemService(Context.WIFI_SERVICE), WifiManager::class.java))?.let { wifiManager ->
            if (wifiManager.isWifiEnabled()) {
                wifiManager.getConnectionInfo().let {
                    // suppplicant state : DISCONNECTED, COMPLETED など
                    connectionInfoText = "\n" + L("FeedbackFooterWifiFormat").replace("{0}", it.getSupplicantState().toString()).replace("{1}", Integer.toString(it.getRssi())).replace("{2}", WifiLevel(it.getRssi()))
                } } }

        val versionName: String = try {
            val packageInfo = applicationContext.getPackageManager().getPackageInfo(applicationContext.getPackageName(), 0);
            packageInfo.versionName;
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace();
            "unknown";
        }

        return L("FeedbackMailBody") + L("FeedbackFooterFormat").replace("{0}", "Android").replace("{1}", Build.VERSION.RELEASE).replace("{2}", Build.MANUFACTURER + " " + Build.MODEL).replace("{3}", versionName) + connectionInfoText
    }

    /**
     * Examples: -85 and -80 give VERY WEAK, -70 gives WEAK, -55 gives NORMAL, -45 gives HIGH and
     * -30 gives VERY HIGH.
     */
    fun WifiLevel(rssi:Int) : String {
        if (rssi <= -80) {
            return L("Wifi Level VERY WEAK")} else if (rssi <= -60) {

            return L("Wifi Level WEAK")} else if (-60 < rssi && rssi <= -50) {

            return L("Wifi Level NORMAL")} else if (-50 < rssi && rssi <= -40) {

            return L("Wifi Level HIGH")} else {

            return L("Wifi Level VERY HIGH")} }

    fun showServerUrl() {
        context?.let{ (AlertDialog.Builder(it).setTitle("Server URL")).setMessage(EVServiceBase.getInstance().server).create().show() }
    }

    /**
     * A missing resources singleton leaves the name empty; a failed package lookup prints the
     * stack trace and shows no dialog.
     */
    fun showAboutThisApp() {
        try {
            var evsmartName = ""
            if (EVResourceBase.getInstance() != null) { evsmartName = EVResourceBase.getInstance().applicationName }

            context?.let{ (AlertDialog.Builder(it).setTitle(L("About This App"))).setMessage(evsmartName + "®\n" + L("Version") + " " + activity!!.packageManager.getPackageInfo(activity!!.packageName, 0).versionName).create().show() } }
        catch (e: PackageManager.NameNotFoundException) { e.printStackTrace(); }
    }

    /**
     * Removes the point markers first, then the persistent points, then the route.
     */
    fun clear() {
        removeNonPersistentPoints()
        removePersistentPoints()
        removeRoute() }

    fun getVisibleRegion(withPadding : Boolean) {
        listener?.visibleRect(withPadding) {
            it?.let {
                getRegionFrom(it) } } }

    /**
     * False when the location is unknown or the map has no region yet.
     */
    fun isUserLocationVisible(): Boolean {
        userLocation?.let {
            return getRegion()?.let {
                return it.contains(userLocation!!) }  ?: false } ?: return false }

    /**
     * Each edge offset between the frame and rect is divided by rect's size before scaleRegion.
     * Example: frame left 0, rect left 100 and rect width 800 give a left factor of -0.125.
     * Returns false only when frame is unknown; true even when setRegion queues or rejects the
     * region.
     */
    fun fitRegionInRect(region : box, rect: box, animated : Boolean) : Boolean {
        frame?.let {
            val renderedRegion = region.scaleRegion( box(
                    (it.left - rect.left) / rect.width,
                    (it.right - rect.right) / rect.width,
                    (it.bottom - rect.bottom) / rect.height,
                    (it.top - rect.top) / rect.height))

            setRegion(renderedRegion, animated)
            return true } ?: return false }

    /**
     * False when the route yields no points or the frame is unknown.
     */
    fun fitRouteInRect(route: Any?, rect: box) : Boolean =
            requestAPI.routeJSONToPoints(route)?.let { fitRegionInRect(box(it), rect, true) } ?: false

    /**
     * Each edge offset between rect and the frame is divided by the frame's size. Example: rect
     * left 100, frame left 0 and frame width 1000 give a left factor of 0.1. Null when the map or
     * the frame is not ready.
     */
    fun getRegionFrom(rect : box) : box? {
        getRegion()?.let { region ->
            frame?.let {
                return region.scaleRegion( box(
                        (rect.left - it.left) / it.width,
                        (rect.right - it.right) / it.width,
                        (rect.bottom - it.bottom) / it.height,
                        (rect.top - it.top) / it.height)) } }
        return null }

    /**
     * The zoom is the larger of the focus level and the current zoom, so centering on a point
     * never zooms out.
     */
    fun setRegionToPoint(point: point) {
        getRegion()?.let { currentRegion ->
            listener?.let {
                it.visibleRect(false) {
                    it?.let {
                        val renderedZoom = Math.max(constants.mapView.zoomLevelForPointFocus, pixelSpaceClass.getZoomFromRegion(currentRegion))
                        val region = pixelSpaceClass.setRegionWithZoom(point, renderedZoom)
                        fitRegionInRect(region, it, true) } } } }
    }

    /**
     * Fits the box spanning both points into the host's visible rect, animated.
     */
    fun setRegionToSourceDestination(source: point, destination: point) {
        listener?.let {
            it.visibleRect(false) { visibleRect ->
                visibleRect?.let { visibleRect ->
                    val rect = box(arrayOf<point>(source, destination))
                    fitRegionInRect(rect, visibleRect, true)
                }
            }
        }
    }

    /**
     * Zooms in by zoomIncrement from the current zoom, capped at the focus level, centred on the
     * point.
     */
    fun setRegionToZoom(point: point) {
        getRegion()?.let { currentRegion ->
            listener?.let {
                it.visibleRect(false) {
                    it?.let { visibleRect ->
                        val renderedZoom = Math.min(pixelSpaceClass.getZoomFromRegion(currentRegion) + constants.mapView.zoomIncrement, constants.mapView.zoomLevelForPointFocus)
                        val region = pixelSpaceClass.setRegionWithZoom(point, renderedZoom)
                        fitRegionInRect(region, visibleRect, true) } } } } }

    fun onPointClicked(ID: Int) {
        setHighlightedPoint(ID) }

    /**
     * Outside route search mode, highlighting a point also drops the route and keeps only that
     * point persistent.
     */
    fun setHighlightedPoint(ID: Int) {
        redrawPoints(ID, isRouteSearchMode)
        if (!isRouteSearchMode) {
            removeRoute()
            setSelectedPointAsPersistent(ID) } }

    fun onPointClickedAgain(clicked: mapPointClass) {
        setRegionToZoom(clicked.location) }

    /**
     * Clears any selection before zooming into the cluster.
     */
    fun onClusterClicked(clicked: mapPointClass) {
        onPointDeselected()
        setRegionToZoom(clicked.location) }

    fun onEmptyRegionClicked() {
        onPointDeselected() }

    /**
     * Outside route search mode, every point and the route are removed; afterwards points for the
     * current region are requested again.
     */
    fun onPointDeselected() {
        if (!isRouteSearchMode) {
            setSelectedPointAsPersistent(-1)
            clear() }
        redrawPoints(-1, isRouteSearchMode)

        getRegion()?.let{
            listener?.getPointsIn(it) } }

    /**
     * The pending region is cleared only after the map is ready and fitRegionInRect succeeded,
     * which needs a measured frame. Until then the request stays queued.
     */
    fun clearPendingRequests() {
        pendingRegionRequest?.let { req ->
            listener?.visibleRect(false) {
                it?.let { visibleRect ->
                    if (mMap != null && fitRegionInRect(req, visibleRect, false)) {
                        // Points for the replayed region are requested once the camera fit
                        // succeeds.
                        listener?.getPointsIn(req)
                        pendingRegionRequest = null } } } } }

    /**
     * Returns true when it moved the camera itself. With no known location it returns false, and
     * the Maps API then runs its own my-location behaviour.
     */
    override fun onMyLocationButtonClick(): Boolean {
        EVTracker.trackEvent("button", "click", "location", 0L)
        userLocation?.let {
            setRegionToPoint(it)
            return true
        }
        return false
    }

    /**
     * Marker tags are an Int hashCode for point markers, Identifiers for the my-location marker
     * and a String title for route pins. Route pins fall through to false, so the map's default
     * info window handling applies to them; true suppresses it.
     */
    override fun onMarkerClick(marker: Marker?): Boolean {
        if (marker == null) {
            return false
        }

        val id = marker.tag as? Int
        mapPoints.firstOrNull{it.hashCode() == id}?.let{
            listener?.onMapClicked(it)
            return true
        }

        pointsPersistent.firstOrNull{it.hashCode() == id}?.let{
            listener?.onMapClicked(it)
            return true
        }

        utilities.msg("onMarkerCLick", marker.tag)
        if(marker.tag == Identifiers.myLocationButton){
            return onMyLocationButtonClick()
        }

        return false
    }

    /**
     * A tap on empty map tells the host with a null point.
     */
    override fun onMapClick(position: LatLng?) {
        removeInfoWindow()
        listener?.onMapClicked(null)
    }

    /**
     * The end of a camera move stops polling and sends one final points request for the settled
     * region.
     */
    override fun onCameraIdle() {
        endRegionRequestTimer()
    }

    override fun onCameraMoveStarted(reason: Int) {
        startRegionRequestTimer()
    }

    /**
     * Handler() binds to the calling thread's looper; the null guard keeps a single polling loop
     * running.
     */
    fun startRegionRequestTimer() {
        if (timerForRegionChangeInterval != null) {
            return
        }
        timerForRegionChangeInterval = Handler()
        timerForRegionChangeInterval?.postDelayed(runnable, 50)
    }

    fun endRegionRequestTimer() {
        timerForRegionChangeInterval?.removeCallbacks(runnable)
        timerForRegionChangeInterval = null
        getRegion()?.let {
            listener?.getPointsIn(it) }
    }

    /**
     * Rejects inverted, empty and out-of-range boxes. Example: left 170 and right -170 across the
     * antimeridian fail since left > right. A left edge of exactly -180 fails while 180 passes.
     */
    fun isRegionValid(region: box) : Boolean {
        if (region.left > region.right ||
                region.bottom > region.top) { return false }

        if ( region.left == region.right ||
                region.bottom == region.top ) { return false }

        if (region.left <= -180.0 || 180.0 < region.left||
                region.right <= -180.0 || 180.0 < region.right) { return false }

        if (region.bottom <= -90.0 || 90.0 < region.bottom ||
                region.top <= -90.0 || 90.0 < region.top) { return false }

        return true }

    /**
     * Before the map exists, the request is queued as pendingRegionRequest and the latest one
     * wins. Invalid boxes are ignored, and an IllegalArgumentException from the bounds update is
     * logged only.
     */
    fun setRegion(region: box, animated: Boolean) {
        if (mMap == null) {
            pendingRegionRequest = region
            return
        }

        if (!isRegionValid(region)) { return }

        try {
            val northEast: LatLng = LatLng(region.top, region.right)
            val southWest: LatLng = LatLng(region.bottom, region.left)

            val update : CameraUpdate = CameraUpdateFactory.newLatLngBounds(
                    LatLngBounds(southWest, northEast), 0)

            if (true == animated) { mMap?.animateCamera(update) }
            else { mMap?.moveCamera(update) }
        } catch (e: IllegalArgumentException) {
            utilities.msg("set region illegal", region.print())
            e.printStackTrace()
        }
    }

    fun setRegion(region: box?) { this.region = region }
    /**
     * Derived from the live projection each time; null before onMapReady.
     */
    fun getRegion(): box? {
        mMap?.let {
            it.projection?.let {
                return it.visibleRegion?.let { box(it) } }
                ?: return null } ?: return null }

    /**
     * With selected = -1 every point gets factor 1.0; otherwise only the selected ID keeps 1.0 and
     * the others get nonSelectedAlpha. Marker alpha is then set from the point's getAlpha.
     */
    fun redrawPoints(selected: Int, isRouteSearchMode: Boolean) {
        var alphaFactor = if (-1 != selected) constants.mapView.nonSelectedAlpha else 1.0
        val pointsAvailable = if (isRouteSearchMode) { pointsPersistent } else { mapPoints }

        for (point in pointsAvailable) {
            point.alphaFactor = if (point.identifiers.ID != selected) alphaFactor else 1.0
            point.marker?.setAlpha(point.getAlpha().toFloat())
        } }

    /**
     * Passing -1 marks no point as persistent, unless a point has ID -1.
     */
    fun setSelectedPointAsPersistent(selected: Int) {
        for (point in mapPoints) {
            point.isPersistent = (point.identifiers.ID == selected) } }

    /**
     * Cluster icons are picked by image name and weight, others by name only. Returns null when
     * the map, the context, the service or the image is missing. The marker fades in over 150 ms
     * and is tagged with the point's hashCode for onMarkerClick.
     */
    fun addMarker(point: mapPointClass) : mapPointClass? {
        mMap?.let { map ->
            context?.let {
                val iconImage = if (point.isCluster) {
                    serviceClass.getInstance(it)?.images?.get(point.imageName, point.weight)
                }else {
                    serviceClass.getInstance(it)?.images?.get(point.imageName) }

                iconImage?.let {
                    val marker = map.addMarker(point.initialize(it))
                    ObjectAnimator.ofFloat(marker, "alpha", 0.0f, point.getAlpha().toFloat())
                            .setDuration(150)
                            .start()
                    marker?.let { it.tag = point.hashCode() }
                    point.marker = marker
                    return point } ?: return null  } ?: return null } ?: return null }

    /**
     * Removes the marker from the map and the point from mapPoints.
     */
    fun removeMarker(point : mapPointClass) : Unit {
        point.marker?.remove()
        mapPoints.remove(point) }

    /**
     * Diffs the batch against mapPoints. Example: shown {A,B,C} and incoming {B,C,D} give common
     * {B,C}, a queue of {D} and removal of A unless A is persistent. Matching relies on
     * mapPointClass equality.
     */
    fun setNonPersistentPoints(points : Array<mapType>, highlightedPoint: Int) {
        // Before the map and images are both ready, the batch is discarded, not deferred. The
        // host asks again in onMapLoaded once both are ready.
        if (!isReady) {
            utilities.msg("image cache | mapFragment | activity has not loaded yet")
            return }

        if (isLaunching) {
            setProgressBar(view, false)
            isLaunching = false
        }

        // Cancels the step still scheduled for the previous batch before its queue is replaced.
        if (isAdding) {
            deactivateFlushQueue()
        }

        val queuedPoints: MutableSet<mapPointClass> = points.map{mapPointClass(it)}.toMutableSet()
        val commonSet: Set<mapPointClass> = mapPoints.intersect(queuedPoints)

        //clear marker queue of new items that match existing
        mapPointsToAdd = queuedPoints.minus(commonSet).toMutableSet()

        val setToRemove = mapPoints.minus(commonSet).filter{!it.isPersistent}.toMutableSet()

        // With a highlighted ID, only the queued points get their alpha set: the matching ID gets
        // 1.0 and the others get nonSelectedAlpha.
        val alphaFactor = if (-1 != highlightedPoint) constants.mapView.nonSelectedAlpha else 1.0
        if (-1 != highlightedPoint) {
            for (point in mapPointsToAdd) { point.alphaFactor = if (point.identifiers.ID == highlightedPoint) 1.0 else alphaFactor } }

        for (point in setToRemove) { removeMarker(point) }
        flushQueue() }

    /**
     * Schedules one step after delay milliseconds; addPointRunnable keeps rescheduling itself
     * until the queue is empty.
     */
    fun flushQueue() {
        isAdding=true
        handler.postDelayed(addPointRunnable, delay.toLong()) }

    /**
     * Created when the fragment is constructed, so it posts to that thread's looper.
     */
    var handler : Handler = Handler()
    fun deactivateFlushQueue() {
        handler.removeCallbacks(addPointRunnable)
        isAdding=false }

    /**
     * Adds one marker per step so large batches do not block the main thread. The point leaves the
     * queue even when addMarker returns null, so a point without an icon is dropped.
     */
    val addPointRunnable : Runnable = object : Runnable {
        val self = this@EVProtoMapsFragmentBase
        override fun run() {
            if (mapPointsToAdd.isEmpty()) {
                self.deactivateFlushQueue()
                return }

            val startTime = utilities.getGetTime()
            val point = mapPointsToAdd.first()
            point.isPersistent = false

            self.addMarker(point)?.let {
                self.mapPoints.add(it) }

            mapPointsToAdd.remove(point)
            val estimatedDelay = utilities.getElapsedMilliseconds(startTime)

            // exponential moving average of the time a marker takes to add
            delay += ((estimatedDelay * 0.25) - delay) * coefficient
            flushQueue() } }

    /**
     * Initial value before adaptation; flushQueue truncates it to whole milliseconds, so 2.2 is
     * posted as 2.
     */
    var delay : Double = 2.00 // 2.00 milliseconds
    val coefficient : Double = 0.2

    /**
     * A point already shown, matched by identifiers, is only marked persistent without a new
     * marker; otherwise a new marker is created and tracked in mapPoints.
     */
    fun addPersistentPoint(point: mapType) {
        mapPoints.firstOrNull { it.identifiers == point.identifiers }?.let {
            if (it.isPersistent) { return }
            it.isPersistent = true
        } ?: mapPointClass(point).let {
            it.isPersistent = true
            addMarker(it)?.let {
                mapPoints.add(it)}
        } }

    /**
     * Clears the shown point markers first. Entries already in pointsPersistent are kept, so
     * repeated calls accumulate until removePersistentPoints.
     */
    fun addPersistentPoints(points: Array<mapType>) {
        removeNonPersistentPoints()

        points.map { mapPointClass(it) }.forEach {
            it.isPersistent = true
            addMarker(it)?.let { mp ->
                pointsPersistent.add(mp)
            } } }

    fun removeNonPersistentPoints() {
        mapPoints.forEach{ it.marker?.remove() }
        mapPoints.clear() }

    fun removePersistentPoints() {
        if(pointsPersistent.size > 0){
            for (point in pointsPersistent) { point.marker?.remove() }
            pointsPersistent.clear() } }

    /**
     * These route helpers delegate to requestAPI and let a JSONException propagate.
     */
    @Throws(JSONException::class)
    fun isTravelModeValid(route : Any?) : Boolean? { return requestAPI.isTravelModeValid(route) }

    @Throws(JSONException::class)
    fun getDistanceFromRoute(route : Any?) : String { return utilities.distanceStringFormatter(requestAPI.getDistanceFromRoute(route), null) }

    @Throws(JSONException::class)
    fun getDurationFromRoute(route : Any?) : String { return utilities.durationStringFormatter(requestAPI.getDurationFromRoute(route)) }

    /**
     * Removes the pins and the polyline; directions stays set.
     */
    fun removeRoute() {
        if(routeAnnotations.size > 0){
            for (annotation in routeAnnotations) { annotation.marker?.remove() }
            routeAnnotations.clear()}

        polyline?.let {
            it.remove()
            polyline = null } }

    /**
     * The old route is removed first so only one polyline exists, and directions must be set
     * before the polyline and pins read it.
     */
    fun addRoute(route: routeClass) {
        removeRoute()
        directions = route
        addRoutePolyline()
        addRoutePins() }

    fun addRoutePolyline() {
        directions?.let {
            it.getPolyline()?.let {
                polyline = mMap?.addPolyline(it) } } }

    /**
     * An unassigned route type adds no pins, while a null type still proceeds. With a single
     * location, both pins land on it. Pins use the top z-index, fall back to the default icon when
     * their image is missing, and are tagged with their title.
     */
    fun addRoutePins() {
        directions?.type?.let {
            when(it) {
                routeClass.routeType.unassigned -> return
                else -> {} } }

        val startLocation = directions?.routeLocations?.firstOrNull()
        val endLocation = directions?.routeLocations?.lastOrNull()

        if (startLocation != null && endLocation != null) {
            context?.let { context ->
                routeAnnotations.clear()

                for (annotation in arrayOf(
                        routeMapPointClass(serviceClass.L("Start Point"),  startLocation.title,  startLocation.coordinate,  "pin_start"),
                        routeMapPointClass(serviceClass.L("Goal Point"),   endLocation.title,    endLocation.coordinate,    "pin_end")
                    )) {
                    val markerOptions = MarkerOptions()
                            .position((annotation.coordinate ?: point()).toLatLng)
                            .title(annotation.title)
                            .snippet(annotation.subtitle)
                            .visible(true)
                            .zIndex(Float.MAX_VALUE)

                    serviceClass.getInstance(context)?.images?.get(annotation.imageName)?.let {
                        markerOptions.icon(BitmapDescriptorFactory.fromBitmap(it)) }

                    val marker = mMap?.addMarker(markerOptions)
                    marker?.tag = annotation.title
                    annotation.marker = marker
                    routeAnnotations.add(annotation) } } } }

    /**
     * Called from onMapReady after the listeners are registered and before the ready check.
     */
    protected abstract fun onIntializeMap(map: GoogleMap)

    open fun onNavigationItemClicked(key : String): Boolean { return false }

    fun removeInfoWindow() {}
    protected abstract fun trackCalloutEvent(action: String)

    protected abstract fun trackEvent(category: String, action: String, label: String, value: Long?)

    /**
     * Keys for the camera preferences and the saved-state bundle, plus helpers shared with
     * subclasses.
     */
    companion object {
        private val CameraZoomKey = "zoom"
        private val CameraLatitudeKey = "lat"
        private val CameraLongitudeKey = "lng"


        // Used by onCreate and onSaveInstanceState for the visible region, and by
        // onActivityCreated for directions.
        const val identifier_saved_region = "identifier_saved_region"
        const val identifier_saved_directions = "identifier_saved_directions"
        const val identifier_saved_isRouteSearchMode = "identifier_saved_isRouteSearchMode"
        const val identifier_saved_routeSearchSource = "identifier_saved_routeSearchSource"

        // Give package-internal code the private camera preference keys.
        internal val cameraZoomKey : String get() = CameraZoomKey
        internal val cameraLatitudeKey : String get() = CameraLatitudeKey
        internal val cameraLongitudeKey : String get() = CameraLongitudeKey


        // Request code that onActivityResult matches for search results.
        val searchRequestCode : Int = 1

        // Examples: 850 gives "850m", 999.6 rounds to "1000m", 2360 gives "2.4km" and 123456 gives
        // "123km" with grouping.
        fun RouteTextFormat(route : Double) : String {
            if (route < 1000)
                return DecimalFormat("0").format(route) + "m"
            else if (route < 10_000) return DecimalFormat("0.0").format(route / 1000) + "km"
            else return DecimalFormat("#,##0").format(route / 1000) + "km"}
    } }
