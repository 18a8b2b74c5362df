/*
 * Builds a toolbar fragment that shows a title and a row of clickable item views inside a
 * LinearLayout, and routes item clicks to the hosting activity. Each setToolbarItems overload
 * clears the row and fills it from one source: a predefined toolbar type, a single item key, or an
 * itemsStruct holding a title and ordered item ids. Clicks go through onItemClicked, which handles
 * the exit key, stores the traffic and debug toggles, and then tells the host's ListenerInterface.
 * The title, item tags and exit key are written to the saved-state bundle, read back in
 * onCreateView, and reread from the live views by reload.
 */
package jp.co.cyvolor.evsupport_eu.fragments.toolbar

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import jp.co.cyvolor.evsupport_eu.R
import jp.co.cyvolor.evsupport_eu.models.genericClasses.userSettingsClass
import jp.co.cyvolor.evsupport_eu.models.webClasses.itemsStruct
import jp.co.cyvolor.evsupport_eu.other.utilities

/**
 * A simple [Fragment] subclass.
 * Use the [toolbarFragment.newInstance] factory method to
 * create an instance of this fragment.
 */
class toolbarFragment : Fragment() {
    var items: itemsStruct? = null
    /**
     * Item key whose click is reported as an exit instead of a normal item click; each
     * setToolbarItems overload overwrites it, so calling one without an exit key clears it.
     */
    var exitKey: String? = null
    var shareIntent: Intent? = null

    /**
     * Set in onAttach and cleared in onDetach; every use goes through ?. so a missing listener
     * turns the call into a no-op.
     */
    private var listener: ListenerInterface? = null

    companion object {
        /**
         * Bundle keys for the title, the ordered item-id array and the exit key, written in
         * onSaveInstanceState and read in initializeToolbarItems.
         */
        const val savedInstanceIdentifierTitle = "savedInstanceIdentifierTitle"
        const val savedInstanceIdentifierItems = "savedInstanceIdentifierItems"
        const val savedInstanceIdentifierExit = "savedInstanceIdentifierExit"

        /**
         * Creates the fragment with an empty arguments bundle; onCreate reads nothing from it.
         */
        @JvmStatic
        fun newInstance(): toolbarFragment {
            val fragment =
                toolbarFragment().apply {
                    arguments = Bundle().apply {

                    }
                }
            return fragment
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {

        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // The fragment's view property is still null while onCreateView runs, so the freshly
        // inflated view is passed to each helper explicitly.
        val view = inflater.inflate(R.layout.fragment_toolbar, container, false)

        initializeToolbarIcon(view)
        initializeToolbarItems(view, savedInstanceState)

        return view
    }

    fun initializeToolbarIcon(view: View?) {
        view?.findViewById<ImageView>(R.id.toolbarAppIcon)?.let { imageView ->
            imageView.setOnClickListener {
                // Goes through the normal click path with the key "version", so the host gets
                // onToolbarItemClicked unless exitKey is also "version".
                onItemClicked("version", true)
            }
        }
    }

    fun initializeToolbarItems(view: View?, savedInstanceState: Bundle?) {
        // Restoring after recreation: the title and item ids come from the bundle, and the exit
        // key is written to the fragment field before being passed on.
        savedInstanceState?.let { data ->
            val items = itemsStruct().also {
                data.getString(savedInstanceIdentifierTitle)?.let { title ->
                    it.title = title
                }
                // toMutableSet keeps the array order and drops duplicate ids.
                data.getStringArray(savedInstanceIdentifierItems)?.let { items ->
                    it.right = items.toMutableSet()
                }
                data.getString(savedInstanceIdentifierExit)?.let {
                    this.exitKey = it
                }
            }

            setToolbarItems(view, items, this.exitKey)
        } ?: run {
            // With no saved state the toolbar starts with the app name and the map toolbar type,
            // and no exit key.
            val title = resources.getString(R.string.app_name)
            setToolbarItems(view, title, toolbarMenuClass.toolbarType.map)
        }
    }

    /**
     * Rebuilds the row from whatever the current views show, so it refreshes enabled states such
     * as the filter. Passing null clears exitKey.
     */
    fun reload() {
        val items = itemsStruct().also {
            getTitle(view)?.let { title ->
                it.title = title
            }
            getItems(view)?.let { items ->
                it.right = items.toMutableSet()
            }
        }
        setToolbarItems(items, null)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)

        // Attaching to a host that does not implement ListenerInterface fails at once, so the
        // later listener calls can rely on it after attachment.
        if (context is ListenerInterface) {
            listener = context
        } else {
            throw RuntimeException("$context must implement OnFragmentInteractionListener")
        }
    }

    override fun onDetach() {
        super.onDetach()
        listener = null
    }

    /**
     * Saves only what the views currently show. Each entry is skipped when its value is null, so a
     * missing entry restores as the default title or an empty row.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)

        getTitle(view)?.also {
            outState.putString(savedInstanceIdentifierTitle, it)
        }
        getItems(view)?.also {
            outState.putStringArray(savedInstanceIdentifierItems, it.toTypedArray())
        }
        exitKey?.also {
            outState.putString(savedInstanceIdentifierExit, it)
        }
    }

    interface ListenerInterface {
        fun isFilterActive(): Boolean

        fun onToolbarItemClicked(key: String)
        fun onToolbarExitItemClicked()
    }

    /**
     * Only "filter" depends on the host: it is enabled when isFilterActive returns true, and
     * disabled when there is no listener. Every other key is always enabled.
     */
    fun getItemState(item: toolbarMenuClass.toolbarItemClass): Boolean {
        return when (item.key) {
            "filter" -> listener?.isFilterActive() == true

            else -> true
        }
    }

    /**
     * Passes a null layout, so the fragment's current view is used; before onCreateView returns
     * this finds no container and changes nothing.
     */
    fun setToolbarItems(
        title: String,
        type: toolbarMenuClass.toolbarType,
        exitKey: String? = null
    ) {
        setToolbarItems(null, title, type, exitKey)
    }

    /**
     * Resolves the type through defaultToolbarMap to an ordered id list, drops ids missing from
     * toolbarItemMap, and adds an 18-pixel-wide separator before every item except the first. For
     * example, three items give five children: item, separator, item, separator, item.
     */
    fun setToolbarItems(
        layout: View?,
        title: String,
        type: toolbarMenuClass.toolbarType,
        exitKey: String? = null
    ) {
        utilities.msg("setToolbarItems", title)
        val root = layout ?: view
        setTitle(root, title)

        // Set even when no container is found, so the exit key changes while the row does not.
        this.exitKey = exitKey

        (root?.findViewById<LinearLayout>(R.id.toolbarItemsContainer) as? LinearLayout)?.let { container ->
            container.removeAllViews()

            toolbarMenuClass.defaultToolbarMap[type]?.items?.let { ids ->
                ids.mapNotNull { id ->
                    toolbarMenuClass.toolbarItemMap[id]
                }.filter { item ->
                    getItemVisibility(item)
                }.forEachIndexed { index, item ->
                    val isEnabled = getItemState(item)

                    toolbarMenuClass.createViewFor(item, isEnabled, context) { key, newState ->
                        onItemClicked(key, newState)
                    }?.also { itemView ->
                        if (container.childCount > 0) {
                            // add separator
                            container.addView(View(context).apply {
                                layoutParams = ViewGroup.LayoutParams(18, ViewGroup.LayoutParams.MATCH_PARENT)
                            })
                        }
                        container.addView(itemView)
                    }
                }
            }
        }
    }

    fun setToolbarItems(key: String, exitKey: String? = null) {
        setToolbarItems(null, key, exitKey)
    }

    /**
     * Shows at most one item and leaves the title unchanged; an unknown or hidden key leaves the
     * container empty.
     */
    fun setToolbarItems(layout: View?, key: String, exitKey: String?) {
        (layout ?: view)?.let { view ->
            (view.findViewById<LinearLayout>(R.id.toolbarItemsContainer) as? LinearLayout)?.let { container ->
                container.removeAllViews()

                // Unlike the other overloads, the exit key is stored only after the container is
                // found.
                this.exitKey = exitKey
                toolbarMenuClass.toolbarItemMap[key]?.also { item ->
                    if (!getItemVisibility(item)) {
                        return@let
                    }
                    toolbarMenuClass.createViewFor(key, context, getItemState(item)) { key, newState ->
                        onItemClicked(key, newState)
                    }?.also { itemView ->
                        if (container.childCount > 0) {
                            // add separator
                            container.addView(View(context).apply {
                                layoutParams = ViewGroup.LayoutParams(24, ViewGroup.LayoutParams.MATCH_PARENT)
                            })
                        }
                        container.addView(itemView)
                    }
                }
            }
        }
    }

    /**
     * A null itemsStruct returns without touching the title, the row or exitKey.
     */
    fun setToolbarItems(items: itemsStruct?, exitKey: String? = null) {
        items?.let {
            setToolbarItems(null, it, exitKey)
        }
    }

    /**
     * Items appear in the iteration order of items.right, with 24-pixel separators between them.
     */
    fun setToolbarItems(layout: View?, items: itemsStruct, exitKey: String?) {
        val root = layout ?: view
        setTitle(root, items.title)

        this.exitKey = exitKey

        (root?.findViewById<LinearLayout>(R.id.toolbarItemsContainer) as? LinearLayout)?.let { container ->
            container.removeAllViews()

            items.right?.let { right ->
                right.mapNotNull { id ->
                    toolbarMenuClass.toolbarItemMap[id]
                }.filter { item ->
                    getItemVisibility(item)
                }.forEach { item ->
                    val isEnabled = getItemState(item)

                    toolbarMenuClass.createViewFor(item, isEnabled, context) { key, newState ->
                        onItemClicked(key, newState)
                    }?.also { itemView ->
                        if (container.childCount > 0) {
                            // add separator
                            container.addView(View(context).apply {
                                layoutParams = ViewGroup.LayoutParams(24, ViewGroup.LayoutParams.MATCH_PARENT)
                            })
                        }
                        container.addView(itemView)
                    }
                }
            }
        }
    }

    /**
     * Does nothing when the view or the title TextView is missing.
     */
    fun setTitle(view: View?, title: String) {
        (view?.findViewById<TextView>(R.id.toolbarTitle) as? TextView)?.text = title
    }

    /**
     * Needs an attached context, so clicks that arrive after detachment are dropped.
     */
    fun onItemClicked(key: String, newState: Boolean) {
        context?.let { context ->
            exitKey?.also {
                // A click on the exit key only calls onToolbarExitItemClicked; no setting is
                // written and onToolbarItemClicked is not called.
                if (key == it) {
                    listener?.onToolbarExitItemClicked()
                    return
                }
            }

            when (key) {
                "traffic" -> {
                    // Saves the toggle's new state before the host is told, so the host can read
                    // the updated value from userSettingsClass.
                    userSettingsClass.setBoolean("isTrafficVisible", newState, context)
                }
                "debug" -> {
                    userSettingsClass.setBoolean("isDebugMode", newState, context)
                }
            }

            // Each non-exit key reaches the host, including keys without a stored setting.
            listener?.onToolbarItemClicked(key)
        }
    }

    fun getTitle(view: View?): String? {
        return (view?.findViewById<TextView>(R.id.toolbarTitle))?.text?.toString()
    }

    /**
     * Returns null only when the view or container is missing; an empty container gives an empty
     * list. Only children whose tag is a String are kept, so the untagged separator views are left
     * out.
     */
    fun getItems(view: View?): List<String>? {
        return (view?.findViewById<LinearLayout>(R.id.toolbarItemsContainer))?.let { container ->
            mutableListOf<String>().also { list ->
                (0..container.childCount - 1).forEach { index ->
                    container.getChildAt(index).tag.let {
                        if (it is String) {
                            list.add(it)
                        }
                    }
                }
            }
        }
    }

    /**
     * Always true, so the visibility filters in setToolbarItems keep every resolved item.
     */
    fun getItemVisibility(item: toolbarMenuClass.toolbarItemClass): Boolean = true
}
