/*
 * Adds layout helpers to fragments: getFrame waits until the view has been laid out, stores its
 * bounds in the frame property that the implementer supplies, and then calls back. The size
 * property measures the fragment's view each time it is read.
 */
package jp.co.cyvolor.evsupport_eu.fragments

import android.app.Application
import android.support.v4.app.Fragment
import android.view.View

import jp.co.cyvolor.evsupport_eu.models.dataTypes.coordinateClass.box
import jp.co.cyvolor.evsupport_eu.models.dataTypes.coordinateClass.point

interface BaseFragment {
    val application: Application?
        get() {
            return (this as? Fragment)?.activity?.application
        }
    var frame: box?
        get
        set

    /**
     * Runs inside view.post so the bounds are read after the pending layout pass. frame becomes
     * null when the area is not positive, for example a view with all edges at 0. completion runs
     * in either case.
     */
    fun getFrame(view: View, completion: () -> Unit) {
        view.post {
            val frame = box(
                    view.left.toDouble(),
                    view.right.toDouble(),
                    view.top.toDouble(),
                    view.bottom.toDouble())
            this.frame = when (0 < frame.area) {
                true -> frame
                else -> null
            }
            completion()
        }
    }

    /**
     * Returns null when the implementer is not a Fragment or has no view yet.
     */
    val size: point?
        get() {
            var size: point? = null
            (this as? Fragment)?.let {
                it.view?.measure(-2, -2)
                val width: Double? = it.view?.measuredWidth?.toDouble()
                val height: Double? = it.view?.measuredHeight?.toDouble()
                if (width != null && height != null) {
                    size = point(width, height)
                }
            }
            return size
        }

    interface ListenerInterface {
        fun onFragmentBackgroundPressed()
    }

    fun onBackPressed(): Boolean = false
}
