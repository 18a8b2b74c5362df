/*
 * Shows a fixed set of point-info groups as one vertical list, and turns a vertical drag that
 * starts on the top row into a select-header or dismiss request. The add* methods fill each
 * group's rows through setGroup, which only changes the shared items list. reload then refreshes
 * the adapter, updates the scroll indicators and, after the next layout pass, measures every row
 * and reports the total height to the listener. initialize must run first, because until then the
 * adapter and layout manager are null and the scroll and height helpers do nothing or return 0.
 * Adapter events are forwarded unchanged to the listener.
 */
package jp.co.cyvolor.evsupport_eu.fragments.infoViews.pointInfo

import android.content.Context
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewTreeObserver
import jp.co.cyvolor.evsupport_eu.R
import jp.co.cyvolor.evsupport_eu.models.dataTypes.availabilityData
import jp.co.cyvolor.evsupport_eu.models.dataTypes.coordinateClass.point
import jp.co.cyvolor.evsupport_eu.models.otherClasses.serviceClass
import jp.co.cyvolor.evsupport_eu.other.utilities

/**
 * Displays a list of point info.
 */
class pointInfoTable : RecyclerView, pointInfoAdapterClass.ListenerInterface {

    // events
    interface ListenerInterface {
        // requests
        fun onDismissRequested()
        fun onItemSelected(category:itemGroup.Category)
        // states
        fun setScrollIndicatorState(showUp:Boolean, showDown:Boolean)
        /**
         * Receives the summed measured height of all rows, and only when that sum is above 0.
         */
        fun setParentFrame(intrinsicHeight:Int)
    }
    var listener: ListenerInterface? = null


    companion object {
        /**
         * Header and MoreInfo have no entry here; their add methods never look up an icon, so a
         * missing icon is only reported for the other categories.
         */
        val iconIDs: Map<itemGroup.Category, Int> = mapOf(
                itemGroup.Category.Route to R.drawable.icons_sedan_50,
                itemGroup.Category.AvailabilityNormal to R.drawable.ic_normal_2x,
                itemGroup.Category.AvailabilityQuick to R.drawable.ic_quick_2x,
                itemGroup.Category.Times to R.drawable.clock_50,
                itemGroup.Category.Plugs to R.drawable.plug_50,
                itemGroup.Category.Usage to R.drawable.dollar_50
        )
    }

    var linearLayoutManager: LinearLayoutManager? = null

    var adapter: pointInfoAdapterClass? = null
    /**
     * The order of this list is the display order of the groups; the list itself is fixed, but
     * each group's rows are replaced in place by setGroup, and groupIndexForCategory returns the
     * first group whose category matches.
     */
    val items: List<itemGroup> = listOf(
            itemGroup(itemGroup.Category.Header),
            itemGroup(itemGroup.Category.MoreInfo),
            itemGroup(itemGroup.Category.AvailabilityNormal),
            itemGroup(itemGroup.Category.AvailabilityQuick),
            itemGroup(itemGroup.Category.Route),
            itemGroup(itemGroup.Category.Times),
            itemGroup(itemGroup.Category.Plugs),
            itemGroup(itemGroup.Category.Usage)
    )

    /**
     * Pixels the finger must already have travelled from the touch-down point, measured to the
     * last stored point, before a flick can fire.
     */
    val thresholdDistance = 40.0
    /**
     * Pixels between the last stored point and the current event; a larger jump counts as a flick.
     */
    val thresholdSpeed = 50.0

    private var numberOfRows: Int = 0

    constructor(context:Context):this(context, null)
    constructor(context:Context, attributeSet:AttributeSet?):this(context, attributeSet, 0)
    constructor(context:Context, attributeSet:AttributeSet?, defStyle:Int):super(context, attributeSet, defStyle)

    /**
     * Without this call, checkScrollState finds no layout manager and getIntrinsicHeight returns
     * 0, so reload would never report a height.
     */
    fun initialize() {
        adapter = pointInfoAdapterClass(this.items)
        adapter?.listener = this
        setAdapter(this.adapter)

        context?.let {
            linearLayoutManager = LinearLayoutManager(it)
            linearLayoutManager?.orientation = LinearLayoutManager.VERTICAL
            layoutManager = linearLayoutManager

            // set the scroll listener
            addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    super.onScrolled(recyclerView, dx, dy)
                    checkScrollState()
                }
            })

            // catch a touch event
            addOnItemTouchListener(object : OnItemTouchListener {
                // Always returning false lets the list keep handling the gesture, so rows still
                // scroll and take clicks while the drag is only watched.
                override fun onInterceptTouchEvent(recyclerView: RecyclerView, event: MotionEvent): Boolean {
                    onInterceptTouch(event)
                    return false
                }
                override fun onTouchEvent(recyclerView: RecyclerView, event: MotionEvent) {}
                override fun onRequestDisallowInterceptTouchEvent(disallowIntercept: Boolean) {}
            })
        }
    }

    var isTitleItemClicked = false
    var initialTitleItemClickLocation: point? = null
    var currentTitleItemClickLocation: point? = null

    fun onInterceptTouch(event: MotionEvent) {
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                // The check reads the first row's view height and compares it with the touch's y,
                // measured from the top of this view.
                val vh: ViewHolder? = findViewHolderForAdapterPosition(0)
                vh?.let {
                    val itemHeight = it.itemView.height
                    // Tracking starts only when the touch falls within the first row's height,
                    // measured from the top of this view. It needs row 0 to have a view holder,
                    // so no tracking happens once the header is scrolled out.
                    if (event.y < itemHeight) {
                        initializeTitleItemScrollTracking(event)
                    }
                }
            }
            // Tracking stops as soon as a flick fires, so one gesture triggers at most one
            // request.
            MotionEvent.ACTION_MOVE -> if (isTitleItemClicked && checkScrollAction(event)) {
                endTitleItemScrollTracking()
            }
            // The final position gets one more check before tracking ends, so a flick that
            // finishes right at release still counts.
            MotionEvent.ACTION_UP -> if (isTitleItemClicked) {
                checkScrollAction(event)
                endTitleItemScrollTracking()
            }
            MotionEvent.ACTION_CANCEL -> endTitleItemScrollTracking()
        }
    }

    fun initializeTitleItemScrollTracking(event: MotionEvent) {
        isTitleItemClicked = true
        initialTitleItemClickLocation = point(event.x.toDouble(), event.y.toDouble())
        currentTitleItemClickLocation = initialTitleItemClickLocation
    }

    fun endTitleItemScrollTracking() {
        isTitleItemClicked = false
        currentTitleItemClickLocation = null
        initialTitleItemClickLocation = null
    }

    /**
     * Example: down at y=100, stored point y=150 (50 > 40), next event y=210 gives delta 60 > 50
     * and requests dismiss, while y=90 gives delta -60 and selects Header. If either test fails,
     * the stored point moves to this event, so slow drags never fire. Returns true only when a
     * request was sent.
     */
    fun checkScrollAction(event: MotionEvent): Boolean {
        this.currentTitleItemClickLocation?.let { currentPoint ->
            this.initialTitleItemClickLocation?.let { initialPoint ->
                val delta = event.y - currentPoint.y
                if (Math.abs(currentPoint.y - initialPoint.y) > thresholdDistance && Math.abs(delta) > thresholdSpeed) {
                    if(delta < 0) {
                        onItemSelected(itemGroup.Category.Header); return true
                    } else if(delta > 0) {
                        onDismissRequested(); return true
                    }
                } else {
                    this.currentTitleItemClickLocation = point(event.x.toDouble(), event.y.toDouble())
                }
            }
        }
        return false
    }

    ////////////////////
    // scroll helpers
    ////////////////////

    private fun checkScrollState() {
        linearLayoutManager?.let { layoutManager ->
            val firstVisible = layoutManager.findFirstCompletelyVisibleItemPosition()
            val lastVisible = layoutManager.findLastCompletelyVisibleItemPosition()
            // When no row is completely visible, both positions are NO_POSITION (-1), so both
            // arrows show. Example with 8 rows: last visible 5 gives 7 > 5, so the down arrow
            // shows.
            this.listener?.setScrollIndicatorState(firstVisible != 0, getNumberOfRows() - 1 > lastVisible)
        }
    }

    ////////////////////
    // layout helpers
    ////////////////////

    fun getIntrinsicHeight(): Int {
        var height = 0

        // calculate intrinsic height
        if (layoutManager == null) {
            utilities.msg("Error: cannot get layoutManager"); return 0
        }

        // check number of rows
        if (getNumberOfRows() != layoutManager!!.itemCount) {
            // The adapter does not yet report the rows now held in items, for example before its
            // data change has been laid out; 0 tells reload's layout listener to wait for a later
            // pass.
            return 0
        }

        // measure each row
        for (index in 0..layoutManager!!.itemCount - 1) {
            this.adapter?.let {adapter ->
                val type = adapter.getItemViewType(index)
                this.adapter?.let { adapter ->
                    val holder = adapter.onCreateViewHolder(this, type)
                    holder?.let {
                        this.adapter?.onBindViewHolder(holder, index)
                        it.itemView.measure(
                                View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                                View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.UNSPECIFIED)
                        )
                        height += it.itemView.measuredHeight
                    }
                }
            }
        }
        return height
    }

    fun setNumberOfRows(n:Int) {
         this.numberOfRows = n
    }

    fun getNumberOfRows():Int {
        // This counts every stored row in every group, and it is the count that getIntrinsicHeight
        // and the down indicator compare against.
        return items.map { it.rows.size }.sum()
    }

    /**
     * Call this after a batch of add* or clear calls; those only change items, and the adapter is
     * notified only here.
     */
    fun reload() {
        adapter?.notifyDataSetChanged()
        this.checkScrollState()

        // With no rows, no height is reported and no layout listener is added.
        if (getNumberOfRows() == 0) {
            return
        }

        // add layout notifier
        viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                // calculate the intrinsic height
                this@pointInfoTable.getIntrinsicHeight().let { intrinsicHeight ->
                    // trigger only if the height is valid
                    if (intrinsicHeight > 0) {
                        this@pointInfoTable.listener?.setParentFrame(intrinsicHeight)
                        // only call once
                        utilities.removeLayoutObserver(this@pointInfoTable, this)
                    }
                }
            }
        })
    }

    fun reset() {
        // This only scrolls back to the top and leaves the rows in place.
        this.smoothScrollToPosition(0)
    }

    fun clear() {
        // The groups are reset without notifying the adapter, so the list shows the change only
        // after reload.
        items.forEach { it.reset() }
    }


    /////////////////////////////
    // hook into adapter events
    /////////////////////////////
    override fun onItemSelected(category:itemGroup.Category) { listener?.onItemSelected(category) }
    /**
     * Row height changes from the adapter are ignored and do not trigger a new height report.
     */
    override fun onItemHeightChanged(row:Int, delta:Int) { }
    override fun onDismissRequested() { listener?.onDismissRequested() }
    override val parentContext: Context get() { return context }

    private fun groupIndexForCategory(category: itemGroup.Category): Int {
        items.forEachIndexed { index, group ->
            if (group.category.equals(category)) {
                return index
            }
        }
        return -1
    }

    private fun groupForIndex(section: Int): itemGroup? {
        var rowCount = 0
        var sectionCount = 0

        // add up the row count and when overshooting, return the group
        for (i in 0..items.size - 1) {
            sectionCount = items[i].visibleRowCount
            if (rowCount + sectionCount > section) {
                return items[i]
            }
            rowCount += sectionCount
        }
        return null
    }

    private fun imageForCategory(category: itemGroup.Category): Int? {
        return iconIDs[category] ?: null
    }

    /**
     * Returns 0 when no drawable loads. spaceTextText rows use this width as an indent, so their
     * text lines up with the text beside the icon in the group's first row.
     */
    private fun getGroupIconWidth(id:Int): Int {
        context?.resources?.getDrawable(id, context?.theme)?.let {
            return it.intrinsicWidth
        }
        return 0
    }

    /**
     * Replaces the group's rows in place; for a category not in items it logs an error and changes
     * nothing.
     */
    fun setGroup(category: itemGroup.Category, rows: List<itemRow>) {
        // find index
        val groupIndex = groupIndexForCategory(category)
        if (-1 == groupIndex) {
            utilities.msg("Error: groupIndexForCategory failed", category); return
        }

        items[groupIndex].rows.clear()
        items[groupIndex].rows.addAll(rows)
    }

    fun addHeader(text: String) {
        val category = itemGroup.Category.Header
        val type = itemRow.rowType.text
        // The header text is stored as passed, while the more-info text below goes through
        // serviceClass.L.
        val data = listOf(itemRow(category, type, text))

        setGroup(category, data)
    }

    fun addMoreInfo(text: String) {
        val category = itemGroup.Category.MoreInfo
        val type = itemRow.rowType.textImage
        val data = listOf(itemRow(category, type, serviceClass.L(text), R.drawable.callout_50))

        setGroup(category, data)
    }

    /**
     * A null distance logs an error and returns before setGroup, so any earlier Route rows stay. A
     * null duration just leaves out the second, indented row.
     */
    fun addRoute(distance:String?, duration:String?) {
        // icon
        val category = itemGroup.Category.Route
        val image = imageForCategory(category)
        image?.let {
            val data: MutableList<itemRow> = mutableListOf()

            // distance
            if (distance == null) {
                utilities.msg("Error: invalid distance"); return
            } else {
                data.add(itemRow(category, itemRow.rowType.imageTextText, it, serviceClass.L("Distance"), distance))
            }

            // duration
            duration?.let { text -> data.add(itemRow(category, itemRow.rowType.spaceTextText, serviceClass.L("Duration"), text, getGroupIconWidth(it))) }

            // set the group
            setGroup(category, data)
            return
        }
        utilities.msg("Error: invalid icon for", category)
    }

    /**
     * A category whose data is not valid is skipped, so its earlier rows stay until clear is
     * called.
     */
    fun addAvailability(data: availabilityData) {
        // normal
        if (data.normal.isValid()) {
            this.addAvailability(itemGroup.Category.AvailabilityNormal, serviceClass.L("Availability/Total"), data.normal.toString())
        }
        if (data.quick.isValid()) {
            this.addAvailability(itemGroup.Category.AvailabilityQuick, serviceClass.L("Availability/Total"), data.quick.toString())
        }
    }

    fun addAvailability(category:itemGroup.Category, title:String, subtitle:String) {
        val image = imageForCategory(category)
        image?.let {
            setGroup(category, listOf(itemRow(category, itemRow.rowType.imageTextText, it, title, subtitle)))
            return
        }
        utilities.msg("Error: invalid icon for", itemGroup.Category.Route)
    }

    fun addTimes(text:String) {
        val category = itemGroup.Category.Times
        val image = imageForCategory(category)
        image?.let {
            setGroup(category, listOf(itemRow(category, itemRow.rowType.imageTextText, it, serviceClass.L("Opening hours"), text)))
            return
        }
        utilities.msg("Error: invalid icon for", category)
    }

    /**
     * Each inner list needs at least two entries, with the name at index 0 and the label at index
     * 1; a shorter list throws IndexOutOfBoundsException. Example: 3 plugs give one icon row
     * followed by 2 indented rows, and an empty list leaves the Plugs group with no rows.
     */
    fun addPlugs(data: List<List<String>>) {
        // icon
        utilities.msg("addPlugs")
        val category = itemGroup.Category.Plugs
        val image = imageForCategory(category)

        image?.let {
            val rows: MutableList<itemRow> = mutableListOf()

            // data row
            val plugName = 0
            val plugLabel = 1
            if (data.size > 0) {
                utilities.msg("row0", data.get(0).get(plugName),
                        data.get(0).get(plugLabel)
                )
                val row0 = itemRow(category, itemRow.rowType.imageTextText,
                        it,
                        data.get(0).get(plugName),
                        data.get(0).get(plugLabel)
                )

                rows.add(row0)
            }

            // do the rows
            if (data.size > 1) {
                // Rows after the first get no icon and are indented by the icon's width instead.
                for (i in 1..data.size - 1) {
                    utilities.msg("row", i, getGroupIconWidth(it), data.get(i).get(plugName),
                            data.get(i).get(plugLabel)
                    )
                    rows.add(itemRow(category, itemRow.rowType.spaceTextText,
                            data.get(i).get(plugName),
                            data.get(i).get(plugLabel),
                            getGroupIconWidth(it)
                    ))
                }
            }

            // pass it on to the group
            setGroup(category, rows)

            return
        }

        utilities.msg("Error: invalid icon for", category)
    }

    /**
     * The group is a single row with the category icon, a localized title and a trailing callout
     * image.
     */
    fun addUsage() {
        val category = itemGroup.Category.Usage
        val image = imageForCategory(category)
        image?.let {
            setGroup(category, listOf(itemRow(category, itemRow.rowType.imageTextImage,
                    it, serviceClass.L("About use costs"), R.drawable.callout_50)))
            return
        }
        utilities.msg("Error: invalid icon for", category)
    }
}
