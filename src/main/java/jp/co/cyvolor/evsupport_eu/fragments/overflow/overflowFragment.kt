/*
 * Builds an overflow menu panel. On view creation it takes the overflow toolbar's item keys and
 * resolves them to items, keeps those the visibility rules allow, and turns each into a view
 * carrying its current state. The views are stacked with spacers in a vertical layout that slides
 * in from the top. Item taps and background taps are forwarded to the host activity, which
 * onAttach requires to implement the listener interface and onDetach releases. Some visibility
 * rules ask the host about the map and user location, so the host must be attached before the view
 * is built.
 */
package jp.co.cyvolor.evsupport_eu.fragments.overflow

import android.app.Application
import android.content.Context
import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.widget.LinearLayout
import jp.co.cyvolor.evsupport_eu.R
import jp.co.cyvolor.evsupport_eu.fragments.BaseFragment
import jp.co.cyvolor.evsupport_eu.fragments.toolbar.toolbarMenuClass
import jp.co.cyvolor.evsupport_eu.models.EVService
import jp.co.cyvolor.evsupport_eu.models.dataTypes.coordinateClass.box
import jp.co.cyvolor.evsupport_eu.models.dataTypes.coordinateClass.point
import jp.co.cyvolor.evsupport_eu.models.genericClasses.userSettingsClass
import jp.co.cyvolor.evsupport_eu.other.utilities

class overflowFragment : Fragment(), BaseFragment {

    /**
     * Implemented by the host activity; onAttach throws for any context that does not implement
     * it.
     */
    interface ListenerInterface: BaseFragment.ListenerInterface {
        /**
         * Receives the item key and the state value passed back through the item view's click
         * callback.
         */
        fun onOverflowItemClicked(key: String, state: Boolean)
        fun isMapValid(): Boolean
        fun isUserLocationVisible(): Boolean
    }

    // The fragment initialization parameters
    companion object {
        const val argumentIdentifierLanguage = "argumentIdentifierLanguage"
        @JvmStatic fun newInstance(): overflowFragment {
            return overflowFragment()
        }
    }

    // Variables
    private var listener: ListenerInterface? = null

    // ===========================================
    // State transitions
    // ===========================================
    override var frame: box? = null

    override val application: Application? get() {
        return super<BaseFragment>.application
    }

    override fun getFrame(view: View, completion: () -> Unit) {
        super<BaseFragment>.getFrame(view, completion)
    }

    override val size: point? get() {
        return super<BaseFragment>.size
    }
    
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
        }
    }

    override fun onCreateView(inflater: LayoutInflater,
                              container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {

        // Inflate the layout for this fragment
        val v = inflater.inflate(R.layout.fragment_overflow, container, false)
        initializeItems(v)
        utilities.addToolbarShadow(requireActivity(), v as? ViewGroup, false)

        // Set closing gesture
        (v.findViewById<View>(R.id.overflowContainer) as? ViewGroup)?.setOnClickListener {
            // A tap on the container around the items asks the host to handle the background
            // press.
            this.listener?.onFragmentBackgroundPressed()
        }

        // Return the view
        return v
    }

    fun initializeItems(v: View) {
        // If the layout lacks this LinearLayout, nothing is added and no animation runs.
        val ll = v.findViewById<View>(R.id.overflowLayout) as? LinearLayout ?: return
        getSubviews().let {
            // Spacing example: with three items the stack is 24, item, 24, item, 24, item, 64, so
            // only the gap after the last item is larger.
            ll.addView(createSpacer(24))
            it.forEachIndexed { ix, view -> ll.addView(view)
                ll.addView(createSpacer(if (ix == it.size - 1) 64 else 24))
            }
        }
        val animation = AnimationUtils.loadAnimation(context, R.anim.enter_from_top)
        ll.startAnimation(animation)
    }

    fun createSpacer(height: Int): View {
        return View(context).apply {
            // The height is used directly as a pixel value for the layout parameters.
            layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height)
        }
    }

    fun getSubviews(): List<View> {
        // Keys from the overflow toolbar are mapped to items, and unknown keys are dropped. Hidden
        // items are filtered out, and items for which createViewFor returns null are dropped. A
        // missing toolbar or item list gives an empty list.
        return toolbarMenuClass.defaultToolbarMap[toolbarMenuClass.toolbarType.overflow]?.let { toolbarClass ->
            toolbarClass.items?.mapNotNull {
                toolbarMenuClass.toolbarItemMap[it]
            }?.filter {
               getItemVisibility(it)
            }?.mapNotNull {
                toolbarMenuClass.createViewFor(it, getItemState(it), context, this::onItemClicked)
            }
        } ?: listOf()
    }

    fun onItemClicked(key: String, state: Boolean) {
        listener?.onOverflowItemClicked(key, state)
    }

    fun getItemVisibility(item: toolbarMenuClass.toolbarItemClass): Boolean {
        // With no listener both flags are false, so the two register items fall back to their own
        // isVisible flag.
        val isMapValid = listener?.isMapValid() ?: false
        val isUserLocationVisible = listener?.isUserLocationVisible() ?: false
        when (item.key) {
            "register" -> {
                // Unless isVisible is set, "register" shows only when the map is valid and the
                // user location is visible, and "register2" only when the map is valid and the
                // location is not visible.
                return item.isVisible ||
                        (isMapValid && isUserLocationVisible)
            }
            "register2" -> {
                return item.isVisible ||
                        (isMapValid && !isUserLocationVisible)
            }
            // Debug tools
            "debug" -> return EVService.getInstance().isDebugMode
            // Default case
            else -> return item.isVisible
        }
    }

    fun getItemState(item: toolbarMenuClass.toolbarItemClass): Boolean {
        // Without a context, every item's state is false.
        val secureContext = context ?: return false
        // "traffic" reads the saved setting, false when unset; keys other than traffic and debug
        // get true.
        when (item.key) {
            "traffic" -> return userSettingsClass.getBoolean("isTrafficVisible", secureContext) ?: false
            "debug" -> return EVService.getInstance().isDebugMode
            else -> return true
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is ListenerInterface) {
            listener = context
        } else {
            throw RuntimeException("$context must implement OnFragmentInteractionListener")
        }
    }

    override fun onDetach() {
        super.onDetach()
        // After this, clicks and background taps are no longer forwarded.
        listener = null
    }

    override fun onBackPressed(): Boolean {
        return false
    }

}
