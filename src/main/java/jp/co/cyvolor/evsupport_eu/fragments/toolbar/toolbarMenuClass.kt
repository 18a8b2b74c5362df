/*
 * Turns string keys into clickable Android toolbar and menu views, using a fixed catalogue of
 * items and default key lists per toolbar type. A key is looked up in toolbarItemMap, and
 * createViewFor then picks an image, text-row or checkbox-row builder from the item's type. Every
 * built view is tagged with its key. Its click handler first records the key with
 * discoverablesClass and then calls the caller's action with the key and the inverse of the state
 * the view was built with. Discoverable data is read at build time to add a "NEW!" badge or a
 * decorated icon.
 */
package jp.co.cyvolor.evsupport_eu.fragments.toolbar

import android.content.Context
import android.graphics.Color
import android.os.Build
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import jp.co.cyvolor.evsupport_eu.R
import jp.co.cyvolor.evsupport_eu.models.imageClasses.draw
import jp.co.cyvolor.evsupport_eu.models.otherClasses.discoverablesClass
import jp.co.cyvolor.evsupport_eu.models.otherClasses.serviceClass
import jp.co.cyvolor.evsupport_eu.other.utilities

object toolbarMenuClass {

    enum class itemType { iconOnly, textOnly, checkbox, share, overflow }

    object keys {
        const val search = "search"
        const val reset = "reset"
        const val mylist = "mylist"
        const val tepco = "tepco"
        const val filter = "filter"
        const val overflow = "overflow"
        const val camera = "camera"
        const val send = "send"
        const val navi = "navi"
        const val share = "share"
        const val navicon = "navicon"
        const val edit = "edit"
        const val map = "map"
        const val save = "save"
        const val traffic = "traffic"
        const val debug = "debug"
        const val help = "help"
        const val serverURL = "serverURL"
        const val activity = "activity"
        const val summary = "summary"
        const val register = "register"
        const val register2 = "register2"
        const val feedback = "feedback"
        const val privacy = "privacy"
        const val notifications = "notifications"
        const val version = "version"
        const val language = "language"
        const val routeSearch = "routeSearch"

        /**
         * Appends a fixed suffix to form a settings key, so "filter" becomes "filter_6617".
         */
        fun settingsKeyFor(key:String):String {return key + "_6617"}
    }

    /**
     * Converted to pixels with utilities.convertDPtoPixels in each builder and used as the square
     * size of icon views.
     */
    const val iconSizeInDp = 36

    data class toolbarClass(val title:String, val items:Array<String>)
    enum class toolbarType { map, overflow, search, filter, route, routeSearch, web }

    /**
     * Convenience overload that builds the view in state true.
     */
    fun createViewFor(key: String, context: Context?, action: (String, Boolean) -> Unit): View? { return createViewFor(key, context, true, action) }
    fun createViewFor(key: String, context: Context?, state: Boolean, action: (String, Boolean) -> Unit): View? {
        // Unknown keys yield null rather than throwing; keys.tepco, keys.reset, keys.routeSearch
        // and keys.activity have no catalogue entry, so they end here.
        val tic = toolbarItemMap[key] ?: return null
        return createViewFor(tic, state, context, action)
    }

    fun createViewFor(item: toolbarItemClass, context: Context?, action: (String, Boolean) -> Unit): View? { return createViewFor(item, true, context, action)}
    /**
     * Returns null when there is no context; otherwise returns whatever the chosen builder
     * returns, which may also be null.
     */
    fun createViewFor(item: toolbarItemClass, state: Boolean, context: Context?, action: (String, Boolean) -> Unit): View? {
        val ctx = context ?: return null
        return when(item.type) {
            // Share and overflow types get the same image treatment as iconOnly, so they differ
            // only by type value.
            itemType.iconOnly, itemType.overflow, itemType.share -> createImageView(ctx, item, state, action)
            itemType.textOnly -> createTextView(ctx, state, item, action)
            itemType.checkbox -> createCheckBoxView(ctx, item, state, action)
        }
    }

    /**
     * Builds a horizontal row whose title takes the spare width through weight 1 on a zero-width
     * TextView; state does not change the row's look and is only inverted for the click callback.
     */
    fun createTextView(context: Context?, state: Boolean, item: toolbarItemClass, action: (String, Boolean) -> Unit): View? {
        val c = context ?: return null

        val l = LinearLayout(c)
        l.layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
        l.setPadding(16, 16, 16, 16)
        l.gravity = Gravity.CENTER_VERTICAL
        l.orientation = LinearLayout.HORIZONTAL

        val tv = TextView(c)
        // Titles go through serviceClass.L before display, so entries such as
        // "FeedbackButtonLabel" are passed in as lookup keys rather than shown as they are.
        tv.text = serviceClass.L(item.title)
        tv.gravity = Gravity.START
        tv.isClickable = false
        tv.layoutParams = LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT).apply {
            weight = 1f
            setMargins(16, 16, 16, 16)
        }
        l.addView(tv)

        val sizeInPx = utilities.convertDPtoPixels(c, iconSizeInDp)

        // The red "NEW!" badge appears only when discoverablesClass returns data for this key and
        // the item lists no dependencies, so the overflow entry, whose dependencies are the
        // overflow menu keys, never gets it.
        discoverablesClass.getDiscoverables(item.key, c)?.let { discovery ->
            if (item.dependencies == null) {
                val tv2 = TextView(c)
                tv2.text = "NEW!"
                tv2.setPadding(16, 16, 16, 16)
                tv2.gravity = Gravity.CENTER
                tv2.setTextColor(Color.RED)
                tv2.isClickable = false
                // The shadow background is applied only on API 21 or higher; older devices show
                // the badge without it.
                if (Build.VERSION.SDK_INT >= 21) {
                    tv2.setBackgroundResource(R.drawable.radial_shadow)
                }
                l.addView(tv2)
            }
        }

        // The tag carries the key so a view can be matched back to its item later.
        l.tag = item.key
        // Marks the item as discovered before calling action; a row built with state false reports
        // true when tapped, and one built with true reports false.
        l.setOnClickListener {
            discoverablesClass.updateDiscoverables(item.key, c)
            action(item.key, !state)
        }

        return l
    }

    /**
     * Reuses the text row and appends a state icon as its last child, after the title and any
     * badge.
     */
    fun createCheckBoxView(context: Context?, item: toolbarItemClass, state: Boolean, action: (String, Boolean) -> Unit): View?  {
        val c = context ?: return null

        val icon = createTextView(c, state, item, action)

        val sizeInPx = utilities.convertDPtoPixels(c, iconSizeInDp)

        val v = ImageView(c)
        // State true shows the filtered drawable and false shows filter, so the icon reflects the
        // state at build time, not the value the click will report.
        v.setImageDrawable(draw.idToDrawable(c, if (state) R.drawable.filtered else R.drawable.filter))
        v.layoutParams = ViewGroup.LayoutParams(sizeInPx, sizeInPx)
        v.isClickable = false
        v.setPadding(16, 4, 8, 4)
        (icon as? LinearLayout)?.let { it.addView(v, it.childCount) }

        return icon
    }

    fun createImageView(context: Context?, item: toolbarItemClass, state: Boolean, action: (String, Boolean) -> Unit): View? {
        val c = context ?: return null
        // The icon is chosen by state, and only keys.filter maps both true and false, so building
        // search in state false logs the error and returns null.
        val iconId = item.icon[state]
        if (iconId == null) {
            utilities.msg("ERROR: no icon for", item)
            return null
        }

        val sizeInPx = utilities.convertDPtoPixels(c, iconSizeInDp)

        val v = ImageView(c)
        discoverablesClass.getDiscoverables(item.key, c)?.let { discovery ->
            val drw2 = draw.addDiscovery(c, iconId, discovery, sizeInPx)
            if (drw2 != null) {
                v.setImageBitmap(drw2)
                // Leaves the let block once the bitmap is set, so the plain-resource lines below
                // run only when addDiscovery returned null.
                return@let
            }
            v.setImageResource(iconId)
            v.layoutParams = ViewGroup.LayoutParams(sizeInPx, sizeInPx)
        } ?: run {
            // Runs only when getDiscoverables returned null, because the let block itself always
            // evaluates to Unit.
            v.setImageResource(iconId)
            v.layoutParams = ViewGroup.LayoutParams(sizeInPx, sizeInPx)
        }

        v.tag = item.key
        // Same click contract as the text row: record the discovery first, then report the
        // inverted state.
        v.setOnClickListener {
            discoverablesClass.updateDiscoverables(item.key, c)
            action(item.key, !state)
        }

        return v
    }

    /**
     * The icon map is keyed by view state, and text and checkbox items leave it empty because
     * their builders never read it. isVisible is mutable but is not read anywhere in this object.
     */
    data class toolbarItemClass(val key: String, val title: String, val icon: Map<Boolean, Int> = emptyMap(), val type: itemType, var isVisible: Boolean = true, val dependencies: Array<String>? = null)

    /**
     * Default key lists per toolbar type; the overflow list holds the menu rows behind the
     * overflow icon, and its title strings are not read by the builders here.
     */
    val defaultToolbarMap:Map<toolbarType, toolbarClass> = mapOf(
            toolbarType.map to toolbarClass("", arrayOf(keys.search, keys.mylist, keys.filter, keys.overflow)),
            toolbarType.overflow to toolbarClass("", arrayOf(keys.traffic, keys.debug, keys.help, keys.serverURL, keys.activity, keys.register, keys.register2, keys.feedback, keys.privacy, keys.notifications, keys.language, keys.version)),
            toolbarType.search to toolbarClass("Search", arrayOf(keys.search)),
            toolbarType.filter to toolbarClass("Filter", arrayOf(keys.filter)),
            toolbarType.route to toolbarClass("routeSearch", arrayOf(keys.search)),
            toolbarType.routeSearch to toolbarClass("routeSearch", emptyArray()),
            toolbarType.web to toolbarClass("", emptyArray())
    )

    /**
     * Mutable list of keys; each one has an entry in toolbarItemMap, so createViewFor resolves all
     * of them.
     */
    var chromeUI: Array<String> = arrayOf(keys.camera, keys.send, keys.navi, keys.share, keys.navicon, keys.edit, keys.map, keys.save)

    /**
     * Must stay declared after defaultToolbarMap, because the overflow entry reads it while the
     * object initialises its properties in textual order.
     */
    val toolbarItemMap:Map<String, toolbarItemClass> = mapOf(
            keys.search to toolbarItemClass(keys.search, "", mapOf(true to R.drawable.ic_action_search), itemType.iconOnly),
            keys.mylist to toolbarItemClass(keys.mylist, "", mapOf(true to R.drawable.mylist), itemType.iconOnly),
            keys.filter to toolbarItemClass(keys.filter, "", mapOf(false to R.drawable.filter, true to R.drawable.filtered), itemType.iconOnly),
            keys.overflow to toolbarItemClass(keys.overflow, "", mapOf(true to R.drawable.ic_menu_black_24dp), itemType.iconOnly, dependencies = defaultToolbarMap[toolbarType.overflow]?.items),
            keys.camera to toolbarItemClass(keys.camera, "", mapOf(true to android.R.drawable.ic_menu_camera), itemType.iconOnly),
            keys.send to toolbarItemClass(keys.send, "投稿する", mapOf(true to android.R.drawable.ic_menu_send), itemType.textOnly),
            keys.navi to toolbarItemClass(keys.navi, "", mapOf(true to R.drawable.icon_map_android_output), itemType.iconOnly),
            keys.share to toolbarItemClass(keys.share, "", mapOf(true to android.R.drawable.ic_menu_share), itemType.share),
            keys.navicon to toolbarItemClass(keys.navicon, "", mapOf(true to R.drawable.navicon), itemType.iconOnly),
            keys.edit to toolbarItemClass(keys.edit, "編集", mapOf(true to android.R.drawable.ic_menu_edit), itemType.textOnly),
            keys.map to toolbarItemClass(keys.map, "地図", mapOf(true to android.R.drawable.ic_menu_mapmode), itemType.textOnly),
            keys.save to toolbarItemClass(keys.save, "完了", mapOf(true to android.R.drawable.ic_menu_save), itemType.textOnly),
            keys.traffic to toolbarItemClass(keys.traffic, "Traffic information", type = itemType.checkbox),
            keys.debug to toolbarItemClass(keys.debug, "Debug off", type = itemType.checkbox),
            keys.help to toolbarItemClass(keys.help, "How to use this app", type = itemType.textOnly),
            keys.serverURL to toolbarItemClass(keys.serverURL, "Server URL", type = itemType.textOnly, isVisible = false),
            keys.summary to toolbarItemClass(keys.summary, "Summary", type = itemType.textOnly, isVisible = false),
            keys.register to toolbarItemClass(keys.register, "RegisterButtonLabel", type = itemType.textOnly, isVisible = false),
            keys.register2 to toolbarItemClass(keys.register2, "Register2ButtonLabel", type = itemType.textOnly, isVisible = false),
            keys.feedback to toolbarItemClass(keys.feedback, "FeedbackButtonLabel", type = itemType.textOnly),
            keys.privacy to toolbarItemClass(keys.privacy, "Privacy Policy", type = itemType.textOnly, isVisible = true),
            keys.notifications to toolbarItemClass(keys.notifications, "MMCNotificationTitle", type = itemType.textOnly, isVisible = true),
            keys.version to toolbarItemClass(keys.version, "About This App", type = itemType.textOnly),
            keys.language to toolbarItemClass(keys.language, "Language", type = itemType.textOnly)
    )
}
