package jp.co.cyvolor.evsupport_eu

import android.content.Intent
import android.net.Uri
import android.support.v4.app.Fragment
import android.support.v7.app.AlertDialog
import android.util.Log
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import com.google.android.gms.maps.model.LatLng

import jp.evvitor.android.AlphaDebug
import jp.evvitor.evsmart.EVFirstMapsFragmentBase
import jp.evvitor.evsmart.EVProtoMapsFragmentBase
import jp.evvitor.evsmart.model.EVLatLong
import jp.evvitor.evsmart.model.EVNick
import jp.evvitor.evsmart.model.EVPlugTypeMankuInfo
import jp.evvitor.evsmart.model.EVResourceBase
import jp.evvitor.evsmart.model.EVServiceBase
import jp.evvitor.util.CallbackFunction
import jp.co.cyvolor.evsupport_eu.api.EVInfoGetCountApi
import jp.co.cyvolor.evsupport_eu.api.EVSetLangApi
import jp.co.cyvolor.evsupport_eu.fragments.EVUnreachable
import jp.co.cyvolor.evsupport_eu.models.EVFilter
import jp.co.cyvolor.evsupport_eu.models.EVInfoGetCount
import jp.co.cyvolor.evsupport_eu.models.EVService
import jp.co.cyvolor.evsupport_eu.models.genericClasses.reachabilityClass
import jp.co.cyvolor.evsupport_eu.other.utilities

class EVFirstMapsFragment : EVFirstMapsFragmentBase() {

    override val fragmentId: Int get() {
        return R.layout.fragment_maps
        }

    override val mapFragmentId: Int get() {
        return R.id.map
        }

    override val webViewActivityClass: Class<*> get() {
        return EVFirstDetailsActivity::class.java
        }
    override val webAppActivityClass: Class<*> get() {
        return EVNotificationWebViewActivity::class.java
        }

    internal var searchMenuItem: MenuItem? = null
    internal var myListMenuItem: MenuItem? = null
    internal var filterMenuItem: MenuItem? = null

    internal var notificationMenuItem: MenuItem? = null


    internal var mapNotificationView: LinearLayout? = null
    internal var mapNotificationTextView: TextView? = null

    override fun onResume() {
        super.onResume()

        val activity = this.activity!!
        activity.title = L("ApplicationNameAndroid")

        updateFilterIcon()
    
        mapNotificationView = activity.findViewById<View>(R.id.map_notification_view) as LinearLayout
        mapNotificationTextView = activity.findViewById<View>(R.id.map_notification_text_view) as TextView


        if (EVService.getUnreadCount() > 0) {
            mapNotificationView!!.visibility = View.VISIBLE
            mapNotificationTextView!!.isClickable = true
            mapNotificationTextView!!.visibility = View.VISIBLE
        } else {
            mapNotificationView!!.visibility = View.GONE
            mapNotificationTextView!!.isClickable = false
            mapNotificationTextView!!.visibility = View.GONE
        }


        getUnreadCount()

        }

    internal var isDisplay: Boolean = false

    override fun onStart() {
        super.onStart()
        this.view!!.visibility = View.INVISIBLE
        val activity = activity
        val accessToken = EVService.getInstance().getAgreedVersion()
        val flg = EVServiceBase.getInstance().getHelpWasDisplayedAfterInitialLaunch()

        var helpFlg = true
        if (flg) {
            //初回起動以後
            helpFlg = false

        }

        if (helpFlg && reachabilityClass.isNetworkConnected(context)) {
            val intent = Intent(activity, EVHelpActivity::class.java)
            startActivity(intent)
            }
        else {

            this.view!!.visibility = View.VISIBLE
            if (!EVService.isDisplayMmcInformationDisplayFlg()) {
                if (!isDisplay && !helpFlg) {
                    isDisplay = true

                    val intent = Intent(activity, EVInformationActivity::class.java)
                    startActivity(intent)

                    }
                 }
             }

        utilities.msg("onStart", EVService.isLoggedIn(), accessToken?.isEmpty() ?: "null")
        if (!EVService.isLoggedIn()) {
            if (reachabilityClass.isNetworkConnected(context)) {
                val intent = Intent(activity, EVFirstDetailsActivity::class.java)
                startActivity(intent)
                }
            else {
                val fragment = EVUnreachable.newInstance() as? Fragment
                if (fragment != null) {
                    val firstMapsActivity = (this.activity as? EVFirstMapsActivity)
                    if (firstMapsActivity != null) {
                        firstMapsActivity.supportFragmentManager
                            .beginTransaction()
                            .replace(R.id.mapActivityplaceholder, fragment, EVUnreachable.tag)
                            .commit()
                     }
                }
            }
        } else {
            //ログインしているから利用規約
            if (accessToken.isNullOrEmpty()) {
                val intent = Intent(activity, EVFirstDetailsActivity::class.java)
                intent.putExtra("agreement", true)
                startActivity(intent)
                }
            }
        }

    //オプションーメニュー
    override fun onCreateOptionsMenu(menu: Menu?, inflater: MenuInflater?) {
        // ツールバーのメニューを追加
        inflater!!.inflate(R.menu.maps, menu)
        searchMenuItem = menu!!.findItem(R.id.action_search)
        myListMenuItem = menu.findItem(R.id.action_mylist)
        filterMenuItem = menu.findItem(R.id.action_filter)

        updateFilterIcon()
        super.onCreateOptionsMenu(menu, inflater)
        }

    override fun onPrepareOptionsMenu(menu: Menu) {
        super.onPrepareOptionsMenu(menu)
        if (null != EVResourceBase.getInstance()) {
            menu.findItem(EVResourceBase.getInstance().getResourceId("menu.maps.search")).title = L("Search")
            menu.findItem(EVResourceBase.getInstance().getResourceId("menu.maps.mylist")).title = L("My List")
            menu.findItem(EVResourceBase.getInstance().getResourceId("menu.maps.filter")).title = L("Filter")

            menu.findItem(EVResourceBase.getInstance().getResourceId("menu.maps.help_page")).title = L("How to use this app")
            menu.findItem(EVResourceBase.getInstance().getResourceId("menu.maps.register")).title = L("RegisterButtonLabel")
            menu.findItem(EVResourceBase.getInstance().getResourceId("menu.maps.register2")).title = L("Register2ButtonLabel")
            menu.findItem(EVResourceBase.getInstance().getResourceId("menu.maps.feedback")).title = L("FeedbackButtonLabel")
            menu.findItem(EVResourceBase.getInstance().getResourceId("menu.maps.privacy_policy")).title = L("Privacy Policy")
            menu.findItem(EVResourceBase.getInstance().getResourceId("menu.maps.select_language")).title = L("Language")
            menu.findItem(EVResourceBase.getInstance().getResourceId("menu.maps.about_app")).title = L("About This App")

        }

        updateDebugMenu(menu)

        if (hasMap()) {
            val isAdvanced = isShowAccurateCurrentPos
            menu.findItem(R.id.register).isVisible = isAdvanced
            menu.findItem(R.id.register2).isVisible = !isAdvanced
            } else {
            menu.findItem(R.id.register).isVisible = false
            menu.findItem(R.id.register2).isVisible = false
            }
        }

    fun updateDebugMenu(menu: Menu) {
        val isDebugMode = EVService.getInstance().getIsDebugMode()
        val menuDebugEntry = menu.findItem(R.id.action_debug_toggle)
        menuDebugEntry.isVisible = isDebugMode
        val serverUrl = menu.findItem(R.id.action_evsmart_url)
        serverUrl.isVisible = isDebugMode
    }

    fun sendRegisterMail(id: Int) {
        if (EVFilter.PreferenceValues.getInstance().isFilteredValue()) {
            EVTracker.trackScreen("dialog/newspot-confirm")

            AlertDialog.Builder(activity!!)
                    .setTitle(L("BeforeRegisterAlertTitle"))
                    .setMessage(L("BeforeRegisterAlertMessage"))
                    .setNegativeButton(L("No")) { _, _ ->
                        EVTracker.trackEvent("dialog", "click", "no", 0L)
                        }
                    .setPositiveButton(L("Yes")) { _, _ ->
                        EVTracker.trackEvent("dialog", "click", "yes", 0L)
                        val intent = Intent(this.activity, EVFilterActivity::class.java)
                        startActivity(intent)
                        }.show()
            } else {
            val intent = Intent().setAction(Intent.ACTION_SEND).setData(Uri.parse("mailto:" + L("SupportMailAddress"))).setType("text/plain")
            intent.putExtra(Intent.EXTRA_EMAIL, arrayOf((L("SupportMailAddress"))))

            when (id) {
                R.id.register -> {
                    intent.putExtra(Intent.EXTRA_SUBJECT,
                            L("RegisterMailSubject")
                                    .replace("{0}", userLocation!!.y.toString())
                                    .replace("{1}", userLocation!!.x.toString()))
                    }
                R.id.register2 -> {
                    val mapCenter = mapCenter
                    intent.putExtra(Intent.EXTRA_SUBJECT,
                            L("Register2MailSubject")
                                    .replace("{0}", mapCenter.latitude.toString())
                                    .replace("{1}", mapCenter.longitude.toString()))
                    }
                else -> return
                }

            val body = "\n" + L("RegisterPlugMailBody") + "\n" + L("SupportFooterFormat").replace("{0}", L("SupportMailAddress"))
            intent.putExtra(Intent.EXTRA_TEXT, L("MailBodyHeader") + L("RegisterMailBodyHeader") + body)
            this.startActivity(intent)
            }
        }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.action_debug_toggle -> onNavigationItemClicked("debug")
            R.id.action_evsmart_url -> onNavigationItemClicked("serverURL")
            R.id.action_filter -> onNavigationItemClicked("filter")
            R.id.action_mylist -> onNavigationItemClicked("mylist")
            R.id.action_search -> onNavigationItemClicked("search")
            R.id.activity -> onNavigationItemClicked("activity")
            R.id.feedback -> onNavigationItemClicked("feedback")
            R.id.help_page -> onNavigationItemClicked("help")
            R.id.menu_about_app -> onNavigationItemClicked("version")
            R.id.privacy_policy -> onNavigationItemClicked("privacy")
            R.id.register -> onNavigationItemClicked("register")
            R.id.register2 -> onNavigationItemClicked("register2")
            R.id.select_language -> onNavigationItemClicked("language")
            else -> return super.onOptionsItemSelected(item)
            }
        return true
        }

    override fun onNavigationItemClicked(key: String): Boolean {
        // Handle navigation view item clicks here.
        when (key) {
            "activity" -> {
                if (!EVServiceBase.getInstance().isNetworkConnection) {
                    EVServiceBase.showToastNoNetworkConnection()
                    return true
                }
                val activityIntent = Intent(context, webViewActivityClass)
                activityIntent.putExtra("history", true)
                startActivity(activityIntent)
                }

            "language" -> {
                trackEvent("button", "click", "select_language", 0L)
                showSelectLanguageDialog()
                }

            "filter" -> {
                val activity = activity
                if (activity != null) {
                    val intent = Intent(activity, EVFilterActivity::class.java)
                    activity.startActivityForResult(intent, EVFilterActivity.requestCode)
                    }
                }

            "mylist" -> {
                if (!EVServiceBase.getInstance().isNetworkConnection) {
                    EVServiceBase.showToastNoNetworkConnection()
                    return true
                }
                if (userLocation != null) {
                    EVFirstDetailsFragment.geStaticWebView().setCurrentLocation(
                            EVLatLong(userLocation!!.y, userLocation!!.x), null)
                    }
                val favIntent = Intent(context, webViewActivityClass)
                favIntent.putExtra("favorite", true)
                startActivity(favIntent)
                return false
                }

            "search" -> {
                val activity = activity
                val searchIntent = Intent(activity, EVSearchActivity::class.java)
                if (userLocation != null) {
                    searchIntent.putExtra("userLocation", LatLng(userLocation!!.y, userLocation!!.x))
                    }

                startActivityForResult(searchIntent, EVProtoMapsFragmentBase.searchRequestCode)
                }

            "register" -> {
                trackEvent("button", "mail", "register_a_spot_at_the_current_location", 0L)
                sendRegisterMail(R.id.register)
                }

            "privacy" -> {
                trackEvent("button", "click", "privacy_policy", 0L)
                if (!EVServiceBase.getInstance().isNetworkConnection) {
                    EVServiceBase.showToastNoNetworkConnection()
                    return true
                }
                val agreementIntent = Intent(context, webViewActivityClass)
                agreementIntent.putExtra("agreement", true)
                startActivity(agreementIntent)
                }

            "serverURL"->{
                showServerUrl()
                return false
                }

            "feedback" -> {
                trackEvent("button", "mail", "feedback", 0L)
                utilities.msg("make feedback mail",L("SupportMailAddress"), L("FeedbackMailSubject"))
                val intent = Intent()
                        .setAction(Intent.ACTION_SENDTO)
                        .setData(Uri.parse("mailto:" + L("SupportMailAddress")))
                        .putExtra(Intent.EXTRA_SUBJECT, L("FeedbackMailSubject"))
                        .putExtra(Intent.EXTRA_TEXT, FeedBackMailBody())

                startActivity(intent)
                }

            "help" -> {
                if (!EVServiceBase.getInstance().isNetworkConnection) {
                    EVServiceBase.showToastNoNetworkConnection()
                    return true
                }
                val intent = Intent(activity, EVHelpActivity::class.java)
                startActivity(intent)
                }

            "register2" -> {
                trackEvent("button", "mail", "register_a_spot_at_the_center_of_the_map", 0L)
                sendRegisterMail(R.id.register2)
                }

            "debug" -> {
                val service = EVService.getInstance()
                service.setIsDebugMode(!service.getIsDebugMode())
                }

            "version" -> {
                trackEvent("button", "click", "about_this_app", 0L)
                showAboutThisApp()
                }
            "notifications" -> {
                trackEvent("button", "click", "notifications", 0L)
                if (!EVServiceBase.getInstance().isNetworkConnection) {
                    EVServiceBase.showToastNoNetworkConnection()
                    return true
                }
                val notificationsIntent = Intent(context, EVNotificationWebViewActivity::class.java)
                startActivity(notificationsIntent)
                }

            else -> return false
            }

        return true
        }

    internal fun updateFilterIcon() {
        if (filterMenuItem != null) {
            filterMenuItem!!.setIcon(
                    if (EVFilter.PreferenceValues.getInstance().isFilteredValue)
                        R.drawable.filtered
                            else
                                R.drawable.filter)
            }
        }

    private fun makeCalloutTextView(textView: TextView, mankuinfo: EVPlugTypeMankuInfo): TextView {
        val usemanku = mankuinfo.usemanku
        return textView
        }

    private fun showSelectLanguageDialog() {
        val builder = AlertDialog.Builder(this.context!!)
        builder.setTitle(L("Select Language"))
        val langCode = EVServiceBase.getInstance().langConfig
        val languages = arrayOf(L("English"), L("Spanish"), L("French"))
        builder.setItems(languages) { _, index ->
            AlphaDebug.log(Log.DEBUG, "index: " + index)
            var code = ""
            when (index) {
                0 -> code = "en"
                1 -> code = "es"
                2 -> code = "fr"
                }
            if (code.isNotEmpty()) {
                updateLanguage(code)
                }
            }
        builder.setNeutralButton(L("Cancel"), null)
        builder.create().show()
        }

// 言語選択
    override fun updateLanguage(language: String) {
        var langCode = ""

        when (language) {
            "de" -> langCode = "German"
            "en" -> langCode = "English"
            "es" -> langCode = "Spanish"
            "fr" -> langCode = "French"
            "nl" -> langCode = "Dutch"
            "nn" -> langCode = "Norwegian"
            "sv" -> langCode = "Swedish"
            }
        EVServiceBase.getInstance().langConfig = language
        //早くロード
        EVFirstDetailsFragment.bootWebView(activity)

        // Show the user that the language was set...
        val activity = activity!!
        activity.title = L("ApplicationNameAndroid")
        searchMenuItem?.title = L("Search")
        myListMenuItem?.title = L("My List")
        filterMenuItem?.title = L("Filter")


        val toastText = L("Change Language __LANGUAGE__").replace("__LANGUAGE__", L(langCode))

        Toast.makeText(activity, toastText, Toast.LENGTH_SHORT)
                .show()

        //set language code to server
        val nick = EVNick.load() // ニックネームの取得
        val langConfig = EVServiceBase.getInstance().langConfig

        if (nick.id > 0 && nick.salt > 0 && langConfig.isNotEmpty())
            EVSetLangApi.setLang(nick.id, nick.salt, langConfig, CallbackFunction<Boolean> { result ->
                if (!result)
                    AlphaDebug.log(Log.DEBUG, "/api/nick/setlnag failed")
                else
                    AlphaDebug.log(Log.DEBUG, "/api/nick/setlnag success")
                })
        super.updateLanguage(language)
    }

    override fun trackCalloutEvent(action: String) {
        trackEvent("callout", action, "", 0L)
        }

    override fun trackEvent(category: String, action: String, label: String, value: Long?) {
        EVTracker.trackEvent(category, action, label, value)
        }

    private fun getUnreadCount() {
        val nickId = EVNick.load().id
        if (nickId != 0 )
            EVInfoGetCountApi.get(nickId.toString(),"mmc",
                    CallbackFunction<EVInfoGetCount> { result -> executeUpdateCount(result) })
        }

    internal fun updateUnreadCount() {
        EVService.updateShortcutBadgeCount(EVService.getUnreadCount())
        }

    
    internal fun executeUpdateCount(ret: EVInfoGetCount) {
        if (ret.result) {

            EVService.saveInfoCont(ret.info_count)
            EVService.saveUnreadCount(ret.unread_count)
            updateUnreadCount()

            if (ret.hasUnreadImportantInformation()) {

                mapNotificationTextView!!.setText(ret.unread_important_message.title)
                mapNotificationTextView!!.isClickable = true
                mapNotificationTextView!!.setOnClickListener {
                    AlphaDebug.log(Log.DEBUG, "tap map notification text view")

                    val notificationIntent = Intent(activity, EVNotificationWebViewActivity::class.java)
                    notificationIntent.putExtra("url", EVServiceBase.getInstance().createUri(ret.unread_important_message.url).toString())
                    startActivity(notificationIntent) }

                mapNotificationTextView!!.visibility = View.VISIBLE
                mapNotificationView!!.visibility = View.VISIBLE

            } else {
                mapNotificationTextView!!.isClickable = false
                mapNotificationTextView!!.visibility = View.GONE
                mapNotificationView!!.visibility = View.GONE
            }

        } else {
            mapNotificationTextView!!.isClickable = false
            mapNotificationTextView!!.visibility = View.GONE
            mapNotificationView!!.visibility = View.GONE
        }


    }
}
