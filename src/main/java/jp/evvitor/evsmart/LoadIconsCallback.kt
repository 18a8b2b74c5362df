/*
 * Runs as the body of an Anko background task. It asks the serviceClass singleton's image store to
 * load, passing a LoadIconsLoadedCallback that later tells the fragment this load stage is done.
 */
package jp.evvitor.evsmart

import android.content.Context
import java.lang.ref.WeakReference
import jp.co.cyvolor.evsupport_eu.models.otherClasses.serviceClass
import org.jetbrains.anko.AnkoAsyncContext

internal class LoadIconsCallback(
    val fragment: EVProtoMapsFragmentBase,
    private val contextRef: WeakReference<Context>
) : (AnkoAsyncContext<EVProtoMapsFragmentBase>) -> Unit {
    override fun invoke(asyncContext: AnkoAsyncContext<EVProtoMapsFragmentBase>) {
        // The context is held weakly. If it has been collected, or the service or its images are
        // null, nothing loads and no completion is reported from here.
        val context: Context = this.contextRef.get() ?: return
        serviceClass.getInstance(context)?.images?.load(
            context,
            LoadIconsLoadedCallback(this, asyncContext)
        )
    }
}
