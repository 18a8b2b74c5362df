/*
 * Called when the icon load finishes. It switches to the UI thread through the Anko async context
 * and then marks the fragment's load stage complete.
 */
package jp.evvitor.evsmart

import org.jetbrains.anko.AnkoAsyncContext
import org.jetbrains.anko.uiThread

internal class LoadIconsLoadedCallback(
    private val callback: LoadIconsCallback,
    private val asyncContext: AnkoAsyncContext<EVProtoMapsFragmentBase>
) : () -> Unit {
    override fun invoke() {
        this.asyncContext.uiThread {
            this@LoadIconsLoadedCallback.callback.fragment.onLoadStageComplete()
        }
    }
}
