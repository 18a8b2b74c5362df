/*
 * Resolves a place reference to a location, then posts MoveCameraToReferenceRunnable to the UI
 * thread so the fragment zooms there.
 */
package jp.evvitor.evsmart

import jp.evvitor.android.AlphaDebug
import jp.evvitor.evsmart.model.GooglePlaces

internal class MoveCameraToReferenceCallback(
    val fragment: EVProtoMapsFragmentBase,
    val self: EVProtoMapsFragmentBase,
    val reference: String
) : Runnable {
    override fun run() {
        // Any exception is only logged, including a null activity failing the !! check, and the
        // camera does not move.
        try {
            val evll = GooglePlaces(self.activity).locationFromReferenceAsync(reference)
            self.activity!!.runOnUiThread(MoveCameraToReferenceRunnable(this, evll))
        } catch (e: Exception) {
            AlphaDebug.logValue(e)
        }
    }
}
