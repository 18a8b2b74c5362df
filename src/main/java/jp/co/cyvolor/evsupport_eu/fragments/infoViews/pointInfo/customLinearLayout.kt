/*
 * A LinearLayout that reads its own touches through a GestureDetector and passes vertical flings
 * to an outside ListenerInterface. Touches go through the detector, CustomGestureListener and
 * onAction, then on to listener.onSwipe; onAnimationEnd is also passed on after the base handling.
 */
package jp.co.cyvolor.evsupport_eu.fragments.infoViews.pointInfo

import android.content.Context
import android.util.AttributeSet
import android.view.GestureDetector
import android.widget.LinearLayout

class customLinearLayout : LinearLayout, CustomGestureListener.gestureListenerDelegate
{
    // link to gesture listener class
    var gestureListener : CustomGestureListener? = null
    var gestureDetector : GestureDetector? = null

    // construction
    constructor(context: Context) : this (context, null) {}
    // Setup lives here, so the one-argument constructor, which chains through this one, also gets
    // a detector; calling the three-argument constructor directly leaves gestureDetector null and
    // sets no touch listener.
    constructor(context: Context, attrs: AttributeSet?) : this (context, attrs, 0)
    {
        this.gestureListener = CustomGestureListener()
        this.gestureDetector = GestureDetector(this.context, this.gestureListener)

        // setup gesture listener for up/down operations
        this.gestureListener?.listener = this

        this.setOnTouchListener { _, event ->
            return@setOnTouchListener this.gestureDetector?.onTouchEvent(event) ?: false
        }
        // The empty click listener makes the layout clickable, so it keeps getting the later
        // events of a touch that the detector needs in order to spot a fling.
        this.setOnClickListener { }
    }
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {}

    // interface
    interface ListenerInterface
    {
        // action listeners
        fun onSwipe (action: CustomGestureListener.flingAction)

        // extra
        fun onAnimationCompleted ()
    }
    var listener : ListenerInterface? = null

    // action listener
    override fun onAction(action: CustomGestureListener.flingAction) {

        this.listener?.onSwipe(action)
    }

    override fun onAnimationEnd() {
        super.onAnimationEnd()

        this.listener?.onAnimationCompleted()
    }
}
