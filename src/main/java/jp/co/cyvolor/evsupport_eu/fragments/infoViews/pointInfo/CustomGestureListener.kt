/*
 * Turns fast vertical flings into up or down actions for a delegate; customLinearLayout creates
 * one and registers itself as that delegate.
 */
package jp.co.cyvolor.evsupport_eu.fragments.infoViews.pointInfo

import android.view.GestureDetector
import android.view.MotionEvent

class CustomGestureListener : GestureDetector.SimpleOnGestureListener()
{
    // possible actions
    enum class flingAction { up, down }

    // listener interface for class callback
    interface gestureListenerDelegate { fun onAction (action: flingAction) }

    // listening activity
    var listener : gestureListenerDelegate? = null

    // interpret gesture
    override fun onFling(e1: MotionEvent?, e2: MotionEvent?, velocityX: Float, velocityY: Float): Boolean
    {
        // Upward flings have negative Y velocity in pixels per second; anything within ±2500 sends
        // no action but is still reported as handled.
        if (velocityY < -2500) {
            this.listener?.onAction(flingAction.up) }
        else if (velocityY > 2500) {
            this.listener?.onAction(flingAction.down) }
        return true
    }
}
