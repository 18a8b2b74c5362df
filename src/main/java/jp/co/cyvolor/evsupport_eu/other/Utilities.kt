/*
 * Holds app-wide helpers in a singleton: stream reading, extraction of values along a JSON key
 * path, distance and duration text, delayed work, reflective lookup of a caller's method name, a
 * Wi-Fi status line, Gson conversion, timing, listing classes from the app's dex file, layout
 * observation, small view factories, intent launching, version-suffixed keys, bitmap tinting and a
 * Play services check. The typed JSON readers filter the results of getValuesFromJSONPath. Layout
 * observation runs from initializeLayoutObserver through updateFrameSize to removeLayoutObserver,
 * which unregisters the listener once the size changes. Failures are passed to msg.
 */
package jp.co.cyvolor.evsupport_eu.other

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.net.wifi.WifiManager
import android.os.Build
import android.os.Handler
import android.support.v4.app.Fragment
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver

import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.google.gson.Gson

import dalvik.system.DexFile

import java.io.ByteArrayOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.lang.reflect.Method
import java.text.SimpleDateFormat
import java.util.Calendar

import jp.co.cyvolor.evsupport_eu.R
import jp.co.cyvolor.evsupport_eu.models.dataTypes.coordinateClass.box
import jp.co.cyvolor.evsupport_eu.models.imageClasses.draw
import jp.co.cyvolor.evsupport_eu.models.otherClasses.serviceClass.Companion.L
import jp.co.cyvolor.evsupport_eu.models.otherClasses.serviceClass.Companion.getInstance

import org.json.JSONArray
import org.json.JSONObject

object utilities {

    fun getThreadName(): String {
        return Thread.currentThread().name
    }

    /**
     * Reads one byte per call until -1 and closes input on success. On any exception it prints the
     * trace, reports through msg, closes input and returns a new empty stream, so a caller sees a
     * failure the same way as an empty input.
     */
    fun getByteStreamFrom(input: InputStream) : ByteArrayOutputStream {
        val byteStream = ByteArrayOutputStream()

        try {
            var r = input.read()
            while (r != -1) {
                byteStream.write(r)
                r = input.read()
            }
            input.close()
        } catch (e: Exception) {
            e.printStackTrace()
            msg(e.localizedMessage)
            try { input.close() } catch (ignored: IOException) { }
            return ByteArrayOutputStream()
        }
        return byteStream
    }

    /**
     * Reads in 4096-byte chunks; exceptions reach the caller, and input is closed only after a
     * complete read.
     */
    fun getByteStreamFrom2(input: InputStream): ByteArrayOutputStream {

        val byteStream = ByteArrayOutputStream()
        val buf = ByteArray(4096)

        while (true) {
            val read = input.read(buf, 0, buf.size)
            if (-1 == read) break
            byteStream.write(buf, 0, read)
        }

        byteStream.flush()
        byteStream.toByteArray()
        input.close()

        return byteStream
    }

    /**
     * Copies in 2048-byte chunks until end of stream; neither stream is closed or flushed here, so
     * that is left to the caller.
     */
    fun copyTo(input: InputStream, output: OutputStream) {

        val buf = ByteArray(2048)
        while (true) {
            val read = input.read(buf)
            if (-1 == read) break
            output.write(buf, 0, read)
        }
    }

    fun getScale(): Double {
        return Math.floor(0.0)
    }

    fun getFontWithScale(scale: Double) {
    }

    /**
     * Takes one key per level. Each key except the last must name a JSONObject or an array of
     * JSONObjects, and an array fans out so that the results from every element are joined in
     * order. For example, ["a","b"] on {"a":[{"b":1},{"b":2}]} gives [1,2]. A missing intermediate
     * key throws JSONException from get. A missing last key adds a null through opt. An
     * intermediate value of any other type adds nothing.
     */
    fun getValuesFromJSONPath(path: List<String>, json: JSONObject): List<Any?> {
        var output = mutableListOf<Any?>()
        if (path.count() != 1) {
            val tempJsonObject = json.get(path[0])

            if (tempJsonObject is JSONArray) {
                for (object_ in tempJsonObject) {
                    output.addAll(getValuesFromJSONPath(path.drop(1), object_ as JSONObject))
                }
            } else if (tempJsonObject is JSONObject) {
                output.addAll(getValuesFromJSONPath(path.drop(1), tempJsonObject))
            }
        } else {
            val tempJsonObject = json.opt(path[0])
            if (tempJsonObject is JSONArray) {
                // Uses the JSONArray iterator extension, so a final array is flattened only when
                // all its elements are JSONObjects.
                for (item in tempJsonObject) {
                    output.add(item)
                }
            } else {
                output.add(tempJsonObject)
            }
        }

        return output
    }

    /**
     * Drops values that are null or not of type T.
     */
    inline fun <reified T> getTypedValuesFromJSONPath(path: List<String>, json: JSONObject): List<T> {
        return getValuesFromJSONPath(path, json).mapNotNull { it as? T }
    }

    /**
     * Takes the first value that casts to T; when nothing matches, the result is null cast to T.
     */
    inline fun <reified T> getTypedValueFromJSONPath(path: List<String>, json: JSONObject): T {
        return getValuesFromJSONPath(path, json).mapNotNull { it as? T }.firstOrNull() as T
    }

    /**
     * A non-null precision both adds "~" and sets the field width; otherwise the width is 3. For
     * example, (450.0, null) gives "450m", (1234.0, 5) gives "~  1.2km" from %5.1f of 1.234, and a
     * null distance gives "--".
     */
    fun distanceStringFormatter(distance: Double?,
                                precision: Int?): String {
        val estimatedString = if (precision != null) { "~" } else { "" }
        val precisionString = if (precision != null) { "$precision" } else { "3" }
        val paddingString = "%$precisionString"
        if (distance != null) {
            if (distance < 1000) {
                return estimatedString + String.format("${paddingString}.0f", distance) + "m"
            } else {
                return estimatedString + String.format("${paddingString}.1f", distance / 1000) + "km"
            }
        } else {
            return "--"
        }
    }

    /**
     * duration is in seconds. A result looks like "10:00 ~ 11:30 (1hr 30mins)".
     */
    fun durationStringFormatter (duration: Double?): String {
        if (duration != null) {
            val timeSpan = getTimeSpan(duration)
            val string2 = if (timeSpan.isEmpty()) { "" } else { " (" + timeSpan + ")" }
            return getStartEndTimes(duration) + string2
        } else {
            return "--"
        }
    }

    /**
     * Formats the current time and the time duration seconds later in the device's time zone.
     * toInt truncates fractional seconds, and a range across midnight wraps, as in "23:50 ~
     * 00:20".
     */
    fun getStartEndTimes(duration: Double): String {
        val calendar = Calendar.getInstance()

        val string1 = SimpleDateFormat("HH:mm").format(calendar.time)
        calendar.add(Calendar.SECOND, duration.toInt())
        val string2 = SimpleDateFormat("HH:mm").format(calendar.time)

        return string1 + " ~ " + string2
    }

    /**
     * duration is in seconds. For 5400 there are 90 minutes, so hours = 1, giving "1hr", and
     * round(90) - 60 = 30, giving "1hr 30mins". For 3600 the result is "1hr 0mins". For 60 or
     * fewer seconds the minutes are not above 1, so the result is "<1min".
     */
    fun getTimeSpan (duration: Double): String {
        val durationMinutes = duration / 60
        val hours = Math.floor(durationMinutes / 60).toInt()
        var string1 = ""
        if (1 <= hours) {
            string1 += String.format("%dhr", hours)
        }
        if (1 < durationMinutes) {
            string1 += if (string1.isEmpty()) { "" } else { " " } + String.format("%dmins", Math.round(durationMinutes).toInt() - hours * 60)
        }
        if (string1.isEmpty()) {
            string1 = String.format("<%dmin", 1)
        }

        return string1
    }

    fun delay(milliseconds: Long, function: () -> Unit) {
        // Handler() binds to the calling thread's Looper. This must therefore be called on a
        // thread that has one, such as the main thread, and function runs on that thread after the
        // delay.
        Handler().postDelayed(object: Runnable {
            override fun run() = function()
        }, milliseconds)
    }

    object TraceHelper {
        /**
         * Holds Throwable's getStackTraceElement(int), found by reflection once when TraceHelper
         * is first used; m stays null if the lookup fails.
         */
        private var m: Method? = null

        init {
            try {
                m = Throwable::class.java.getDeclaredMethod("getStackTraceElement", Int::class.java)
                m!!.isAccessible = true
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }

        /**
         * depth 0 names the method that called getMethodName, because the +1 skips getMethodName's
         * own frame, where the Throwable is created. Any failure, including a null m, returns
         * "-fail-".
         */
        fun getMethodName(depth: Int): String {
            try {
                val ste = m!!.invoke(Throwable(), depth + 1) as StackTraceElement
                return ste.methodName
            } catch (e: Exception) {
                e.printStackTrace()
                return "-fail-"
            }
        }
    }

    /**
     * Returns just "\n" when Wi-Fi is off. Otherwise it fills {0}, {1} and {2} of the format with
     * the supplicant state, the RSSI in dBm and a level label chosen by RSSI threshold: -65 gives
     * "Wifi Level WEAK" and -45 gives "Wifi Level HIGH". The label is also passed through L.
     */
    fun wifiState(context: Context): String {
        val wifiManager = context.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
        var wifiState = "\n"
        if (wifiManager.isWifiEnabled) {

            val wifiInfo = wifiManager.connectionInfo
            wifiState =  "\n" + L("FeedbackFooterWifiFormat").replace("{0}", wifiInfo.supplicantState.toString()).replace("{1}", wifiInfo.rssi.toString()).replace("{2}", L({it: Int -> when {
                it <= -80 -> "Wifi Level VERY WEAK"
                it <= -60 -> "Wifi Level WEAK"
                it <= -50 -> "Wifi Level NORMAL"
                it <= -40 -> "Wifi Level HIGH"
                else -> "Wifi Level VERY HIGH"
            } }(wifiInfo.rssi)))
        }
        return wifiState
    }

    fun msg(tag: Any?, vararg values: Any?) {
    }

    fun objectToString(value: Any): String {
        return Gson().toJson(value).toString()

    }

    /**
     * Uses T::class.java, so T's own type arguments are erased; the Gson.fromJson extension keeps
     * them.
     */
    inline fun <reified T: Any> stringToObject(value: String): T {
        val gson = Gson()
        return gson.fromJson(value, T::class.java)
    }

    /**
     * Written only by setGetTime; getGetTime below reads the system clock rather than this field.
     */
    @JvmField var getTime: Long = 0
    private val logCatTag = "EVTAG"

    fun setGetTime(getTime: Long) {
        this.getTime = getTime
    }

    fun getGetTime(): Long {
        return System.currentTimeMillis()
    }

    /**
     * Returns the end time so that it can be passed as the next tStart to time consecutive
     * sections. A delta of 1500 ms is reported as "1.5secs".
     */
    fun printElapsed(tStart: Long, vararg values: Any?): Long {

        val tEnd = getGetTime()
        val tDelta = tEnd - tStart
        val elapsedSeconds = tDelta / 1000.0
        val elements = values.map {it.toString()}.joinToString()
        msg(elements, "$elapsedSeconds" + "secs")

        return tEnd
    }

    fun getElapsedMilliseconds(tStart: Long): Long {
        return getGetTime() - tStart
    }

    /**
     * Keeps every class name in the app's own code file that contains packageName anywhere, not
     * only as a prefix. The DexFile is closed in finally, and an IOException leaves the list empty
     * or partial.
     */
    fun getClassesOfPackage(context: Context, packageName: String): Array<String> {
        val classes = mutableListOf<String>()
        try {
            val path = context.packageCodePath
            val dexFile = DexFile(path)
            try {
                val dexIterator = dexFile.entries()

                while (dexIterator.hasMoreElements()) {
                    val className = dexIterator.nextElement()
                    if (className.contains(packageName)) {
                        classes.add(className)
                    }
                }
            } finally {
                dexFile.close()
            }

        } catch (e: IOException) {
            e.printStackTrace()
        }
        return classes.toTypedArray()

    }

    fun initializeLayoutObserver(view: View, completion: (frame: box) -> Unit) {
        @Suppress("NAME_SHADOWING") val view = view
        // The frame is captured once, when the listener is registered, and each later global
        // layout is compared against it.
        var currentFrame = box(view)
        @Suppress("NAME_SHADOWING") val completion = completion

        view.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {

            @Suppress("RECEIVER_NULLABILITY_MISMATCH_BASED_ON_JAVA_ANNOTATIONS")
            override fun onGlobalLayout() {
                updateFrameSize(currentFrame, view, this) { completion(it) }

            }

        } )
    }

    /**
     * If the measured size matches currentFrame, completion gets the old frame and the listener
     * stays registered. If it differs, a box built from the view's bounds is reported once and the
     * listener is removed, so later layouts are not observed. currentFrame itself is never
     * updated.
     */
    fun updateFrameSize(currentFrame: box, view: View, observer: ViewTreeObserver.OnGlobalLayoutListener, completion: ((frame: box) -> Unit)?) {
        val width = view.measuredWidth.toDouble()
        val height = view.measuredHeight.toDouble()

        if (width == currentFrame.width && height == currentFrame.height) {
            if (completion != null) {
                completion(currentFrame)
            }
            return
        } else {
            val newFrame = box(view.left, view.right, view.top, view.bottom)
            removeLayoutObserver(view, observer)
            completion?.invoke(newFrame)
        }
    }

    fun removeLayoutObserver(view: View, observer: ViewTreeObserver.OnGlobalLayoutListener) {
        // removeGlobalOnLayoutListener is the method name used before API 16.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            view.viewTreeObserver.removeGlobalOnLayoutListener(observer)
        } else {
            view.viewTreeObserver.removeOnGlobalLayoutListener(observer)
        }
    }

    /**
     * width and height are in pixels and are used as given.
     */
    fun divider (context: Context, width: Int, height: Int): View {
        val divider = View(context)
        divider.layoutParams = ViewGroup.LayoutParams(width, height)
        divider.setBackgroundColor(Color.DKGRAY)
        return divider
    }

    /**
     * Returns null when context is null; otherwise returns a transparent view of the given pixel
     * size.
     */
    fun spacing (context: Context?, width: Int, height: Int): View? {
        val spacing = if (context != null) {View(context)} else {null}
        if (spacing != null) {
            spacing.layoutParams = ViewGroup.LayoutParams(width, height)
            spacing.setBackgroundColor(Color.TRANSPARENT)
            return spacing
        }
        return null
    }

    fun convertDPtoPixels (context: Context?, dp: Int): Int {
        if (context != null) {
            // Rounds up: density 1.5 and 5 dp give 7.5, which becomes 8 px. With a null context,
            // dp is returned unchanged.
            return Math.ceil(context.resources.displayMetrics.density.toDouble() * dp).toInt()
        }
        else {return dp}
    }

    /**
     * If parent already holds a view tagged "toolbarShadow", that view is brought to the front and
     * nothing new is made. Otherwise a full-width shadow 20 dp high is built with shadow_up or
     * shadow_down and added to parent. With a null parent the view is built but not attached.
     */
    fun addToolbarShadow(activity: Activity, parent: ViewGroup?, isGradientPositive: Boolean) {
        @Suppress("NAME_SHADOWING") var parent = parent
        @Suppress("NAME_SHADOWING") var shadowImage = parent?.findViewWithTag("toolbarShadow") as? View
        if (shadowImage != null) {
            shadowImage.bringToFront()
            return
        }
        shadowImage = View(activity)

        val drawable = draw.idToDrawable(activity, if (isGradientPositive) {R.drawable.shadow_up} else {R.drawable.shadow_down})

        val shadowHeight = 20

        when
        {
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN -> {
                shadowImage.background = drawable
                val shadowSize = convertDPtoPixels(activity, shadowHeight)
                shadowImage.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, shadowSize)
            }
            else -> {
                // setBackground is unavailable before API 16, fall back to a plain color
                shadowImage.setBackgroundColor(Color.DKGRAY)
                val shadowSize = convertDPtoPixels(activity, shadowHeight)
                shadowImage.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, shadowSize)
            }
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            shadowImage.foregroundGravity = Gravity.TOP;
        }


        shadowImage.tag = "toolbarShadow"

        parent?.addView(shadowImage)

        return
    }

    /**
     * The resolveActivity check means startActivity is called only when some activity can handle
     * the intent. A non-null requestCode selects startActivityForResult.
     */
    fun sendIntent(intent: Intent, activity: Activity, requestCode: Int? = null) {
        val packageManager = activity.packageManager
        if(packageManager != null && intent.resolveActivity(packageManager) != null) {
            if (requestCode != null) {
                activity.startActivityForResult(intent, requestCode)
            } else {
                activity.startActivity(intent)
            }
        } else {
            msg("cannot open intent", intent)
        }
    }

    /**
     * Starting through the fragment delivers the result to the fragment. A fragment with no
     * activity only reports through msg.
     */
    fun sendIntent(intent: Intent, fragment: Fragment, requestCode: Int? = null) {
        val activity = fragment.activity
        if (activity != null) {
            val packageManager = activity.packageManager
            if (packageManager != null && intent.resolveActivity(packageManager) != null) {
                if (requestCode != null) {
                    fragment.startActivityForResult(intent, requestCode)
                } else {
                    fragment.startActivity(intent)
                }
            } else {
                msg("cannot open intent", intent)
            }
        } else {
            msg("cannot open intent", intent)
        }
    }


    /**
     * With the key "settings" and the version name "1.2" the result is "settings_1.2"; if no
     * version name is found, the key comes back unchanged.
     */
    fun addVersionKey(context: Context?, key: String): String {
        val serviceClass = getInstance(context)
        if (serviceClass != null) {
            val versionCode = serviceClass.versionName

            if (versionCode != null) {
                return "${key}_${versionCode}"
            }
        }
        msg("Error: UserSettings failed to get version name", context, getInstance(context))
        return key
    }

    /**
     * SRC_IN keeps the source's alpha and replaces its color, so opaque pixels take the given
     * color and transparent ones stay transparent. The result is a new ARGB_8888 bitmap, and the
     * source bitmap is only read.
     */
    fun tintImage(bitmap: Bitmap, color: Int): Bitmap {
        val paint = Paint()
        paint.colorFilter = PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN)
        val bitmapResult = Bitmap.createBitmap(bitmap.width, bitmap.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmapResult)
        canvas.drawBitmap(bitmap, 0f, 0f, paint)
        return bitmapResult
    }

    /**
     * Returns true only when Play services are available. A user-resolvable error shows the
     * resolution dialog, and any other error finishes the activity; both return false.
     */
    fun checkPlayServices(activity: Activity): Boolean {
        val GOOGLE_PLAY_SERVICES_RESOLUTION_REQUEST = 9000
        val googleAPI = GoogleApiAvailability.getInstance()
        val result = googleAPI.isGooglePlayServicesAvailable(activity)
        if (result != ConnectionResult.SUCCESS) {
            if (googleAPI.isUserResolvableError(result)) {
                googleAPI.getErrorDialog(activity, result,
                        GOOGLE_PLAY_SERVICES_RESOLUTION_REQUEST).show()
            } else {
                activity.finish()
            }

            return false
        }
        return true
    }
}
