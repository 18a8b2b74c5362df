/*
 * Loads charging-point data, narrows it with the user's filter options and hands the result to
 * TreeControllerClass, which answers region and distance queries for the hosting activity.
 * onCreate reads filter options from preferences, builds the filter and starts a background load
 * from local storage. After a load, the filtered points go into the tree and, on the UI thread,
 * onLocalStorageAvailable marks the data available and notifies the listener. When the network is
 * connected, an incremental server update then reloads, refilters and rebuilds the tree, and
 * schedules another check 30 minutes later. The isAvailable flag gates filter changes: while it is
 * false, updateFilter queues options in selectedOptionsPending, and setting it true applies them.
 */
package jp.co.cyvolor.evsupport_eu.fragmentsRetained.pointController

import android.Manifest
import android.app.Application
import android.content.Context
import android.os.Bundle
import android.support.v4.app.Fragment
import com.google.gson.Gson
import java.lang.ref.WeakReference
import java.net.URL
import jp.evvitor.evsmart.model.EVServiceBase
import jp.co.cyvolor.evsupport_eu.EVTracker
import jp.co.cyvolor.evsupport_eu.fragmentsRetained.pointController.spotContainer.AllSpotContainer
import jp.co.cyvolor.evsupport_eu.fragmentsRetained.pointController.spotContainer.UpdatedSpotContainer
import jp.co.cyvolor.evsupport_eu.fragmentsRetained.pointController.treeControllerClasses.TreeControllerClass
import jp.co.cyvolor.evsupport_eu.fragmentsRetained.pointController.treeControllerClasses.TreeControllerListenerInterface
import jp.co.cyvolor.evsupport_eu.models.EVService
import jp.co.cyvolor.evsupport_eu.models.dataTypes.availabilityData
import jp.co.cyvolor.evsupport_eu.models.dataTypes.coordinateClass.box
import jp.co.cyvolor.evsupport_eu.models.dataTypes.coordinateClass.point
import jp.co.cyvolor.evsupport_eu.models.dataTypes.pointsClass.fullType
import jp.co.cyvolor.evsupport_eu.models.dataTypes.pointsClass.mapType
import jp.co.cyvolor.evsupport_eu.models.dataTypes.pointsClass.storageType
import jp.co.cyvolor.evsupport_eu.models.filterClasses.filterOptionsClass
import jp.co.cyvolor.evsupport_eu.models.filterClasses.keyValues
import jp.co.cyvolor.evsupport_eu.models.filterClasses.optionGroupType
import jp.co.cyvolor.evsupport_eu.models.filterClasses.pointFilterClass
import jp.co.cyvolor.evsupport_eu.models.genericClasses.httpClient.httpClient
import jp.co.cyvolor.evsupport_eu.models.genericClasses.reachabilityClass
import jp.co.cyvolor.evsupport_eu.models.genericClasses.userSettingsClass
import jp.co.cyvolor.evsupport_eu.models.otherClasses.dateClass
import jp.co.cyvolor.evsupport_eu.models.otherClasses.permissionClass
import jp.co.cyvolor.evsupport_eu.models.otherClasses.pointCacheUpdater
import jp.co.cyvolor.evsupport_eu.models.webClasses.modelStruct
import jp.co.cyvolor.evsupport_eu.other.utilities
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread
import org.json.JSONException
import org.json.JSONObject

/**
 * Implements TreeControllerListenerInterface so that messages from treeController (showMessage)
 * reach the same listener as the fragment's own messages.
 */
class pointsControllerFragment : Fragment(), TreeControllerListenerInterface {

    /**
     * Set to the hosting context in onAttach and cleared in onDetach; every call goes through ?.
     * so notifications made while detached are silently dropped.
     */
    var listener: ListenerInterface? = null
    var selectedPoint: fullType? = null

    /**
     * Gives -1 when nothing is selected.
     */
    val selectedPointID: Int
        get() = selectedPoint?.identifiers?.ID ?: -1

    /**
     * Written only by setFilterActive; isFilterActive() below reads filter.isActive() instead of
     * this field.
     */
    private var isFilterActive: Boolean = false
    /**
     * Overwritten by each filterPoints call and by getPointsNearLocations; this is the number
     * shown in the "Number of charging spots" message.
     */
    var filteredPointsCount = 0
    fun setFilterActive(isFilterActive: Boolean) {
        this.isFilterActive = isFilterActive
    }

    /**
     * Assigned in onCreate and resetFilter; filterPoints, updateFilter or isFilterActive() before
     * onCreate would throw UninitializedPropertyAccessException.
     */
    lateinit var filter: pointFilterClass

    /**
     * Options queued by updateFilter while the data is unavailable; null means nothing is queued.
     */
    var selectedOptionsPending: List<keyValues>? = null
    var selectedOptions: List<keyValues> = listOf()
    fun isFilterActive(): Boolean = filter.isActive()


    var userLocation: point? = null
    var treeController = TreeControllerClass()
    /**
     * The full, unfiltered point set last loaded from storage; all lookups below search it
     * linearly, while the tree holds only filtered points.
     */
    var inputPoints = arrayOf<fullType>()

    // Becoming available applies any filter change that was queued meanwhile
    var isAvailable = false
        set(value) {
            // The field is set before applying so updateFilter sees isAvailable as true and takes
            // its apply branch instead of re-queuing the same options.
            field = value
            if (value) {
                selectedOptionsPending?.let {
                    updateFilter(it)
                    // Cleared after updateFilter returns; updateFilter sets isAvailable to false,
                    // which re-enters this setter with false and so does nothing.
                    selectedOptionsPending = null
                }
            }
        }
    /**
     * Combined with a version via utilities.addVersionKey before use as a preferences key.
     */
    private val lastAccessDateKey = "lastAccessDate"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Retaining the instance keeps loaded points and the built tree across configuration
        // changes; onAttach re-links the listener to the new activity.
        retainInstance = true
        treeController.listener = this
        // Order matters: options must be read before the filter is built, and the filter must
        // exist before startDataRetrieval, because filterPoints reads it.
        selectedOptions = getLocalFilterSettings()
        filter = pointFilterClass(selectedOptions)
        startDataRetrieval()
    }

    /**
     * The server check runs inside the load's completion, so it happens after the local load has
     * reported, whether or not storage held any points.
     */
    fun startDataRetrieval() {
        initializeDataFromLocalStorage() {
            if( shouldUpdateFromServer() ) {
                updateDataFromServer()
            }
        }
    }

    /**
     * Returns true only for this fragment's storage-permission request code, telling the caller
     * the result was consumed; any other code returns false untouched.
     */
    fun onRequestPermissionsResultHandler( requestCode: Int, permissions: Array<out String>, grantResults: IntArray ):Boolean {
        if( requestCode == permissionClass.codeFor( Manifest.permission.WRITE_EXTERNAL_STORAGE ) ) {
            if( permissionClass.isPermissionGranted( permissions, grantResults, Manifest.permission.WRITE_EXTERNAL_STORAGE ) ) {
                onMemoryPermissionGranted()
            }
            else {
                utilities.msg("PERMISSION NOT GRANTED")
                onMemoryPermissionDenied()
            }
            return true
        }
        return false
    }

    /**
     * On grant, downloads the full spot set from the server, rebuilds from it, then checks for an
     * incremental update as well.
     */
    fun onMemoryPermissionGranted() {
        initializeDataFromServer() {
            if( shouldUpdateFromServer() ) {
                updateDataFromServer()
            }
        }
    }

    fun onMemoryPermissionDenied() {
        listener?.messageToUser("Require memory write permission")
    }

    fun delayedUpdateCycle() {
        // 30 minutes
        utilities.delay(1800000L) {
            updateCycle()
        }
    }

    fun updateCycle() {
        if( shouldUpdateFromServer() ) {
            updateDataFromServer()
        }
    }

    /**
     * Checks connectivity only, not whether the service answers, and posts a message to the user
     * in both outcomes as a side effect.
     */
    private fun shouldUpdateFromServer(): Boolean {
        if( reachabilityClass.isNetworkConnected(context)) {
            listener?.messageToUser(EVService.getInstance().mergedLang["Starting update now"])
            return true
        }
        else {
            listener?.messageToUser(EVService.getInstance().mergedLang["App can't access EVsmart Services"])
            return false
        }
    }

    fun initializeDataFromLocalStorage(completion: (Boolean) -> Unit) {
        // With no context the method returns without calling completion, so no server update
        // follows.
        val context = this.context ?: return
        // Cleared first so filter changes made during the load are queued rather than run against
        // a half-built tree.
        isAvailable = false

        doAsync {
            // inputPoints is replaced on the background thread, before the UI thread is notified.
            inputPoints = pointCacheUpdater.loadPointsFromLocalStorage(context)
            if (inputPoints.size != 0) {
                val filteredPoints = filterPoints(inputPoints, filter)
                // The tree is built off the main thread; onLocalStorageAvailable then applies
                // pending tree state on the UI thread.
                treeController.initializeTree(filteredPoints, true)
                uiThread {
                    onLocalStorageAvailable( true, true)
                    completion(true)
                }
            } else {
                uiThread {
                    onLocalStorageUnavailable()
                    // Completion reports true even though storage was empty, so the caller still
                    // goes on to try a server update.
                    completion(true)
                }

            }
        }
    }

    /**
     * isAvailable stays false here, so filter options queued by updateFilter remain pending.
     */
    internal fun onLocalStorageUnavailable() {
        listener?.dataStateChanged(true, false, false)
        listener?.messageToUser(EVService.getInstance().mergedLang["App can't access EVsmart Services"])
        utilities.msg("Error: Local point storage has zero size")
    }

    /**
     * Both flags are forwarded to dataStateChanged; the initial-load paths pass true, true while
     * filter and nearby-point rebuilds pass false, false.
     */
    internal fun onLocalStorageAvailable( shouldUpdateRegion: Boolean, isInitialLoad: Boolean) {
        // Pending tree state is applied before isAvailable turns true, so queued filter options
        // are applied to the finished tree.
        treeController.updateTreeWithPending()
        isAvailable = true

        if( selectedOptionsPending != null && isAvailable ) {
            updateFilter(selectedOptionsPending)
            selectedOptionsPending = null
        }

        listener?.let{
            it.dataStateChanged(true, shouldUpdateRegion, isInitialLoad)
            listener?.messageToUser(EVService.getInstance().mergedLang["Number of charging spots: __NUMBER__"].replace("__NUMBER__",filteredPointsCount.toString()))
        }
    }

    /**
     * generateLocalPoints runs on a background thread; on failure completion(false) is called from
     * that thread, while success paths call completion on the UI thread.
     */
    private fun initializeDataFromServer(completion: (Boolean) -> Unit) {
        doAsync {
            generateLocalPoints{ result->
                when {
                    result == false -> {
                        completion(false)}
                    result == true -> {
                        inputPoints = pointCacheUpdater.loadPointsFromLocalStorage(context)
                        if (inputPoints.size != 0) {
                            val filteredPoints = filterPoints(inputPoints, filter)
                            treeController.initializeTree(filteredPoints, true)
                            uiThread {
                                onLocalStorageAvailable( true, true)
                                completion(true)
                            }
                        } else {
                            uiThread {
                                onLocalStorageUnavailable()
                                completion(true)
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Downloads every spot into a fresh cache file; completion(false) is reported when there is no
     * context or the download reports failure.
     */
    internal fun generateLocalPoints(completion: (Boolean) -> Unit) {
        val context = this.context ?: run {
            completion(false)
            return
        }

        // Clear cache and request all spot data
        storageType.clearWriteableDir(context)
        val url = AllSpotContainer.getUrl()
        val spotContainer = AllSpotContainer()
        spotContainer.getSpotDataAsyncRecursive(url) { result ->
            if(result == false) {
                completion(false)
            }else if( result == true ) {

                // Spots are sorted by ascending ID before saving; the size check skips sorting for
                // zero or one spot.
                val spots = spotContainer.spots.toTypedArray()
                if (spots.size>1) {
                    spots.sortBy { it.identifiers.ID }
                }
                // Written under a new source file name in internal storage, which
                // loadPointsFromLocalStorage reads afterwards.
                pointCacheUpdater.savePointsToByteFile(context, spots,
                        pointCacheUpdater.getNewSourceFileName(context),
                        storageType.Companion.storageLocation.internal_accessible)
                completion(true)
            }
        }
    }

    /**
     * On no update (false) a retry is scheduled in 30 minutes; on success the points are reloaded,
     * refiltered and the tree rebuilt in the background, then swapped in on the UI thread and the
     * next cycle scheduled.
     */
    private fun updateDataFromServer() {
        doAsync {
            updateLocalPoints() { result ->

                when {
                    result == false -> uiThread { delayedUpdateCycle() }
                    result == true -> {

                        val points = pointCacheUpdater.loadPointsFromLocalStorage(context)

                        val filteredPoints = filterPoints(points, filter)
                        treeController.initializeTree(filteredPoints, true)
                        utilities.msg("init tree", Thread.currentThread())
                        uiThread {
                            utilities.msg("transfer async tree to main thread")
                            listener?.dataStateChanged(true, false, false)

                            // isAvailable is lowered around the swap; raising it on the line after
                            // updateTree triggers the setter, which applies any options queued
                            // meanwhile.
                            isAvailable = false
                            inputPoints = points
                            updateTree()
                            isAvailable = true
                            listener?.dataStateChanged(true, false, false)
                            listener?.messageToUser(EVService.getInstance().mergedLang["Number of charging spots: __NUMBER__"].replace("__NUMBER__",filteredPointsCount.toString()))

                            delayedUpdateCycle()
                        }
                    }
                }
            }
        }
    }

    /**
     * A stored string is parsed with dateClass(String); without one, the fallback build date is
     * used.
     */
    private fun getLastUpdateDate(): dateClass {
        // Falls back to the build date (via japanToUTC) when no date has been stored.
        var lastAccessDate = dateClass.buildDate().japanToUTC
        val pref = EVService.getInstance().sharedPreferences.getString( utilities.addVersionKey( this.context, lastAccessDateKey), null )
        pref?.let{
            lastAccessDate = dateClass(it)
        }
        return lastAccessDate
    }

    /**
     * Stores the current UTC time; apply() writes the preference asynchronously.
     */
    internal fun setLastUpdateDate() {
        EVService.getInstance().sharedPreferences.edit()
                .putString( utilities.addVersionKey( context, lastAccessDateKey ), dateClass.nowUTC().toDefaultString)
                .apply()
    }

    /**
     * Asks the server for spots changed since the last successful update and merges them into
     * local storage; completion(true) only when something was added.
     */
    internal fun updateLocalPoints(completion: (Boolean) -> Unit) {
        val lastAccessDate = getLastUpdateDate()
        // earlyLimit is now shifted by -10 in the fifth date component; when lastAccessDate is
        // later than earlyLimit, no request is made and completion(false) leads
        // updateDataFromServer to retry 30 minutes later.
        val earlyLimit = dateClass.now().incrementDateComponents(0, 0, 0, 0, -10, 0)
        utilities.msg("Check update required - ", "now:", dateClass.now().toDefaultString, "early limit:", earlyLimit.toDefaultString, "last:", lastAccessDate.toDefaultString, Thread.currentThread())
        if (dateClass.lessThan(earlyLimit, lastAccessDate)) {
            utilities.msg("No update required")
            completion(false)
            return
        }

        // The URL carries lastAccessDate, so the server is queried only for spots updated since
        // then.
        val url = UpdatedSpotContainer.getURL(lastAccessDate)

        utilities.msg("Requesting update with:", lastAccessDate.toDefaultString, url.toString())
        val context = this.context ?: run {
            completion(false)
            return
        }
        val spotContainer = UpdatedSpotContainer()
        spotContainer.getSpotDataAsyncRecursive(url) { result ->
            when {
                result == false -> completion(false)
                result == true ->
                    doAsync {
                        // The last-update date advances only when storage changed, so a request
                        // that adds nothing is repeated next time with the same since-date.
                        val updated = pointCacheUpdater.updateLocalStorage(context, spotContainer)
                        if (updated) {
                            // Only update if we added something
                            if (EVServiceBase.getInstance().isDebugMode) spotContainer.addToHistory(context, lastAccessDate.toDefaultString)
                            setLastUpdateDate()
                        }
                        completion(updated)
                    }
            }
        }
    }



    fun getPointByID(ID: Int): fullType? {
        // Returns the first point with the given ID, or null; a linear search over all points.
        return inputPoints.firstOrNull { it.identifiers.ID == ID }
    }

    fun getPointByLocation(coordinate: point): fullType? {
        return inputPoints.firstOrNull { it.coordinate == coordinate}
    }

    /**
     * Wraps the first point at exactly this coordinate, compared with point equality, in a
     * mapType; null when none matches.
     */
    fun getTreePointByLocation(coordinate: point): mapType? {
        val point = inputPoints.firstOrNull { it.coordinate == coordinate}
        return point?.let{ mapType(it) }
    }

    /**
     * Result keeps the order of inputPoints, not of IDs; each point costs a linear contains check
     * on IDs.
     */
    fun getPointsBy(IDs: Array<Int>): Array<fullType> {
        return inputPoints.filter { IDs.contains(it.identifiers.ID) }.toTypedArray()
    }

    /**
     * The weak reference keeps the background query from holding the fragment; if it is gone,
     * completion receives null, and it always runs on the UI thread.
     */
    fun getPoints(queryRegion: box, completion: (Array<mapType>?) -> Unit) {
        val ref = WeakReference(this)
        doAsync {
            val t0 = ref.get()?.treeController?.getPointsFromRegion( queryRegion)

            uiThread {
                completion(t0)
            }
        }
    }

    /**
     * Filters, keeps points within distance of the given locations, then maps their IDs back to
     * full points; the tree is rebuilt with only these points and filteredPointsCount becomes
     * their count.
     */
    fun getPointsNearLocations(locations: Array<point>, completion: (Boolean) -> Unit) {
        doAsync {
            val filteredPoints = filterPoints(inputPoints, filter)
            val clustered = treeController.getPointsWithinDistance(filteredPoints, locations)
            val IDs = clustered.map { it.identifiers.ID }

            val points = getPointsBy(IDs.toTypedArray())
            filteredPointsCount = points.size
            uiThread {
                initializeTreeWith(points, completion)
            }
        }
    }

    /**
     * Marks data unavailable and tells the listener before the rebuild;
     * onLocalStorageAvailable(false, false) restores availability afterwards.
     */
    fun initializeTreeWith(points: Array<fullType>, completion: (Boolean) -> Unit) {
        isAvailable = false
        listener?.dataStateChanged(false,false,false)
        val ref = WeakReference(this)
        doAsync {
            ref.get()?.treeController?.initializeTree(points, true)
            uiThread {
                ref.get()?.onLocalStorageAvailable( false, false)
                completion(true)
            }
        }
    }

    fun updateTree() {
        treeController.updateTreeWithPending()
    }

    /**
     * Uses the tree's region when it has positive area; otherwise the bounding box of all
     * unfiltered points. A tree of one point has area 0.0 and so takes the fallback.
     */
    fun requestPointsTotalRegion(): box {
        val treeArea = treeController.getTreeRegion()
        if (treeArea != null && treeArea.area > 0.0) {
            return treeArea
        }
        val points = inputPoints.map { it.coordinate }.toTypedArray()
        return box(points)
    }

    fun filterPoints(points: Array<fullType>, filter: pointFilterClass): Array<fullType> {
        // checkMask runs before querying, and filteredPointsCount is updated as a side effect;
        // allValidPoints is computed only for the log line.
        filter.checkMask()
        val filteredPoints = points.filter { filter.query(it.mask) }
        filteredPointsCount = filteredPoints.size

        val allValidPoints = points.filter{ it.mask.isActive() }

        utilities.msg("filteredPoints",filteredPointsCount,"/",points.size,"(",inputPoints.size,",", allValidPoints.size, ")")
        filter.masks.print()
        return filteredPoints.toTypedArray()
    }

    /**
     * A null argument reads options from preferences. While unavailable the options are queued; an
     * unchanged mask returns early with isAvailable still true; otherwise the tree is rebuilt from
     * inputPoints with the existing filter object.
     */
    fun updateFilter(pendingOptions: List<keyValues>?) {
        val newSettings = pendingOptions ?: getFilterOptionsFromPreferences()

        if( ! isAvailable ) {
            selectedOptionsPending = newSettings
        }
        else {
            selectedOptions = newSettings
            if( ! filter.isMaskChanged(selectedOptions) ) {
                utilities.msg("Note: mask did not change")
                return
            }

            isAvailable = false
            listener?.dataStateChanged(false,false,false)

            doAsync {
                val filteredPoints = filterPoints(inputPoints, filter)
                treeController.initializeTree(filteredPoints, true)
                uiThread {
                    onLocalStorageAvailable( false, false)
                    filter.isActive()
                }
            }
        }
    }

    /**
     * Uses the same query as filterPoints but without calling checkMask first.
     */
    fun pointSatisfiesFilter(point: fullType): Boolean {
        val ret = filter.query(point.mask)
        return ret
    }

    private fun setCustomDimensionUnset(code: Int) {
        EVTracker.setCustomDimension(code, "未設定")
    }

    private fun setCustomDimensionUnset() {}

    /**
     * Rewrites stored options to the defaults and builds a new filter; the tree and
     * filteredPointsCount are not refiltered here.
     */
    fun resetFilter() {
        selectedOptions = pointFilterClass.getDefaultSelectedOptions()
        writeDefaultSelectedOptions()
        filter = pointFilterClass(selectedOptions)
    }


    /**
     * Implemented by the hosting activity; onAttach rejects a host that does not implement it.
     */
    interface ListenerInterface {
        fun dataStateChanged(isAvailable: Boolean, shouldUpdateRegion: Boolean, isInitialLoad: Boolean)
        fun messageToUser(text: String)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is ListenerInterface) {
            listener = context
        } else {
            // Attaching to a host without ListenerInterface fails immediately rather than leaving
            // listener null.
            throw RuntimeException("$context must implement OnFragmentInteractionListener")
        }
    }

    override fun onStart() {
        super.onStart()
    }

    override fun onDetach() {
        super.onDetach()
        listener = null
    }

    /**
     * When no settings are stored, default options are written to preferences so later reads find
     * them.
     */
    fun getLocalFilterSettings() : List<keyValues> {
        val settings = getFilterOptionsFromPreferences()
        if( settings.isEmpty() ) {
            pointFilterClass.getDefaultSelectedOptions()
            writeDefaultSelectedOptions()
        }
        return settings.toList()
    }

    /**
     * Removes the stored "filter" settings, then stores each default option key as boolean true
     * whatever its group type; does nothing without a context.
     */
    fun writeDefaultSelectedOptions() {
        context?.let{
            userSettingsClass.removeAll( "filter", it )

            pointFilterClass.getDefaultSelectedOptions()
                    .forEach{ p->
                        userSettingsClass.setBoolean(p.key, true, it)}
        }
    }

    /**
     * Stores the list as one JSON string under "evsmart_filter".
     */
    fun saveLocalFilterSettings(settings: List<String>) {
        context?.let{
            try {
                userSettingsClass.set(
                        "evsmart_filter",
                        Gson().toJson(settings).toString(),
                        it)
            }
            catch( e: JSONException ) { e.printStackTrace() }
        }
    }

    fun getApplication(): Application? { return this.activity?.application }


    /**
     * Walks every option group, reading each option as INT or BOOL by group type and skipping
     * unset ones, then adds the master switch and car setting; empty when there is no context.
     */
    fun getFilterOptionsFromPreferences(): List<keyValues> {
        val ret = mutableListOf<keyValues>()

        context?.let{ ContextWrapper ->
            setCustomDimensionUnset()
            val validSettings = mutableListOf<keyValues>()

            filterOptionsClass.instance.allOptionGroups.forEach { group ->
                group.options.forEach { option ->
                    when( group.type ) {
                        optionGroupType.settingsType.INT -> {
                            val setting = userSettingsClass.getInt( option.key, ContextWrapper)
                            setting?.let{ validSettings.add( keyValues(option.key, it) ) }
                        }
                        optionGroupType.settingsType.BOOL -> {
                            val setting = userSettingsClass.getBoolean(
                                    option.key,
                                    ContextWrapper)

                            setting?.let{ validSettings.add( keyValues(option.key, it) ) }
                        }
                        else -> {}
                    }
                }
            }

            userSettingsClass.getBoolean( filterOptionsClass.instance.master, ContextWrapper)?.let{
                validSettings.add( keyValues(filterOptionsClass.instance.master, it) )
            }
            userSettingsClass.getInt( filterOptionsClass.car.key, ContextWrapper)?.let{
                validSettings.add( keyValues(filterOptionsClass.car.key, it) )
            }

            // distinct() drops repeated entries, as judged by keyValues equality, before they are
            // copied to the result.
            validSettings.distinct().forEach{ setting -> ret.add(setting) }

        }

        return ret
    }

    /**
     * Fetches a point's JSON and passes the raw string on only when its parsed ID equals the
     * requested one; a null response or a different ID gives null.
     */
    fun getPoint(ID: Int, completion: (String?) -> Unit) {

        val pointURL = EVServiceBase.getInstance().getEVPointUri(ID)

        httpClient( completion = { response: String?->
            response?.let {
                val model = modelStruct(it)
                utilities.msg("got model", model, model.get("ID"))
                // as? Int yields null for an ID stored as any other type, which counts as a
                // mismatch and gives completion(null).
                if( model.get("ID") as? Int == ID ) {
                    completion(it)
                }
                else {
                    completion(null)
                }
            }
                ?: run {
                    utilities.msg("getPoint response is null")
                    completion(null)
                }
        }).execute(URL( pointURL.toString() ))
    }

    /**
     * Parses the response into availabilityData; a null response, a JSONException or a result
     * failing isValid() all give completion(null).
     */
    fun getPointAvailability(ID: Int, completion: (availabilityData?) -> Unit) {
        val pointURL = EVService.getInstance().getEVPointUri(ID)

        utilities.msg( "try:", pointURL.toString())

        val client = httpClient( completion = { response: String? ->
            response?.let{
                utilities.msg( response)
                try {
                    val availability = availabilityData(JSONObject(response))

                    if( ! availability.isValid() )
                        completion(null)
                    else
                        completion(availability)
                }
                catch( e: JSONException ) {
                    utilities.msg("Error: cannot parse response from", pointURL)
                    e.printStackTrace()
                    completion(null)
                }
            } ?: completion(null)
        })
        client.execute( URL( pointURL.toString() ) )
    }

    /**
     * Forwards tree-controller messages to the activity listener.
     */
    override fun showMessage(text: String) {
        listener?.messageToUser(text)
    }

    fun removeSpot(ID: Int) {}

    companion object {
        /**
         * Creates the fragment with an empty arguments Bundle.
         */
        fun newInstance(): pointsControllerFragment {
            val fragment = pointsControllerFragment()
            fragment.arguments = Bundle()
            return fragment
        }
    }

}
