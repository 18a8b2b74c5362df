/*
 * Shows the details of one point in a pointInfoTable card, sizes that card inside a parent box,
 * and passes the user's actions to the host activity. New data arrives through updateViewWithData:
 * pointInfo absorbs it, and only when something changed are the table rows cleared, rebuilt in a
 * fixed order and reloaded. Sizing takes two inputs. onParentFrameChanged supplies the parent box
 * and setParentFrame supplies the table's measured height, and setFrame combines them into layout
 * params. When requestFrame has left a request pending, the resulting frame is reported to the
 * listener. The host must implement ListenerInterface, or attaching fails.
 */
package jp.co.cyvolor.evsupport_eu.fragments.infoViews.pointInfo

import android.content.Context
import android.content.res.Configuration
import android.graphics.Color
import android.os.Bundle
import android.support.v4.view.GestureDetectorCompat
import android.support.v7.widget.CardView
import android.view.GestureDetector
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

import jp.co.cyvolor.evsupport_eu.R
import jp.co.cyvolor.evsupport_eu.fragments.infoViews.infoViewBase
import jp.co.cyvolor.evsupport_eu.fragments.infoViews.pointInfo.itemGroup.Category
import jp.co.cyvolor.evsupport_eu.models.dataTypes.coordinateClass.box
import jp.co.cyvolor.evsupport_eu.models.dataTypes.pointsClass.fullType
import jp.co.cyvolor.evsupport_eu.models.otherClasses.serviceClass
import jp.co.cyvolor.evsupport_eu.other.constants
import jp.co.cyvolor.evsupport_eu.other.utilities
import jp.co.cyvolor.evsupport_eu.otherUI.usageFeeDialog

/**
 * Implements the table's listener so row taps, dismiss requests and scroll-indicator changes come
 * back to this fragment.
 */
class pointInfoFragment : infoViewBase(), pointInfoTable.ListenerInterface {
    /**
     * Set in onAttach and cleared in onDetach; every call through it is null-safe, so events after
     * detach are dropped.
     */
    private var listener: ListenerInterface? = null

    /**
     * updatePoint on this object reports whether the incoming data changed anything, which decides
     * if the rows are rebuilt.
     */
    var pointInfo: pointInfoSourceClass = pointInfoSourceClass()
    /**
     * Bound only by addContents; until then every set* row builder is a no-op.
     */
    var contents: pointInfoTable? = null

    var detector: GestureListener? = null
    var gestureDetector : GestureDetectorCompat? = null

    /**
     * Last measured table height, kept in the saved state so a recreated fragment can restore it.
     */
    var contentHeight: Int? = null

    /**
     * Raised by requestFrame and lowered by onFrameObtained, so each request produces one frame
     * report.
     */
    var frameIsRequested: Boolean = false

    /**
     * setFrame does nothing while this is null.
     */
    var parentBox: box? = null

    /**
     * MoreInfo forwards the point ID to the host, Usage opens the fee dialog, and every other
     * category is ignored.
     */
    override fun onItemSelected(category: Category) {
        when (category) {
            Category.MoreInfo -> {
                listener?.onMoreInfoRequested(this.pointInfo.ID)
            }
            Category.Usage -> {
                onUsageFeeButtonClicked()
            }

            else -> {

            }
        }
    }

    override fun onDismissRequested() {
        listener?.onCloseEvent()
    }

    /**
     * INVISIBLE rather than GONE keeps the arrows' space, so hiding them does not shift the
     * layout.
     */
    override fun setScrollIndicatorState(showUp: Boolean, showDown: Boolean) {
        (this.view?.findViewById<FrameLayout?>(R.id.up_icon) as? FrameLayout?)?.visibility = if (showUp) View.VISIBLE else View.INVISIBLE
        (this.view?.findViewById<FrameLayout?>(R.id.down_icon) as? FrameLayout?)?.visibility = if (showDown) View.VISIBLE else View.INVISIBLE
    }

    /**
     * The height is stored only after a measurement; onCreate detects its absence through the
     * default value.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        this.contentHeight?.let {
            outState.putInt(contentSizeIdentifier, it)
        }

        super.onSaveInstanceState(outState)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Keeps the instance across configuration changes, so pointInfo and contents survive
        // rotation without being reloaded.
        retainInstance = true
        // Switches off two base-class behaviours for this card.
        usingAutomaticHideTransition = false
        usingDisplayTime = false

        savedInstanceState?.let {
            // -1073741824 marks a missing saved height
            val height = it.getInt(contentSizeIdentifier, -1073741824)
            if (height != -1073741824) {
                this.contentHeight = height
                this.setFrame(height)
            }
        }
    }

    /**
     * Inflates the layout, then binds the table and fills it at once if the card is already
     * showing.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_point_info, container, false)
        initializeContainer(view, inflater)
        initializeLayoutObserverOnLaunch(view)

        val pointInfoTableContainer = (this.view?.findViewById<pointInfoTable>(R.id.pointInfoTableContainer) as? pointInfoTable)
        pointInfoTableContainer?.setBackgroundColor(Color.GREEN)

        val pointInfoTableContainer2 = (pointInfoTableContainer?.findViewById<View>(R.id.pointInfoTable) as? pointInfoTable)
        pointInfoTableContainer2?.setBackgroundColor(Color.YELLOW)

        return view
    }

    fun initializeLayoutObserverOnLaunch(view: View) {
        utilities.initializeLayoutObserver(view) {
        }
    }

    /**
     * Both arguments are required; the table is bound first because updateView writes its rows
     * through contents.
     */
    fun initializeContainer(view: View?, inflater: LayoutInflater?) {
        if (view != null && inflater != null) {
            addContents(view, inflater)

            if (isShowing) {
                updateView(view, inflater)
            }
        }
    }

    /**
     * Registers this fragment as the table's listener before initialize, so no early callback is
     * lost.
     */
    fun addContents(view: View, inflater: LayoutInflater) {
        val container = view as? ViewGroup
        if (container != null) {
            (view.findViewById<View>(R.id.pointInfoTable) as? pointInfoTable)?.let {
                this.contents = it
                contents?.listener = this
                contents?.initialize()
            }
        }
    }

    /**
     * Rebuilds the rows using the current view and the fragment's own inflater.
     */
    fun updateWithConfigurationChange() {
        updateView(view, layoutInflater)
    }

    var touchListener: View.OnTouchListener = object: View.OnTouchListener {
        // Returning true on ACTION_DOWN claims the gesture, so the matching ACTION_UP is also
        // delivered here.
        override fun onTouch(v: View?, motionEvent: MotionEvent?): Boolean {
            motionEvent?.let { motionEvent ->
                when (motionEvent.actionMasked) {
                    MotionEvent.ACTION_DOWN -> {
                        listener?.onCloseEvent()
                        return true
                    }
                    MotionEvent.ACTION_UP -> {
                        listener?.onMoreInfoRequested(pointInfo.ID)
                    }
                }
            }

            return false
        }
    }

    /**
     * No header row is added when the point has no title.
     */
    fun setHeader() {
        val pointName = this.pointInfo.getTitle()
        pointName?.let {
            contents?.addHeader(text = it)
        }
    }

    fun setMoreInfo() {
        contents?.addMoreInfo(serviceClass.L("MoreInfo"))
    }

    /**
     * The route row appears when at least one value is known; the missing one is passed as null.
     */
    fun setRoute() {
        val distance = this.pointInfo.getDistance()
        val duration = this.pointInfo.getDuration()

        if (distance != null || duration != null) {
            contents?.addRoute(
                distance,
                duration
            )
        }
    }

    /**
     * Like the times and plugs rows, this row is skipped when the value is null.
     */
    fun setAvailability() {
        val availability = this.pointInfo.getAvailability()

        availability?.let {
            contents?.addAvailability(it)
        }
    }

    fun setTimes() {
        val times = this.pointInfo.getTimes()

        times?.let {
            contents?.addTimes(times)
        }
    }

        fun setPlugs() {
            val plugTypes = this.pointInfo.getPlugs()

            plugTypes?.let {
                contents?.addPlugs(plugTypes)
            }
        }

    /**
     * Adds the row whose tap reaches onItemSelected as Category.Usage.
     */
    fun setUsage() {
            if (this.pointInfo.hasPaymentInformation()) {
                contents?.addUsage()
            }
        }

    /**
     * Uses the device orientation, whereas setFrame goes by parentBox.isVertical.
     */
    fun isVertical() : Boolean {
        return resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT
    }


    /**
     * While hidden, the card is offset by its full intrinsic height plus 100 (a 400 px table gives
     * 500). With no table the offset is just 100, and while showing it is 0.
     */
    override fun getTranslation(view: View?): Float {
        return if (!this.isShowing) {
            val height = (this.contents?.getIntrinsicHeight()?.toFloat() ?: 0f)
            height + 100f
        }
        else {
            0f
        }
    }

    /**
     * Passing null marks the height as unknown, so the height is capped only by the parent
     * fraction and no frame is reported. Reloading then lets the table measure again.
     */
    fun onParentFrameChanged(parentBox: box) {

        this.parentBox = parentBox

        this.setFrame(null)

        this.contents?.reload()
    }

    /**
     * setFrame reads the argument rather than the field, so storing the height afterwards is safe.
     */
    override fun setParentFrame(intrinsicHeight : Int) {
        this.setFrame(intrinsicHeight)
        this.contentHeight = intrinsicHeight
    }

    /**
     * The width is the smaller of a fraction of the parent width and an absolute cap. The height
     * is the smaller of a fraction of the parent height and the required height plus padding. For
     * example, with a parent height of 2000 and a fraction of 0.5, a measured 600 plus padding of
     * 40 gives 640, while null gives 1000.
     */
    fun setFrame(measuredIntrinsicHeight : Int?) {
        val _requiredHeight = measuredIntrinsicHeight ?: Int.MAX_VALUE

        val _parentBox = this.parentBox
        if (_parentBox != null) {
            val vertical = _parentBox.isVertical
            val container = this.view?.findViewById<View>(R.id.pointInfoTableContainer) as? FrameLayout?
            if (container != null) {
                val params = container.layoutParams as? FrameLayout.LayoutParams
                if (params != null) {
                    val paddingFrame = this.view?.findViewById<CardView?>(R.id.pointInfoTableContainer)
                    val paddingHeight = paddingFrame?.let {
                        it.paddingTop + it.paddingBottom
                    } ?: 0

                    utilities.msg("setParentFrame", _requiredHeight, paddingHeight, _parentBox.height)

                    // an unknown height stays unbounded instead of wrapping around
                    val paddedHeight = if (_requiredHeight > Int.MAX_VALUE - paddingHeight) Int.MAX_VALUE else _requiredHeight + paddingHeight

                    // The list is never empty, so the ?: 0 fallback is not reached.
                    val minimumWidth = (if (vertical) {
                        listOf<Int>(
                            (_parentBox.width * constants.infoSubViews.pointInfo.dimensions.vertical.width.maxFraction).toInt(),
                            constants.infoSubViews.pointInfo.dimensions.vertical.width.maxAbsolute
                        )
                    }
                    else {
                        listOf<Int>(
                            (_parentBox.width * constants.infoSubViews.pointInfo.dimensions.horizontal.width.maxFraction).toInt(),
                            constants.infoSubViews.pointInfo.dimensions.horizontal.width.maxAbsolute
                        )
                    }).min() ?: 0

                    val minimumHeight = (if (vertical) {
                        listOf<Int>(
                            (_parentBox.height * constants.infoSubViews.pointInfo.dimensions.vertical.height.maxFraction).toInt(),
                            paddedHeight
                        )
                    }
                    else {
                        listOf<Int>(
                            (_parentBox.height * constants.infoSubViews.pointInfo.dimensions.horizontal.height.maxFraction).toInt(),
                            paddedHeight
                        )
                    }).min() ?: 0
                    // The card is centred only when the parent is vertical and the strip left
                    // above it is larger than the strip beside it. For a 1000x2000 parent and a
                    // 900x640 card, 1360*1000 is greater than 100*2000, so the card is centred at
                    // the bottom; otherwise it sits at the bottom start.
                    val verticalLeftOverHeight = _parentBox.height - minimumHeight
                    val verticalArea = (_parentBox.width * verticalLeftOverHeight)

                    val horizontalLeftOverWidth = _parentBox.width - minimumWidth
                    val horizontalArea = horizontalLeftOverWidth * _parentBox.height

                    val useVertical = vertical and (verticalArea > horizontalArea)

                    params.width = minimumWidth
                    params.height = minimumHeight
                    params.gravity = (if (useVertical) Gravity.CENTER_HORIZONTAL else Gravity.START) or Gravity.BOTTOM
                    container.layoutParams = params

                    // Without a new layout pass, the changed params would not take effect.
                    container.invalidate()
                    this.view?.requestLayout()

                    // Logs the height left for content once padding is removed.
                    utilities.msg("contentHeight", minimumHeight - paddingHeight)

                    // A frame is reported only for a real measurement while a request is pending;
                    // the reported box is the size just applied.
                    if (measuredIntrinsicHeight != null && this.frameIsRequested) {
                        this.onFrameObtained(box(params.width, params.height))
                    }
                }
            }
        }
    }

    /**
     * A card that is hidden and not moving gets no further layout pass, so it answers at once with
     * an empty box; otherwise the answer waits for the next measured setFrame.
     */
    fun requestFrame() {
        this.frameIsRequested = true

        if (!this.isShowing && !this.isInTransition) {
            this.onFrameObtained(box.empty)
        }
    }

    /**
     * Clearing the flag before notifying means a requestFrame issued from inside the callback
     * stays pending.
     */
    private fun onFrameObtained(frame: box) {
        this.frameIsRequested = false
        this.listener?.onPointInfoFrameUpdated(frame)
    }

    override fun onConfigurationChanged(newConfig: Configuration?) {
        super.onConfigurationChanged(newConfig)
    }

    /**
     * A host that does not implement ListenerInterface raises an exception here; a null context
     * fails at the !! instead.
     */
    override fun onAttach(context: Context?) {
        super.onAttach(context)
        if (context is ListenerInterface) {
            this.listener = context
        } else {
            throw RuntimeException(context!!.toString() + " must implement OnFragmentInteractionListener")
        }
    }

    override fun onDetach() {
        super.onDetach()
        this.listener = null
    }

    interface ListenerInterface {
        fun onMoreInfoRequested(pointId: Int)
        fun onCloseEvent()

        fun onPointInfoFrameUpdated(frame: box)
    }

    companion object {
        const val contentTagIdentifier = "contentTagIdentifier"
        /**
         * Bundle key for contentHeight in onSaveInstanceState and onCreate.
         */
        const val contentSizeIdentifier = "contentSizeIdentifier"
        const val argumentIdentifierLanguage = "language"

        /**
         * Creates the fragment with an empty arguments bundle.
         */
        fun newInstance(): pointInfoFragment {
            val fragment = pointInfoFragment()
            val args = Bundle()
            fragment.arguments = args
            return fragment
        }
    }

    fun add(points: fullType) {
        super.add(points)
    }

    /**
     * Data that is not a fullType is ignored, and an unchanged point skips the rebuild. The table
     * is reset only for new data, after its rows have been rebuilt.
     */
    override fun updateViewWithData(data: Any, isNewData: Boolean) {
        (data as? fullType)?.let {
            val refresh = this.pointInfo.updatePoint(it)
            if (!refresh) {
                return
            }

            updateView(null, null)

            if (isNewData) {
                this.contents?.reset()
            }
        }
    }

    /**
     * Falls back to the fragment's own view and inflater. The rows are cleared, then added in this
     * order, and the table is reloaded.
     */
    fun updateView(view: View?, inflater: LayoutInflater?) {
        val _view = view ?: this.view
        (_view as? ViewGroup)?.let {
            val _layoutInflater = inflater ?: this.layoutInflater

            if (_layoutInflater != null) {
                reset(it)

                setHeader()
                setMoreInfo()
                setRoute()
                setAvailability()
                setTimes()
                setPlugs()
                setUsage()

                this.contents?.reload()

                it.requestLayout()
            }
        }
    }

    fun reset(layout: View) {
        this.contents?.clear()
    }

    class GestureListener : GestureDetector.SimpleOnGestureListener() {
        override fun onFling(
            e1: MotionEvent?,
            e2: MotionEvent?,
            velocityX: Float,
            velocityY: Float
        ): Boolean {
            return super.onFling(e1, e2, velocityX, velocityY)
        }
    }

    /**
     * The dialog opens only when payment information exists and is shown through this fragment's
     * child manager.
     */
    fun onUsageFeeButtonClicked() {
        this.pointInfo?.getPaymentInformation()?.let {
            val dialog = usageFeeDialog.newInstance(it)
            dialog.show(childFragmentManager, "usageFee")
        }
    }
}
