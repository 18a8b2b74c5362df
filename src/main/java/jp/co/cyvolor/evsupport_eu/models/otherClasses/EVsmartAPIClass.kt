/*
 * Builds the request addresses the app uses to reach its server: each getURI method joins the
 * scheme and host of defaultHost with a fixed path and a query string made by queriesToString. The
 * hosts object supplies the host choices, and defaultHost is set to production when the object is
 * first used. The webPath overloads turn a spot's area IDs into a nested web path, taking the
 * first segment from prefCodeToPathNameMap. getURIWebPath and getScreenNameForGA both read a spot
 * JSON through webPath. Every property is a val, so nothing changes after initialisation.
 */
package jp.co.cyvolor.evsupport_eu.models.otherClasses

import android.net.Uri

import java.net.URL
import java.net.URLEncoder

import jp.co.cyvolor.evsupport_eu.models.dataTypes.coordinateClass.point
import jp.co.cyvolor.evsupport_eu.other.utilities

import org.json.JSONObject

@Suppress("SpellCheckingInspection", "PropertyName")
object EVsmartAPIClass {

    /**
     * Keys are the area IDs found in a spot's Area.PrefAreaID, and values become the first web
     * path segment; the map is read through getWebURIPrefSection.
     */
    val prefCodeToPathNameMap = mapOf(
        Pair(10006, "hokkaido"),
        Pair(20001, "aomori"),
        Pair(30007, "iwate"),
        Pair(40002, "miyagi"),
        Pair(50008, "akita"),
        Pair(60003, "yamagata"),
        Pair(70009, "fukushima"),
        Pair(80004, "ibaraki"),
        Pair(90000, "tochigi"),
        Pair(100005, "gunma"),
        Pair(110001, "saitama"),
        Pair(120006, "chiba"),
        Pair(130001, "tokyo"),
        Pair(140007, "kanagawa"),
        Pair(150002, "niigata"),
        Pair(160008, "toyama"),
        Pair(170003, "ishikawa"),
        Pair(180009, "fukui"),
        Pair(190004, "yamanashi"),
        Pair(200000, "nagano"),
        Pair(210005, "gifu"),
        Pair(220001, "shizuoka"),
        Pair(230006, "aichi"),
        Pair(240001, "mie"),
        Pair(250007, "shiga"),
        Pair(260002, "kyoto"),
        Pair(270008, "osaka"),
        Pair(280003, "hyogo"),
        Pair(290009, "nara"),
        Pair(300004, "wakayama"),
        Pair(310000, "tottori"),
        Pair(320005, "shimane"),
        Pair(330001, "okayama"),
        Pair(340006, "hiroshima"),
        Pair(350001, "yamaguchi"),
        Pair(360007, "tokushima"),
        Pair(370002, "kagawa"),
        Pair(380008, "ehime"),
        Pair(390003, "kochi"),
        Pair(400009, "fukuoka"),
        Pair(410004, "saga"),
        Pair(420000, "nagasaki"),
        Pair(430005, "kumamoto"),
        Pair(440001, "oita"),
        Pair(450006, "miyazaki"),
        Pair(460001, "kagoshima"),
        Pair(470007, "okinawa")
    )

    /**
     * Read once when the object initialises; every getURI method and web path uses this host, so
     * switching servers means changing this line.
     */
    val defaultHost = hosts.production

    private val api_version = "20191206A"

    object hosts {
        class host(val scheme: String = "", val hostName: String = "") {
            val fullURL: String
                get() = "${scheme}://${hostName}"
        }

        /**
         * A getter, so each access builds a new host; fullURL is the scheme, "://" and the host
         * name with no trailing slash, which is why the paths below begin with "/".
         */
        val production: host
            get() {
                return host(
                    "https",// http,https
                    "api.production.example"
                )
            }

        val development: host
            get() {
                return host(
                    "http",
                    "test.development.example"
                )
            }

        val local: host
            get() {
                return host(
                    "http",
                    "192.168.168.46"
                )
            }
    }

    /**
     * Joins pairs as key=value with "&" after a leading "?"; values go in through toString without
     * escaping, so callers encode anything that needs it, as getURIPointAll does for date. With no
     * arguments the result is just "?".
     */
    private fun queriesToString(vararg queries: EVsmartAPIClass.query?): String {
        return "?" + queries.map { "${it?.key}=${it?.value}" }.joinToString("&")
    }

    class query(val key: String, val value: Any)

    fun getURIPointID(id: Int, sapaonly: Int, lang: String): URL {
        return URL(
            "${defaultHost.fullURL}/api/point/get${queriesToString(
                query("id", id),
                query("ver", api_version),
                query("lang", lang),
                query("switch_sapaonly", sapaonly)
            )}"
        )
    }

    /**
     * Latitude comes from point.y and longitude from point.x; switch_sapaonly is always sent as 0
     * here, while getURIPointID takes it as an argument.
     */
    fun getURIPointNear(point: point, radius: Double, count: Int): URL {
        return URL(
            "${defaultHost.fullURL}/api/point/near${queriesToString(
                query("ver", api_version),
                query("lat", point.y.toString()),
                query("lon", point.x.toString()),
                query("r", radius.toString()),
                query("getcount", count.toString()),
                query("switch_sapaonly", "0")
            )}"
        )
    }

    fun getURIPointIDWithAvailability(id: Int, brand: String, debug: String): URL {
        return URL(
            "${defaultHost.fullURL}/api/manku/get${queriesToString(
                query("id", id.toString()),
                query("ver", api_version)
            )}"
        )
    }

    /**
     * The date is URL-encoded as UTF-8 so that reserved characters in it cannot break the query
     * string.
     */
    fun getURIPointAll(date: String, getCount: Int): URL {
        return URL(
            "${defaultHost.fullURL}/api/point/allsplit${queriesToString(
                query("date", URLEncoder.encode(date, "UTF-8")),
                query("ver", api_version),
                query("getcount", getCount)
            )}"
        )
    }

    /**
     * Each point is written as "y,x", latitude before longitude, matching getURIPointNear.
     */
    fun getURIDirectionPolyline(origin: point, destination: point): URL {
        return URL(
            "${defaultHost.fullURL}/api/Direction/polyline${queriesToString(
                query("origin", "${origin.y.toString()},${origin.x.toString()}"),
                query("destination", "${destination.y.toString()},${destination.x.toString()}")
            )}"
        )
    }

    fun getURILangResource(brand: String, language: String): URL {
        // URI は小文字で呼び出す
        return URL(
            "${defaultHost.fullURL}${"/api/Resource/Langs"
                .lowercase()}${queriesToString(query("brand", brand), query("lang", language))}"
        )
    }

    /**
     * Substitutes the build number into the path placeholder, e.g. 31 gives
     * /static/html/help/31/Android_EVSmart.html; a null build number uses the fixed fallback
     * instead.
     */
    fun getURIHelpString(buildNumber: Int?): URL {
        return URL(
            "${defaultHost.fullURL}${"/static/html/help/EVSMART_BUILD_NUMBER/Android_EVSmart.html".replace(
                "EVSMART_BUILD_NUMBER",
                buildNumber?.toString() ?: "2407"
            )}"
        )
    }

    fun getURIWebApp(lang: String): URL {
        // URI は小文字で呼び出す
        return URL(
            "${defaultHost.fullURL}${"/app/embed".lowercase()}${queriesToString(query("mode", "app"), query("ver", api_version), query("lang", lang))}"
        )
    }

    /**
     * Only the spot ID is sent; no ver parameter is added, as with the polyline and language
     * requests.
     */
    fun getURISuruZo(id: Int): URL {
        return URL(
            "${defaultHost.fullURL}/api/ncs/getSpotStatus${queriesToString(query("id", id.toString()))}"
        )
    }

    /**
     * Any exception from parsing is logged and turned into Uri.EMPTY, so callers always receive a
     * non-null Uri.
     */
    fun getURIPrivacyPolicy(): Uri {
        try {
            return Uri.parse("http://www.policy-site.example/policy/")
        }
        catch (e: java.lang.Exception) {
            utilities.msg("invalid uri", "http://www.policy-site.example/policy/")
            return Uri.EMPTY
        }
    }
    /**
     * Same fallback as getURIPrivacyPolicy, but the address follows defaultHost.
     */
    fun getURIStatusSummary(): Uri {
        try {
            return Uri.parse("${defaultHost.fullURL}/status/summary")
        }
        catch (e: java.lang.Exception) {
            utilities.msg("invalid uri", "${defaultHost.fullURL}/status/summary")
            return Uri.EMPTY
        }
    }

    /**
     * Returns null when webPath gives no path or parsing throws; otherwise the host, a slash and
     * the path, e.g. host/spot/tokyo/l5/v77/. The "404.html" result from webPath still produces a
     * Uri.
     */
    fun getURIWebPath(json: JSONObject?): Uri? {

        webPath(json)?.run {
            return try {
                Uri.parse("${defaultHost.fullURL}/${this}")
            } catch (e: Exception) {
                utilities.msg("invalid uri", "${defaultHost.fullURL}${this}")
                null
            }
        }
        return null
    }

    fun getWebURIPrefSection(prefAreaID: Int): String {
        // An unknown code or an empty name falls back to "{}", so webPath still returns a path,
        // such as spot/{}/ for code 1.
        return prefCodeToPathNameMap[prefAreaID]?.takeIf { it.isNotEmpty() } ?: "{}"
    }

    fun webPath(prefAreaID: Int): String {
        val sec = getWebURIPrefSection(prefAreaID)
        return "spot/${sec}/"
    }

    fun webPath(prefAreaID: Int, cityAreaID: Int): String {
        return "${webPath(prefAreaID)}l${cityAreaID}/"
    }

    fun webPath(prefAreaID: Int, cityAreaID: Int, wardAreaID: Int): String {
        // A ward ID of 0 means no ward segment, so the path stops at the city.
        if (wardAreaID == 0) return webPath(prefAreaID, cityAreaID)

        return "${webPath(prefAreaID, cityAreaID)}q${wardAreaID}/"
    }

    /**
     * Null input or a missing Area object is logged and yields null, while any of the four IDs
     * being absent or not an Int yields "404.html". Example: PrefAreaID 130001, CityAreaID 5,
     * WardAreaID 0 and ID 77 give spot/tokyo/l5/v77/; WardAreaID 3 gives spot/tokyo/l5/q3/v77/.
     */
    fun webPath(jsonData: JSONObject?): String? {
        val json = jsonData ?: run { utilities.msg("error", "point invalid"); return null }

        val area = json.opt("Area") as? JSONObject ?: run { utilities.msg("error", "no area key"); return null }

        val prefAreaID = area.opt("PrefAreaID") as? Int
        val cityAreaID = area.opt("CityAreaID") as? Int
        val wardAreaID = area.opt("WardAreaID") as? Int
        val spotID = json.opt("ID") as? Int

        if (prefAreaID == null || cityAreaID == null || wardAreaID == null || spotID == null)
            return "404.html"
        return "${webPath(prefAreaID, cityAreaID, wardAreaID)}v${spotID}/"
    }

    fun getScreenNameForGA(jsonData: JSONObject?): String {

        // A null object gives an empty name rather than the null_spot fallback used below.
        jsonData ?: return ""
        // getInt throws if SpotType is missing or cannot be read as an int, and this happens
        // before the path is checked.
        val spotType = jsonData.getInt("SpotType")
        val path = webPath(jsonData)?.replace("spot/", "")

        // Drops the spot/ prefix and appends x plus the spot type, e.g. spot/tokyo/l5/v77/ with
        // type 2 becomes detail/tokyo/l5/v77/x2/; a null path gives detail/null_spot.
        return path?.run {
            "detail/${this}x${spotType}/"
        } ?: "detail/null_spot"
    }
}
