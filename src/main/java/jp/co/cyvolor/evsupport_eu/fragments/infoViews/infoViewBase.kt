package jp.co.cyvolor.evsupport_eu.fragments.infoViews

import android.animation.Animator
import android.support.v4.app.Fragment
import android.view.View

import jp.co.cyvolor.evsupport_eu.other.constants
import jp.co.cyvolor.evsupport_eu.other.utilities

/**
 * Base for a fragment that shows queued items one at a time, sliding in and out. The item at index
 * 0 stays in pendingDataArray while it is displayed and is removed only after its hide animation
 * ends.
 */
open class infoViewBase : Fragment()
{
    /**
     * True when an item will be on screen once the current animation ends: the queue is non-empty
     * and its last item is not currently being hidden.
     */
    var willBeShowing : Boolean = false
        get()
        {
            return if (isPendingDataEmpty) {
                false
            }
            else if (true == this.isPendingDataEmptying) {
                false
            }
            else {
                true
            }
        }

    // pending data awaiting display
    var pendingDataArray : ArrayList<Any> = ArrayList<Any>()

    fun add (newData: Any)
    {
        // add to pending data
        this.pendingDataArray.add(newData)

        // check for pending transition
        if ((true == this.isNextTransitionPending) ||
            ((true == this.isInTransition) && (false == this.isShowing))) {

            // The end of the running show/hide cycle calls transition() again, which picks up this
            // item, so starting another animation here is not needed.
            return
        }

        // setup transition
        this.transition ()
    }

    fun replace (newData: Any, index: Int)
    {
        // An index at or beyond the queue size is ignored.
        if (index < this.pendingDataArray.size) {
            this.pendingDataArray[index] = newData

            // update view if its being displaying
            // (in the latter transitionary display state not shown)
            if ((true == this.isShowing) && (0 == index)) {
                this.updateViewWithData(newData, false)
            }
        }
    }


    val isPendingDataEmpty : Boolean
        get()
        {
            return (0 == pendingDataArray.size)
        }

    val isPendingDataEmptying : Boolean
        get()
        {
            // The only queued item is being animated out and will be removed in onAnimationEnd, so
            // the queue is about to be empty.
            return ((1 == this.pendingDataArray.size) && (true == this.isInTransition) && (false == this.isShowing))
        }

    val isNextTransitionPending : Boolean
        get()
        {
            // more data queued or already shown on screen, with automatic hiding enabled
            return (((1 < this.pendingDataArray.size) || (true == this.isShowing)) && (true == this.usingAutomaticHideTransition))
        }

    var isInTransition : Boolean = false

    var isShowing : Boolean = false

    var usingAutomaticHideTransition : Boolean = false

    var usingDisplayTime : Boolean = false

    protected fun transition ()
    {
        // check if there are new items or move to hidden state
        if (false == this.setupNewTransition()) {
            // The view was hidden and nothing is queued, so it stays hidden.
            return
        }

        // animate
        this.view?.animate()
            ?.translationY(getTranslation(null))
            ?.setDuration(constants.infoSubViews.animationDuration)
            ?.setListener(object: Animator.AnimatorListener {
                override fun onAnimationEnd(animation: Animator) {
                    this@infoViewBase.onAnimationEnd()
                }

                override fun onAnimationCancel(animation: Animator) {
                }

                override fun onAnimationRepeat(animation: Animator) {
                }

                override fun onAnimationStart(animation: Animator) {
                }
            })
            ?.start()
    }

    protected fun onAnimationEnd ()
    {
        // current transition completed
        this.isInTransition = false

        if (false == this.isShowing) {
            // new data, (already added to pending array)
            // remove previously displayed item and launch next transition
            this.pendingDataArray.removeAt(0)
            this.transition()
        }
        else if (true == this.isShowing) {
            // check if dismissable after specified timout
            if (true == this.usingAutomaticHideTransition) {
                if (true == this.usingDisplayTime) {
                    utilities.delay (constants.infoSubViews.messageDuration)
                    {
                        this.transition()
                    }
                }
                else if (false == this.usingDisplayTime) {
                    this.transition()
                }
            }
        }
    }

    fun setupNewTransition () : Boolean
    {
        // update variables
        if (false == this.isShowing) {

            // Returns false only in this case; every other path flips isShowing and starts an
            // animation.
            if (0 == this.pendingDataArray.size) {

                return false
            }

            // pull new data
            val dataObject : Any = this.pendingDataArray[0]

            // update view
            this.updateViewWithData(dataObject, true)

            // switch moving state
            this.isShowing = true
        }
        else if (true == this.isShowing) {
            this.isShowing = false
        }

        this.isInTransition = true

        return true
    }

    // external access
    fun dismiss ()
    {
        // transition if currently in visible open state (no longer processing as new transition initialised)
        if ((false == usingAutomaticHideTransition) &&
            (false == usingDisplayTime) &&
            (true == this.isShowing) &&
            (false == this.isInTransition)
        ) {
            // Only manual mode hides through here, and only once the show animation has finished.
            this.transition()
        }
    }

    open fun updateViewWithData (data: Any, isNewData: Boolean) {

    }

    open fun getTranslation (toFrom: View?): Float {

        return 0f
    }
}
