/*
 * Turns touch events on a view into four-direction swipe callbacks. onTouch passes each
 * MotionEvent to a GestureDetector. Its inner listener compares the start and end points of a
 * fling and calls one of the open onSwipe methods. Subclasses override those methods; the defaults
 * only log.
 */
package jp.co.cyvolor.evsupport_eu.fragments.infoViews.pointInfo.viewHolders

import android.content.Context
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View

import jp.co.cyvolor.evsupport_eu.other.utilities

/**
 * Detects left, right, top and bottom swipes across a view.
 */
open class OnSwipeTouchListener(ctx: Context) : View.OnTouchListener {
    private val gestureDetector: GestureDetector

    init {
        gestureDetector = GestureDetector(ctx, GestureListener())
    }

    override fun onTouch(v: View, event: MotionEvent): Boolean {
        utilities.msg("onTouch")
        return gestureDetector.onTouchEvent(event)
    }

    private inner class GestureListener : GestureDetector.SimpleOnGestureListener() {

        private val SWIPE_THRESHOLD = 100
        private val SWIPE_VELOCITY_THRESHOLD = 100

        /**
         * Returning true for the down event makes onTouch report it as consumed, so the view keeps
         * getting the gesture and the detector can later report the fling.
         */
        override fun onDown(e: MotionEvent): Boolean {
            return true
        }

        override fun onFling(e1: MotionEvent, e2: MotionEvent, velocityX: Float, velocityY: Float): Boolean {
            var result = false
            try {
                val diffY = e2.y - e1.y
                val diffX = e2.x - e1.x
                // The axis with the larger travel picks horizontal or vertical. On that axis, both
                // the distance (pixels) and the velocity (pixels per second) must exceed 100.
                // Example: diffX 150, diffY 40 and velocityX 300 call onSwipeRight, while diffX
                // -80 calls nothing.
                if (Math.abs(diffX) > Math.abs(diffY)) {
                    if (Math.abs(diffX) > SWIPE_THRESHOLD && Math.abs(velocityX) > SWIPE_VELOCITY_THRESHOLD) {
                        if (diffX > 0) {
                            onSwipeRight()
                        } else {
                            onSwipeLeft()
                        }
                    }
                } else {
                    if (Math.abs(diffY) > SWIPE_THRESHOLD && Math.abs(velocityY) > SWIPE_VELOCITY_THRESHOLD) {
                        if (diffY > 0) {
                            onSwipeBottom()
                        } else {
                            onSwipeTop()
                        }
                    }
                }
                // True is returned whenever no exception occurs, even when the fling was too short
                // or too slow to count as a swipe.
                result = true
            } catch (exception: Exception) {
                exception.printStackTrace()
            }

            return result
        }
    }

    open fun onSwipeRight() {
        utilities.msg("onSwipeRight")
    }

    open fun onSwipeLeft() {
        utilities.msg("onSwipeLeft")
    }

    open fun onSwipeTop() {
        utilities.msg("onSwipeTop")
    }

    open fun onSwipeBottom() {
        utilities.msg("onSwipeBottom")
    }
}
