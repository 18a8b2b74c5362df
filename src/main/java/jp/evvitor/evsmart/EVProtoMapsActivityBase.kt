/*
 * Runs a map screen. It is an abstract activity that owns the map fragment, the toolbar, the point
 * info panel and a retained points controller, and it receives all of their listener callbacks. On
 * create it looks up fragments by tag, so recreated ones are reused. It then waits for layout, map
 * load and data availability before it places the launch region. A map click selects a point and
 * shows the info panel. When location permission and network allow, it also requests a route and
 * availability, and drops any async reply that arrives after the selection has changed.
 */
package jp.evvitor.evsmart

import android.Manifest
import android.content.Intent
import android.content.IntentFilter
import android.content.res.Configuration
import android.location.LocationManager
import android.net.Uri
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v7.app.AppCompatActivity
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Toast

import com.google.gson.Gson

import jp.evvitor.evsmart.model.EVFilterBase
import jp.evvitor.evsmart.model.EVJson
import jp.evvitor.evsmart.model.EVServiceBase
import jp.co.cyvolor.evsupport_eu.EVFilterActivity
import jp.co.cyvolor.evsupport_eu.EVFirstMapsFragment
import jp.co.cyvolor.evsupport_eu.EVTracker
import jp.co.cyvolor.evsupport_eu.R
import jp.co.cyvolor.evsupport_eu.fragments.BaseFragment
import jp.co.cyvolor.evsupport_eu.fragments.infoViews.pointInfo.pointInfoFragment
import jp.co.cyvolor.evsupport_eu.fragments.infoViews.spotSelect.spotSelectFragment
import jp.co.cyvolor.evsupport_eu.fragments.overflow.overflowFragment
import jp.co.cyvolor.evsupport_eu.fragments.toolbar.toolbarFragment
import jp.co.cyvolor.evsupport_eu.fragments.toolbar.toolbarMenuClass
import jp.co.cyvolor.evsupport_eu.fragmentsRetained.pointController.pointsControllerFragment
import jp.co.cyvolor.evsupport_eu.models.EVService
import jp.co.cyvolor.evsupport_eu.models.dataTypes.coordinateClass.box
import jp.co.cyvolor.evsupport_eu.models.dataTypes.coordinateClass.point
import jp.co.cyvolor.evsupport_eu.models.dataTypes.pointsClass.fullType
import jp.co.cyvolor.evsupport_eu.models.dataTypes.pointsClass.mapType
import jp.co.cyvolor.evsupport_eu.models.dataTypes.routeClass
import jp.co.cyvolor.evsupport_eu.models.genericClasses.euclideanDistanceClass
import jp.co.cyvolor.evsupport_eu.models.genericClasses.locationProviderStatusClass
import jp.co.cyvolor.evsupport_eu.models.genericClasses.reachabilityClass
import jp.co.cyvolor.evsupport_eu.models.genericClasses.userSettingsClass
import jp.co.cyvolor.evsupport_eu.models.mapAPIClasses.mapPointClass
import jp.co.cyvolor.evsupport_eu.models.mapAPIClasses.requestAPI
import jp.co.cyvolor.evsupport_eu.models.otherClasses.discoverablesClass
import jp.co.cyvolor.evsupport_eu.models.otherClasses.locationManagerClass
import jp.co.cyvolor.evsupport_eu.models.otherClasses.permissionClass
import jp.co.cyvolor.evsupport_eu.models.otherClasses.serviceClass
import jp.co.cyvolor.evsupport_eu.other.addFragment
import jp.co.cyvolor.evsupport_eu.other.constants
import jp.co.cyvolor.evsupport_eu.other.utilities
import jp.co.cyvolor.evsupport_eu.otherUI.CustomToast

import org.json.JSONException
import org.json.JSONObject

/**
 * Subclasses supply the layout through getMapActivityId and one-time setup through onInit. The
 * fragment interfaces are implemented here, so fragments report back to this activity rather than
 * to each other.
 */
abstract class EVProtoMapsActivityBase : 
    AppCompatActivity(),
    pointsControllerFragment.ListenerInterface,
    pointInfoFragment.ListenerInterface,
    toolbarFragment.ListenerInterface,
    overflowFragment.ListenerInterface,
    EVProtoMapsFragmentBase.ListenerInterface,
    spotSelectFragment.ListenerInterface,
    locationManagerClass.ListenerInterface,
    EVFilterFragmentBase.ListenerInterface
{

    // Shown when a point is selected and made invisible when the selection is cleared. Its two
    // buttons open external maps for the selected point.
    var overlay : View? = null
    var toolbar : toolbarFragment? = null
    var mapFragment: EVProtoMapsFragmentBase? = null

    // Called through makeSureInit, so it runs once per process rather than once per activity
    // instance, because isInitialized lives in the companion object.
    protected abstract fun onInit()
    // The layout id passed to setContentView. It must contain the content that later lookups rely
    // on, such as R.id.map, R.id.toolbarPlaceHolder and R.id.fragmentPlaceHolder.
    protected abstract fun getMapActivityId() : Int
    // Called from onCreate, onStart and onResume. Only the first call of the process reaches
    // onInit.
    protected fun makeSureInit()
    {
        if(!isInitialized) {
            onInit()
            isInitialized = true
        }
    }

    // currentOrientation starts at -1, which matches no Configuration orientation value. The first
    // change seen here therefore always triggers onOrientationChanged, and later calls with the
    // same orientation do nothing.
    fun updateOrientation(newConfig: Configuration) {
        if (currentOrientation != newConfig.orientation)
        {
            currentOrientation = newConfig.orientation
            onOrientationChanged()
        }
    }

    // Re-observes the layout of the first content child after rotation. The frame and overlay are
    // only correct once the new layout has been measured. Unlike the launch observer, this path
    // does not resolve pending region requests.
    fun onOrientationChanged() {
        val contentView = findViewById<View>(android.R.id.content) as? ViewGroup
        contentView?.getChildAt(0)?.let {
            utilities.initializeLayoutObserver(it)
            {
                // The raw content frame is stored. getMapFrame derives the toolbar-adjusted frame
                // from it on each call.
                frame = it
                setGoogleOverlayPosition(it)
                val mapFrame = getMapFrame()
                pointInfo?.onParentFrameChanged(mapFrame)
            }
        } ?: utilities.msg("Error failed to get contentView")
    }

    // Only frame.isVertical is read. A vertical frame moves the overlay buttons to the top left,
    // and any other frame moves them to the bottom right. If the overlay, its container or
    // FrameLayout params are missing, nothing changes.
    fun setGoogleOverlayPosition(frame: box) {
        val gravity = if(frame.isVertical) Gravity.TOP or Gravity.LEFT else Gravity.BOTTOM or Gravity.RIGHT
        utilities.msg("setGoogleOverlayPosition", frame.isVertical)
        val contentView = findViewById<View>(android.R.id.content) as? ViewGroup
        val mapView = contentView?.getChildAt(0)
        val overlay = mapView?.findViewById<View>(R.id.google_maps_overlay_view) as? ViewGroup
        overlay?.let {
            val container = it.findViewById<View>(R.id.googleOverlayContainer) as? LinearLayout
            container?.let { layout ->
                (layout.layoutParams as? FrameLayout.LayoutParams)?.let { params ->
                    params.gravity = gravity
                    layout.layoutParams = params
                    // The gravity change only takes effect after a new layout pass.
                    it.requestLayout()
                }
            }
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration?) {
        super.onConfigurationChanged(newConfig)
        newConfig?.let { updateOrientation(it) }
    }

    // The filter is reapplied whenever the filter activity returns, whatever resultCode says,
    // including when the user backs out.
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == EVFilterActivity.requestCode)
        {
            onFilterParametersChosen()
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onCreate(savedInstance: Bundle?) {
        super.onCreate(savedInstance)
        // The service instance is set first, because later steps call serviceClass.L and read
        // EVService state.
        serviceClass.setInstance(baseContext)

        makeSureInit()

        // The content view must exist before any of the initialize steps below look up views or
        // fragment containers.
        setContentView(getMapActivityId())

        initializeAppOptions(savedInstance)
        // The points controller is created before the map views, because initializeMapViews
        // immediately requests points through it.
        initializeDataController()
        initializeMapViews(savedInstance)
        initializeSubViews()
        initializeToolbar()
        initializeOverlay()
        // The observer is registered last, so its first callback finds the toolbar, point info and
        // map already set up.
        initializeLayoutObserverOnLaunch()
        isFirstActivityInstance = false
    }

    override fun onStart() {
        super.onStart()
        makeSureInit()
    }

    override fun onResume() {
        // The support action bar is hidden on every resume, because the toolbar fragment takes its
        // place.
        supportActionBar?.hide()
        super.onResume()
        makeSureInit()

        // Filter preferences are reloaded from shared preferences each time the screen returns, so
        // changes made elsewhere are picked up.
        EVServiceBase.getInstance()?.let {
            EVFilterBase.PreferenceValuesBase.getInstance().load(
                    it.sharedPreferences) }

        utilities.msg("onResume", EVService.isLoggedIn())
        // Location permission and updates are only started for logged-in users with the display
        // flag set. Otherwise userLocation stays null, and routes and distances are skipped.
        if (EVService.isLoggedIn() && EVService.isDisplayMmcInformationDisplayFlg()) {
            initializeLocation()
        }

        setDefaultMapViewToolbar()

    }

    override fun onDestroy() {
        super.onDestroy()
        locationManager?.pause()
        // Clearing the field lets a later initializeLocation register a new receiver.
        locationProviderStatus?.let {
            unregisterReceiver(it)
            locationProviderStatus = null
        }
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // Replaces the activity intent, so later getIntent calls see this one and not the launch
        // intent.
        setIntent(intent)
        intent?.let { handleIntent(it) }
    }

    fun handleIntent(intent: Intent) {

        // 2^53 marks a coordinate that was not passed in the intent
        val latitude = intent.getDoubleExtra("Latitude", 9.007199254740992E15)
        val longitude = intent.getDoubleExtra("Longitude", 9.007199254740992E15)

        if (latitude != 9.007199254740992E15 && longitude != 9.007199254740992E15) {
            // point takes longitude first. The intent extras are therefore swapped into x =
            // longitude and y = latitude here.
            val position = point(longitude, latitude)
            // If the controller already holds a point at these coordinates, it is treated as a map
            // click on that point and the region is not moved separately.
            pointsController?.getPointByLocation(position)?.let {
                onMapClicked(mapPointClass(mapType(it)))
                return
            }
            utilities.msg("handleIntent setRegion", latitude, longitude)
            mapFragment?.setRegionToPoint(position)
        }

    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Restored by checkActivityInstance from the key "isFirstActivityInstance". onCreate sets
        // the field to false, so false is what is normally saved.
        outState.putBoolean("isFirstActivityInstance", isFirstActivityInstance)
    }


    private fun checkActivityInstance(savedInstanceState: Bundle?) {

        savedInstanceState?.let {
            isFirstActivityInstance = it.getBoolean("isFirstActivityInstance")
        }

    }

    /*MAP FRAME*/

    var frame : box? = null

    // The toolbar height is subtracted from a copy of the stored frame, so the stored frame keeps
    // its top. For example, a top of 0 with a 168 px toolbar gives -168 on every call. With no
    // toolbar view, 0 is subtracted. Before the first
    // layout there is no frame, and box.empty is returned.
    fun getMapFrame() : box {

        // The box copy keeps the stored frame unchanged, so repeated calls never accumulate the
        // toolbar offset.
        return frame?.let {
            box(it).apply { top -= toolbar?.view?.height?.toDouble() ?: 0.0 }

        }?: box.empty

    }

    fun initializeLayoutObserverOnLaunch() {

        val contentView = findViewById<View>(android.R.id.content) as? ViewGroup
        val mapView = contentView?.getChildAt(0)
        // When the content has no child view, no observer is registered. In that case the frame
        // stays null and getMapFrame returns box.empty.
        mapView?.let {
            // The map frame is only known once the layout has been calculated,
            // so observe layout changes of the content view.

            utilities.initializeLayoutObserver(it) {

                frame = it

                val mapFrame = getMapFrame()
                // Gives the info panel the area below the toolbar so it can size itself.
                pointInfo?.onParentFrameChanged(mapFrame)
                // Layout is one of the three events, with data availability and map load, that may
                // find the launch region still unset. Each of them retries it here.
                clearPendingRegionRequests()
                setGoogleOverlayPosition(mapFrame)
            }

        } ?: utilities.msg("Error: failed to get contentView initializeLayoutObserver")

    }

    /*INITIALIZE SUBVIEWS*/

    private fun initializeToolbar() {

        // After recreation the existing fragment tagged "toolbar" is reused. A new one is added
        // only when none is found, so toolbars do not stack.
        toolbar = supportFragmentManager.fragments.firstOrNull {

            it.tag == "toolbar"

        } as? toolbarFragment ?: toolbarFragment.newInstance().also {

            addFragment(this,
                    it,
                    R.id.toolbarPlaceHolder,
                    "toolbar",
                    false)

        }

        val contentView = findViewById<View>(R.id.fragmentPlaceHolder) as? ViewGroup
        utilities.addToolbarShadow(this, contentView, false)

    }

    // Stays an empty JSONObject when no options are stored or parsing throws. Only the presence of
    // the "autoDisplayRoute" key is read later, never its value.
    private var appOptions = JSONObject()

    private fun initializeAppOptions(savedInstance: Bundle?) {

        baseContext?.let {

            val jsonString = userSettingsClass.get("evsmart_appOptions", it)

            // Only JSONException is caught, so other exceptions from the parse pass through.
            val options = try {
                Gson().fromJson(jsonString, JSONObject::class.java)
            } catch (e: JSONException) {
                e.printStackTrace()
                utilities.msg("get failed", Gson().fromJson(jsonString, JSONObject::class.java))
                null
            }

            options?.let { appOptions = it }

            discoverablesClass.initializeDiscoverables(it)

        }

    }

    var pointsController : pointsControllerFragment? = null

    private fun initializeDataController() {
        // The controller is added without a view and found again by the tag "pointController". A
        // controller that survives recreation keeps its points and selectedPoint.
        pointsController = (supportFragmentManager.findFragmentByTag("pointController") as? pointsControllerFragment) ?:
                pointsControllerFragment.newInstance().also {
                    supportFragmentManager.beginTransaction().add(it, "pointController").commit()

                }
    }

    private var isFirstActivityInstance = true
    private var isSetRegionOnLaunchRequired = true
    private var isPointSelectionOnRestartRequired = false

    // A non-null savedInstanceState means the activity is being restored. For example, after a
    // rotation the map keeps its region (isSetRegionOnLaunchRequired becomes false), and the
    // controller's selectedPoint is reselected once by clearPendingSelections.
    private fun initializeMapViews(savedInstanceState: Bundle?) {

        savedInstanceState?.let {
            isSetRegionOnLaunchRequired = false
            isPointSelectionOnRestartRequired = true
        }

        mapFragment = supportFragmentManager.findFragmentById(R.id.map) as? EVProtoMapsFragmentBase

        // Calls made before the map can report a region or before the controller is available
        // return without doing anything. dataStateChanged and onMapLoaded request points again
        // later.
        requestPointsFromVisibleRegion()

    }

    private fun initializeSubViews() {

        initializePointInfoView()

    }

    fun initializeOverlay() {

        // The overlay is looked up in the whole activity, while setGoogleOverlayPosition searches
        // from the first content child.
        overlay = findViewById<View>(R.id.google_maps_overlay_view) as? ViewGroup
        (overlay?.findViewById<View>(R.id.action_open_googlemaps_route) as? ImageView)?.setOnClickListener({
            onActionRequested(constants.mode.mapAction.route)
        })

        (overlay?.findViewById<View>(R.id.action_open_googlemaps_region) as? ImageView)?.setOnClickListener{
            onActionRequested(constants.mode.mapAction.location)
        }

    }

    var pointInfo : pointInfoFragment? = null

    private fun initializePointInfoView() {

        // newInstance may return null here. In that case pointInfo stays null and all point info
        // calls become no-ops.
        pointInfo = supportFragmentManager.findFragmentByTag("pointInfo") as? pointInfoFragment ?:
                pointInfoFragment.newInstance()?.also {
                    addFragment(this@EVProtoMapsActivityBase,
                            it, R.id.fragmentPlaceHolder, "pointInfo", false)
                }

    }

    /*POINT INFO IMPLEMENTATION*/

    class subFramesClass {

        var map:box? = null
        var pointInfo:box? = null
        private var isComplete:Boolean = false

        /**
         * Called at the start of each rect request, so frames from an earlier request are never
         * combined with new ones.
         */
        fun reset() {

            map = null
            pointInfo = null

        }

        fun setComplete(value: Boolean) {
            isComplete = value
        }

        fun isComplete() : Boolean {
            return pointInfo != null && map != null
        }

    }

    // Shared by getLargestAvailableRect and the two frame callbacks, which fill it in whatever
    // order they arrive.
    var subFrames = subFramesClass()

    override fun visibleRect(withPadding:Boolean, action: (box?) -> Unit) {
        getLargestAvailableRect(withPadding, action)
    }

    // Only one action is kept. A second request before the first completes replaces it, and only
    // the last caller receives a rect. The action is not cleared after use, so each later
    // sub-frame update invokes it again.
    var pendingAction : ((box) -> Unit)? = null

    // Gets its result indirectly. It asks both fragments for their frames, and
    // onPointInfoFrameUpdated and onMapFrameObtained feed them back. The withPadding flag is not
    // read here.
    fun getLargestAvailableRect(withPadding:Boolean, action: (box) -> Unit) {

        pendingAction = action
        subFrames.reset()
        pointInfo?.requestFrame()
        mapFragment?.requestFrame()

    }

    override fun onPointInfoFrameUpdated(frame: box) {
        subFrames.pointInfo = frame
        onSubFramesUpdated()
    }

    override fun onMapFrameObtained(frame: box) {
        subFrames.map = frame
        onSubFramesUpdated()
    }

    // This returns silently until both sub-frames and the activity frame are known, so callers
    // waiting on an action get nothing before the first layout. The result is a copy of the
    // activity frame. Its top comes from the map frame. On a vertical frame, bottom is raised by
    // the point info height; otherwise left is set to the point info width.
    fun onSubFramesUpdated() {

        if (!subFrames.isComplete()) {
            return
        }

        val frame = frame ?: return
        val pointInfoFrame = subFrames.pointInfo ?: return

        val mapFrame = subFrames.map ?: return

        // Example: a vertical frame with bottom 1800 and a point info height 600 gives bottom
        // 1200. A horizontal frame with a point info width 400 gives left 400.
        box(frame).apply {

            top = mapFrame.top

            if (frame.isVertical) {
                bottom = frame.bottom - pointInfoFrame.height
            } else {
                left = pointInfoFrame.width
            }
        }.also {

            // The combined rect goes through addPadding(-56.0) before it reaches the action.
            pendingAction?.invoke(it.addPadding(-56.0))
        }
    }

    /*BACKSTACK*/

    override fun onBackPressed() {

        // While any fragment is on the back stack, back never finishes the activity. It only
        // dismisses fragments through handleBackStackEvent.
        if (supportFragmentManager.backStackEntryCount != 0) {

            handleBackStackEvent()

        }
        else {

            super.onBackPressed()
        }

    }

    // Walks the back stack from the top down and stops at the first BaseFragment that is not
    // hidden. The pop itself goes through popBackStack, which works on the top entry.
    fun handleBackStackEvent() {

        for(index in 0..supportFragmentManager.backStackEntryCount-1) {
            val entry = supportFragmentManager.backStackEntryCount - 1 - index

            if (entry < 0) {
                break
            }

            val backStackFragment = supportFragmentManager.getBackStackEntryAt(
                    supportFragmentManager.backStackEntryCount - 1 - index)

            val fragment = supportFragmentManager.findFragmentByTag(backStackFragment.name)

            if (fragment is BaseFragment) {

                if(!fragment.isHidden) {
                    popBackStack()
                    break
                }

            }
        }
    }

    override fun onFragmentBackgroundPressed() {

        popBackStack()

    }

    // Returns true only when the top fragment consumes the back press itself. Otherwise the top
    // entry is popped and false is returned, and an empty stack also gives false.
    fun popBackStack() : Boolean {

        val entry = supportFragmentManager.backStackEntryCount - 1

        // Only the top entry of the back stack is handled
        val fragment = if (entry >= 0) {
            val backStackFragment = supportFragmentManager.getBackStackEntryAt(
                    supportFragmentManager.backStackEntryCount - 1)

            supportFragmentManager.findFragmentByTag(backStackFragment.name) as? BaseFragment
        } else {
            null
        }

        fragment?.let {

            if (it.onBackPressed()) {
                return true
            }
            // With one entry left, the map becomes visible after this pop. Its toolbar and points
            // are therefore restored before the pop.
            if (1 == supportFragmentManager.backStackEntryCount) {
                onMapFragmentToBeShown()
            }

            supportFragmentManager.popBackStack()
        }

        return false
    }

    // In route search mode the route toolbar is shown and points are not refetched. In map mode
    // the default toolbar is shown and the visible region is reloaded.
    fun onMapFragmentToBeShown() {

        mapFragment?.let {
            when (it.isRouteSearchMode) {

                true -> {
                    toolbar?.setToolbarItems(serviceClass.L("ApplicationNameAndroid"), toolbarMenuClass.toolbarType.route)

                }
                false -> {
                    setDefaultMapViewToolbar()

                    requestPointsFromVisibleRegion()

                }
            }
        }

    }

    /*MAP REGION CHANGE/MAP CALLBACK LISTENERS*/

    fun requestPointsFromRegion(region: box) {

        // Skipped until the controller reports availability and while a route search is shown.
        // dataStateChanged and onMapFragmentToBeShown request points again afterwards.
        if (pointsController?.isAvailable != true) {

            return
        }

        if (mapFragment?.isRouteSearchMode == true) {
            return
        }

        // The controller receives region.scaleRegion(0.1), not the region itself. A null result
        // leaves the map's points unchanged.
        pointsController?.getPoints(region.scaleRegion(0.1)) {
            it?.let {

                // -1 is passed as the selected id when no point is selected.
                mapFragment?.setNonPersistentPoints(it, pointsController?.selectedPointID ?: -1)
            }
        }

    }

    fun requestPointsFromVisibleRegion() {

        mapFragment?.getRegion()?.let {

            requestPointsFromRegion(it)

        }

    }

    override fun isFilterActive(): Boolean
        {
            return pointsController?.isFilterActive() ?: false
        }

    /*TOOLBAR ITEM LISTENERS*/

    override fun onToolbarItemClicked(key: String) {

        onNavigationItemClicked(key)

    }

    /*OVERFLOW LISTENERS*/

    override fun onOverflowItemClicked(key: String, state: Boolean) {

        // The overflow fragment is popped first, so the chosen action runs with the map in front.
        popBackStack()

        // "traffic" is handled here with its on/off state. Every other key goes through the same
        // path as a toolbar click.
        if (key == "traffic") {
            mapFragment?.toggleTrafficVisibility(state)
        } else {
            onNavigationItemClicked(key)
        }

    }

    override fun onToolbarExitItemClicked() {

        popBackStack()

    }

    fun onNavigationItemClicked(key: String) {

        when(key) {
            "overflow" -> {

                goToOverflow()

            }

            else -> {

                mapFragment?.onNavigationItemClicked(key)

            }

        }

    }

    fun goToOverflow() {

        // The overflow is added only if no fragment tagged "overflow" exists, so repeated taps do
        // not stack copies.
        if (supportFragmentManager.fragments.find { 
            it.tag == "overflow"
        } == null) {

            val fragment = overflowFragment.newInstance()
            addFragment(this, fragment, R.id.fragmentPlaceHolder, "overflow", true)
            toolbar?.setToolbarItems("overflow", "overflow")

        }

    }

    /*FILTER LISTENERS*/

    override fun onFilterParametersChosen() {

        // null makes the controller reload the filter itself. The current selection is then
        // dropped, because the selected point may no longer pass the filter.
        pointsController?.updateFilter(null)

        onNonPointClicked()

        setDefaultMapViewToolbar()

    }

    /*POINTSCONTROLLER LISTENERS*/

    override fun dataStateChanged(isAvailable: Boolean, shouldUpdateRegion : Boolean, isInitialLoad: Boolean) {

        // When data becomes unavailable, the panel, markers and map contents are cleared, and the
        // progress bar is shown until data returns.
        if(!isAvailable)
        {
            pointInfo?.dismiss()
            mapFragment?.setProgressBar(null, true)
            mapFragment?.clear()
        }
        else if(isAvailable)
        {
                if (shouldUpdateRegion) {
                    // shouldUpdateRegion lets the controller ask for the launch region to be set
                    // again, for example after an initial load.
                    setMapRegionOnLaunch(isInitialLoad)
                }

                mapFragment?.setProgressBar(null, false)
                // Availability is one of the events that may arrive last. Pending region and
                // selection work is resolved here before points are requested.
                clearPendingRegionRequests()
                clearPendingSelections()

                requestPointsFromVisibleRegion()
        }
    }

    fun clearPendingRegionRequests() {
        // Until the launch region has been set, each call retries setMapRegionOnLaunch. After
        // that, the map fragment handles its own pending requests.
        when(isSetRegionOnLaunchRequired) {
            true -> setMapRegionOnLaunch(false)
            false -> mapFragment?.clearPendingRequests()
        }
    }

    fun clearPendingSelections() {
        // Runs once after a restore: the point the controller still holds is reselected, and then
        // the flag is dropped.
        if(isPointSelectionOnRestartRequired) {
            pointsController?.selectedPoint?.let { onPointClicked(it.identifiers.ID) }
            isPointSelectionOnRestartRequired = false
        }
    }

    val savedRegionKey = "savedRegion"

    // A region saved under savedRegionKey takes precedence and is shown as it was saved. Without
    // one, the total region is fitted into the largest free rect, which arrives asynchronously.
    fun setMapRegionOnLaunch(isInitialLoad: Boolean) {
        utilities.msg("setMapRegionOnLaunch")

        // Returns after a saved region is found even without a map fragment. In that case
        // isSetRegionOnLaunchRequired stays true and the next clearPendingRegionRequests retries.
        EVJson.load(savedRegionKey, box::class.java)?.let {

                val region = it
                it.print("savedRegion")

                mapFragment?.let { map ->
                    map.setRegion(region, false)
                    isSetRegionOnLaunchRequired = false
                }
                return

        }

        getLargestAvailableRect(true) {
            setMapRegionWithBoundingBox(it)
        }

    }

    // Returns true and clears the launch flag only when the controller's total region is valid and
    // fits into rect. Otherwise the flag stays set, so the launch region is attempted again on the
    // next layout, map load or data event.
    fun setMapRegionWithBoundingBox(rect:box) : Boolean {
        pointsController?.requestPointsTotalRegion()?.let { region ->
            mapFragment?.let{

                if(true == it.isRegionValid(region) && true == it.fitRegionInRect(region, rect, true)) {

                    requestPointsFromRegion(region)

                    isSetRegionOnLaunchRequired = false

                    return true
                }
            }
        }

        return false
    }

    override fun onMapClicked(mpc: mapPointClass?) {

        // A null click is a tap on empty map. It clears the selection, the panel and the overlay.
        if (mpc == null) {
            onNonPointClicked()
            return
        }

        pointsController?.selectedPoint?.let { selectedPoint ->
            if (mpc.identifiers == selectedPoint.identifiers) {
                pointInfo?.updateWithConfigurationChange()
                mapFragment?.onPointClickedAgain(mapPointClass(mapType(selectedPoint)))
                return
            }
        }

        when {

            true == mpc.isSpot -> onPointClicked(mpc.identifiers.ID)

            true == mpc.isCluster -> mapFragment?.onClusterClicked(mpc)

            mpc.isOverlappingPoints -> onOverlappingPointsClicked(mpc)

        }

    }

    fun onNonPointClicked() {

        EVTracker.trackEvent("callout", "disappear", "", 0L)

        pointsController?.selectedPoint = null

        pointInfo?.dismiss()

        mapFragment?.onPointDeselected()

        overlay?.visibility = View.INVISIBLE

    }

    // The map highlights the point even when the controller cannot find it. In that case
    // addPointInfo returns early and no panel appears, but the overlay is still made visible.
    fun onPointClicked(pointID: Int) {

        val clickedPoint = pointsController?.getPointByID(pointID)

        mapFragment?.onPointClicked(pointID)

        addPointInfo(clickedPoint)

        overlay?.visibility = View.VISIBLE

    }

    override fun onSpotSelectedFromList(parentID: Int?, spotID: Int?) {

        // Pops the list and everything above it, so the list never stays behind the panel.
        supportFragmentManager.popBackStack("spotSelectList", FragmentManager.POP_BACK_STACK_INCLUSIVE)

        spotID?.let {pointsController?.getPointByID(it)?.let {

            // The map highlights the parent id, which is the marker the list came from, while the
            // panel shows the chosen spot. The overlay appears only when a parent id is given.
            parentID?.let {
                mapFragment?.onPointClicked(it)

                overlay?.visibility = View.VISIBLE

            }

            addPointInfo(it)

        } ?: onNonPointClicked() } ?: onNonPointClicked()

    }

    fun addPointInfo(clickedPoint: fullType?) {

        clickedPoint ?: return

        // Without a map fragment this returns before tracking or showing anything. In map mode the
        // route starts at the user location. In route mode it starts at the first route location.
        val startLocation = when(mapFragment?.isRouteSearchMode ?: return) {
            false -> userLocation
            true -> mapFragment?.directions?.routeLocations?.first()?.coordinate
        }

        val category = "callout"

        EVTracker.trackEvent(category, "appear", "", 0L)

        mapFragment?.let {
            EVTracker.trackEvent("button", "click", if(it.isRouteSearchMode) "route_spot_on_map" else "spotIcon_on_mainMap")
        }

        pointInfo?.add(clickedPoint)

        updatePointInfo(clickedPoint, startLocation)

    }

    fun onOverlappingPointsClicked(mpc: mapPointClass) {

        mpc.overlappingPoints?.let { list ->

            val listPointIDs = list.map {
                it.ID
            }

            pointsController?.getPointsBy(listPointIDs.toTypedArray())?.let { listPoints ->

                val spotNames = listPoints.map {
                    // A spot without a string "name" appears in the list with an empty name.
                    it.info.get("name") as? String ?: ""
                }

                val mpid = mpc.identifiers.ID

                val fragment = spotSelectFragment.newInstance(mpid, list, spotNames.toTypedArray())

                addFragment(this, fragment, R.id.fragmentPlaceHolder, "spotSelectList", true)

            }

        }

    }

    override fun getPointsIn(region: box) {
        requestPointsFromRegion(region)
    }

    override fun onMapLoaded() {

        clearPendingRegionRequests()
        clearPendingSelections()
        requestPointsFromVisibleRegion() // batches that came before the pin images were dropped

    }

    // Example: with a user location, fine location permission and network, the panel first shows a
    // straight-line distance, which the route distance replaces when the route arrives. Without
    // any of these, the map just centres on the point. Availability is requested in every case.
    fun updatePointInfo(clickedPoint: fullType, startLocation: point?) {

        mapFragment?.let {

            // The clicked point becomes the selected point
            pointsController?.selectedPoint = clickedPoint
            // Earlier updates stored on the point are dropped, so values from a previous selection
            // do not remain.
            pointsController?.selectedPoint?.clearUpdates()

            startLocation?.let {
                val context = this@EVProtoMapsActivityBase

                when(permissionClass.isPermissionGranted(context, Manifest.permission.ACCESS_FINE_LOCATION)) {

                    true -> {


                        updateSelectedPointWithEstimatedDistance(it)

                        // Only whether the key exists matters. With "autoDisplayRoute" present,
                        // the map frames both the start and the point instead of just the point.
                        if (!appOptions.has("autoDisplayRoute")) {
                            mapFragment?.setRegionToPoint(clickedPoint.coordinate)

                        }
                        else {
                            mapFragment?.setRegionToSourceDestination(it, clickedPoint.coordinate)
                        }

                        when (reachabilityClass.isNetworkConnected(context)) {

                            true -> {

                                updateSelectedPointWithRoute(it)

                            }
                            false -> {

                                onCannotCalculateRoute()

                            }
                        }
                    }
                    false -> {
                        onCannotCalculateRoute()

                    }
                }
            } ?: onCannotCalculateRoute()

            updateWithAvailability()

        }
    }


    // Stores a distance string under "distance" for the selected point. The third argument 1 is
    // passed to getEuclideanDistanceString unchanged. Index 0 of the panel is replaced to show it.
    fun updateSelectedPointWithEstimatedDistance(source: point) {
        pointsController?.selectedPoint?.let {

            pointsController?.selectedPoint?.info?.put("distance",
                    euclideanDistanceClass.getEuclideanDistanceString(
                            source,
                            it.coordinate,
                            1))

            pointInfo?.replace(it, 0)

        }
    }

    fun updateSelectedPointWithRoute(source: point) {

        pointsController?.selectedPoint?.let { selectedPoint ->

            mapFragment?.let { mapFragment ->

                requestAPI.postDirectionsRequest(
                        source, selectedPoint.coordinate) { route ->

                    // Ignore the result if another point has been selected meanwhile
                    if (selectedPoint == pointsController?.selectedPoint) {
                        if (mapFragment.isRouteSearchMode) {
                            updateSelectedPointWithRouteInRouteSearchMode(route)
                        } else {
                            updateSelectedPointWithRouteInMapMode(source, route)
                        }
                    }
                }

            }
        }

    }


    // A null route falls back to centring on the point. Otherwise the metrics and the route line
    // are added before the region is chosen.
    fun updateSelectedPointWithRouteInMapMode(source: point, route: Any?) {

        pointsController?.selectedPoint?.let { selectedPoint ->

        route ?: return onCannotCalculateRoute()
            updateWithRouteMetrics(route)

            mapFragment?.let { mapFragment ->

                mapFragment.addRoute(routeClass(route))

                when(appOptions.has("autoDisplayRoute")) {

                    // With "autoDisplayRoute", the route is fitted into the free map area, which
                    // arrives asynchronously through getLargestAvailableRect.
                    true -> getLargestAvailableRect(true) { rect ->
                        mapFragment.fitRouteInRect(route, rect)
                    }
                    false -> mapFragment.setRegionToPoint(selectedPoint.coordinate)
                }
            }
        }
    }

    fun updateSelectedPointWithRouteInRouteSearchMode(route: Any?) {

        pointsController?.selectedPoint?.let {selectedPoint ->

            route?.let { updateWithRouteMetrics(it) }

            mapFragment?.setRegionToPoint(selectedPoint.coordinate)

        }

    }

    fun onCannotCalculateRoute() {

        pointsController?.selectedPoint?.let {

            mapFragment?.setRegionToPoint(it.coordinate)

        }

    }

    // Metrics are ignored when the map rejects the route's travel mode. Both distance and duration
    // must be present, and the route distance then overwrites the estimated "distance" value.
    fun updateWithRouteMetrics(route: Any?) {

        mapFragment?.let {

            if (false == it.isTravelModeValid(route)) {
                return
            }

            val distance = it.getDistanceFromRoute(route)

            val duration = it.getDurationFromRoute(route)

            if(distance != null && duration != null) {

                pointsController?.selectedPoint?.info?.put("distance", distance)

                pointsController?.selectedPoint?.info?.put("duration", duration)

                pointsController?.selectedPoint?.let{
                    pointInfo?.replace(it, 0)
                }
            }

        }

    }

    fun updateWithAvailability() {

        // Availability is not requested while offline, so the panel keeps whatever icon it had.
        if(!reachabilityClass.isNetworkConnected(this)) {
            return
        }

        pointsController?.selectedPoint?.let { selectedPoint ->

            pointsController?.getPointAvailability(selectedPoint.identifiers.ID) { availability ->
                if (selectedPoint == pointsController?.selectedPoint) {
                    selectedPoint.info.put("availabilityIcon", availability)
                    pointInfo?.replace(selectedPoint, 0)
                }
            }

        }

    }

    fun onActionRequested(action:constants.mode.mapAction) {

        var uri = "http://maps.google.com/maps?"

        // Without a selected point, no intent is sent.
        val finish = pointsController?.selectedPoint?.coordinate ?: return

        when(action) {
            constants.mode.mapAction.route -> {

                if(!reachabilityClass.isNetworkConnected(this)) {
                    return
                }

                // The route action needs both network and a known user location, and otherwise
                // does nothing. Coordinates are written as y then x. For example, x 139.7 and y
                // 35.6 become "35.6,139.7", which is latitude then longitude.
                val start = userLocation ?: return

                uri += "saddr=${start.y},${start.x}&daddr=${finish.y},${finish.x}"
            }
            constants.mode.mapAction.location -> {

                uri += "q=loc:${finish.y},${finish.x}"

            }
            else -> {
            }
        }

        // FLAG_ACTIVITY_NEW_TASK opens the external maps app in its own task.
        Intent(Intent.ACTION_VIEW, Uri.parse(uri)).apply {

            flags = Intent.FLAG_ACTIVITY_NEW_TASK

            utilities.sendIntent(this, this@EVProtoMapsActivityBase)
        }

    }

    override fun onMoreInfoRequested(spotID:Int) {

        when(true == reachabilityClass.isNetworkConnected(this@EVProtoMapsActivityBase)) {

            true -> goToPointDetails(spotID)

            false -> EVServiceBase.showToastNoNetworkConnection()

        }

    }

    fun goToPointDetails(spotID: Int) {

        // -1 is the id used when no spot is meant, so nothing is fetched.
        if(-1 == spotID) {

            return

        }


        // The progress bar stays visible until the controller's callback runs. The callback hides
        // it for both a found and a missing point.
        mapFragment?.setProgressBar(null, true)

        pointsController?.getPoint(spotID, { fullPoint ->

            mapFragment?.setProgressBar(null, false)

            fullPoint?.let {

                userLocation?.let { location ->
                    mapFragment?.webView!!.setCurrentLocation(location.toEVLatLng, null)
                }

                // The detail screen class comes from the map fragment, and the full point travels
                // as the "evpoint" extra.
                val intent = Intent(applicationContext, mapFragment?.webViewActivityClass)

                intent.putExtra("evpoint", fullPoint)

                startActivity(intent)
            } ?: onPointNotAvailable(spotID)


        })

    }

    // A spot whose details cannot be fetched is removed from the controller, so it drops out of
    // later point requests. The selection is also cleared.
    fun onPointNotAvailable(spotID:Int) {

        pointsController?.removeSpot(spotID)

        onNonPointClicked()

        CustomToast.show(this, (findViewById<View>(android.R.id.content) as? ViewGroup)?.getChildAt(0),
                EVServiceBase.getInstance().mergedLang["This spot is not available"])

    }

    override fun onCloseEvent() {

        onNonPointClicked()

    }

    override fun isMapValid(): Boolean {

        return mapFragment?.isReady ?: false

    }

    override fun isUserLocationVisible(): Boolean {

        return mapFragment?.isUserLocationVisible() ?: false

    }

    /*LOCATION CALLBACKS*/
    var locationManager : locationManagerClass? = null
    var locationProviderStatus: locationProviderStatusClass? = null

    private fun initializeLocation()
    {


        utilities.msg("initializeLocation")
        baseContext?.let {

            // Register the location provider status receiver once
            if(locationProviderStatus == null) {

                // Forget the user location when the location provider is turned off
                locationProviderStatus = object: locationProviderStatusClass() {

                    override fun onStatusChanged(isActive: Boolean) {

                        if (isActive == false) {

                            userLocation = null

                        }

                    }

                }.also {

                    registerReceiver(it, IntentFilter(LocationManager.PROVIDERS_CHANGED_ACTION))
                }

            }



            // A location manager is created only once, so later resumes do not request permission
            // again.
            if(locationManager != null) {
                return
            }

            // Bypassed only when the user has suppressed requests and the permission is still
            // missing. In that case the denial message is toasted after a delay of 2000 ms instead
            // of a request being shown.
            val shouldBypass = permissionClass.isPermissionRequestSuppressedFor(Manifest.permission.ACCESS_FINE_LOCATION, it) &&
                    !permissionClass.isPermissionGranted(this, Manifest.permission.ACCESS_FINE_LOCATION)

            utilities.msg("initializeLocation", shouldBypass)

            if( shouldBypass ) {

                permissionClass.permissionFor(Manifest.permission.ACCESS_FINE_LOCATION)?.let {
                    val message = serviceClass.L(it.onDeniedMessage)

                    utilities.delay(2000) {
                        Toast.makeText(this, message, Toast.LENGTH_LONG).show()
                    }
                }

            }

            else {

                permissionClass.permissionFor(Manifest.permission.ACCESS_FINE_LOCATION)?.let {

                    // The permission helper is given both callbacks. Which one runs depends on the
                    // permission status it finds.
                    permissionClass(it, ::onLocationPermissionGranted, ::onLocationPermissionDenied).checkPermissionStatus(this)
                }

            }

        }

    }

    override fun onRequestPermissionsResult(
        requestCode: Int, permissions: Array<String>, grantResults: IntArray) {

        utilities.msg("onRequestPermissionsResult")
        // The points controller gets the first chance at the result. If it handles it, nothing
        // else runs here.
        if (pointsController?.onRequestPermissionsResultHandler(
                requestCode, permissions, grantResults) == true) {
            return
        }

        // Codes other than the fine location code go to the default handling.
        if (requestCode == permissionClass.codeFor(Manifest.permission.ACCESS_FINE_LOCATION)) {
            if (permissionClass.isPermissionGranted(
                    permissions, grantResults, Manifest.permission.ACCESS_FINE_LOCATION)) {

                onLocationPermissionGranted()

            }
            else {

                utilities.msg("PERMISSION NOT GRANTED")

                onLocationPermissionDenied()

            }

        }
        else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        }
    }

    // Creates a location manager and starts it. Its updates arrive through onLocationObtained.
    fun onLocationPermissionGranted() {

        utilities.msg("onLocationPermissionGranted")

        locationManager = locationManagerClass()
        locationManager?.listener = this
        locationManager?.initialize(this)

    }

    //A function called on denial of permission.
    fun onLocationPermissionDenied() {

        utilities.msg("onLocationPermissionDenied")

        baseContext?.let {

            // Records the suppression that initializeLocation checks. Later resumes then only
            // toast the message and do not ask again while the permission is missing.
            permissionClass.setPermissionRequestStatus(Manifest.permission.ACCESS_FINE_LOCATION, true, it)

            permissionClass.permissionFor(Manifest.permission.ACCESS_FINE_LOCATION)?.let {

                it.onDeniedMessage?.let {
                    Toast.makeText(this, serviceClass.L(it), Toast.LENGTH_LONG).show()
                }

            }

        }

    }

    override fun onLocationObtained(location: point) {
        updateUserLocation(location)
    }

    // Null until the first fix and again when the provider is turned off. While null, routes,
    // distances and the route action are skipped.
    private var userLocation : point? = null

    // One location fix updates the map's user marker and the controller's location.
    private fun updateUserLocation(location: point) {
        userLocation = location
        mapFragment?.updateUserLocation(location)
        pointsController?.userLocation = userLocation
    }

    var currentOrientation = -1

    /*LANGUAGE CALLBACK*/

    override fun onLanguageChanged() {
        // Re-renders the panel and the toolbar title through serviceClass.L, so both pick up the
        // new language.
        pointInfo?.updateWithConfigurationChange()
        setDefaultMapViewToolbar()
    }

    fun setDefaultMapViewToolbar() {

        toolbar?.setToolbarItems(serviceClass.L("ApplicationNameAndroid"), toolbarMenuClass.toolbarType.map)

    }

    override fun initializeRouteFromRestart(mode: constants.mode.mapRouteSource, directions: routeClass) {
    }

    override fun messageToUser(text: String) {
    }

    companion object {

        /**
         * A companion value, shared by all instances of the activity. It stays true for the rest
         * of the process after the first onInit.
         */
        protected var isInitialized: Boolean = false

    }

}
