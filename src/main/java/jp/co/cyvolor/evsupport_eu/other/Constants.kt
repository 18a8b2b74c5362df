/*
 * Gathers the app's fixed settings into an enum of named states and one nested singleton object,
 * constants. Its sub-objects group values by area: feature switches, API settings, storage-key
 * strings, map and layout numbers, marker values, view identifiers and web-app enums. Most entries
 * are const val, which the compiler inlines into callers. The arrays, the map and the enum-typed
 * values are plain properties instead. The point-info size limits are var, so they are mutable
 * state shared across the process. Several switches are derived from isDebugOn, so flipping that
 * one flag changes them too.
 */
package jp.co.cyvolor.evsupport_eu.other

import android.graphics.Color
import jp.co.cyvolor.evsupport_eu.fragmentsRetained.pointController.treeControllerClasses.SpotDensityMode

/**
 * A plain enum with no properties, so ordinals follow declaration order. Inserting an entry
 * mid-list renumbers every later entry, which matters wherever an ordinal is stored or compared.
 */
enum class LocalDatabase{
    loggedOut,
    loggingIn,
    loggedOutToLogin,
    loggedInToMain,
    loggedIn,
    /**
     * The backticks let init serve as an entry name, since init is otherwise read as the keyword
     * that opens an initializer block.
     */
    `init`,
    forgotPassword,
    welcome,
    terms,
    policy,
    resetPasswordComplete,
    balance,
    loggingOut,
    guide,
    displayRepairNotePDF,
    guideLoggedOut,
    switchingApp,
    deleteCookies,
    guideUS
}

object constants {
    object mode {
        // Debugging & testing etc.
        const val isDebugOn: Boolean =                      true

        const val isFabricActive: Boolean =                 false  // Crashlytics

        // Launch settings
        const val isUserDefaultsInitialized: Boolean =       true && !isDebugOn

        // Map process configuration
        const val isTrackingEnabled: Boolean =              false && !isDebugOn  // Analytics

        // Data handling
        const val isRecentPointUpdateRequired: Boolean =    true
        /**
         * With isDebugOn true, !isDebugOn is false, so every switch written as X && !isDebugOn is
         * false for now. isUserDefaultsInitialized, written as true && !isDebugOn, turns true once
         * isDebugOn is false. This one and isTrackingEnabled start with false, so they stay false
         * either way.
         */
        const val isDefaultUserLocation: Boolean =          false && !isDebugOn
        const val isGenerateBundledDataMode: Boolean =      false
        // Option to generate a bundle containing complete updated data for distribution

        // Regional & operational options
        const val isCheckLoginStatusAtLaunch: Boolean =     true

        // Applications
        object app {
            // Application & locale codes
            const val debug: Int =                          1

            /**
             * Application codes are plain Ints, 1 and 2, so they must stay distinct for
             * comparisons by value to tell them apart.
             */
            const val tepcoVPP: Int =               2
        }

        // Map associated modes
        object map {
            /**
             * Map choices are Int codes 0 and 1 rather than an enum, so the type system does not
             * stop some other Int being passed where one of them is expected.
             */
            const val apple: Int =                          0
            const val google: Int =                         1
        }

        // Map action options
        enum class mapAction {
            location,
            route
        }

        // Map route search source options
        enum class mapRouteSource(val key: String) {
            /**
             * Each key string is separate from its entry name, so renaming an entry leaves the key
             * text unchanged.
             */
            map("routeSourceMap"),
            web("routeSourceWeb"),
            unassigned("routeSourceUnassigned")
        }

        // Search window descriptors
        enum class search {
            unassigned,
            source,
            destination
        }
    }

    object API {
        object google {
            object maps {
                const val directionsKey: String =               "YOUR_DIRECTIONS_API_KEY"
                const val mapViewKey =                          "YOUR_MAP_VIEW_API_KEY"
            }

            object directions {
                const val allowFerries: Boolean =                       false
            }

            object analytics {
               const val productionKey: String =                        "PROD-KEY"
               const val QAKey: String =                                "QA-KEY"
            }
        }
    }

    object path {
        const val allPoints: String =                   "allpoints"
        const val langs: String =                       "langs"
    }

    object data {
        const val spotUpdateFrequency: Int =                            1800
    }

    object versions {
        const val buildNumber =                             6617
        const val internalVersionNumber: String =     "20191206A"
        const val defaultAgreedVersion: String =      "20180305A"
        const val defaultCountryCode: String =              "ja"
        const val countryCodeAPI: String =                      ""
    }

    object geometry {
        const val toolbarItemSpacing: Int =             18
        const val viewPadding: Double =                 10.0
        const val viewPaddingLarge: Double =            32.0
        const val viewPaddingMapElements: Double =      56.0
        const val textPadding: Double =                 10.0

        /**
         * Read as fractions of the map view: for a 1000 by 800 view they give 400 by 240.
         */
        const val pointTableWidthAsFractionOfMapView: Double =          0.4
        const val pointTableHeightAsFractionOfMapView: Double =         0.3

        object table {
            const val fontSize: Double =                16.0
            const val rowHeight: Double =               44.0
            const val smallRowHeight: Double =          32.0
            const val headerFooterSpacing: Double =             32.0
        }

        object zOrder {
            /**
             * The levels are strictly increasing, 0 then 99999 then 99999999, with wide gaps
             * between them.
             */
            const val back: Double =                        0.0
            const val middle: Double =                      99999.0
            const val front: Double =                       99999999.0
        }
    }

    object mapView {
        const val zoomIncrement: Double =                                       2.0
        const val zoomLevelForPointFocus: Double =                              13.0

        /**
         * Written in E notation, 1E-1 is 0.1 and 2E-1 on the next line is 0.2.
         */
        const val scaleFactorForRegionPointsRequest: Double =                   1E-1
        const val nonSelectedAlpha: Double =                                    2E-1

        /**
         * This duration is an Int while the animation times below are Long, so passing it where a
         * Long parameter is expected needs toLong().
         */
        const val cameraAnimationDuration: Int =                                500

        // Animations
        object animations {
            const val fadeAnimationTime: Long =                             150L
            /**
             * 0.05 is the reciprocal of 20.
             */
            const val inverseFramesPerSecond: Double =                      5E-2

            const val useFadeAnimations: Boolean =                          false // DISABLED
        }

        // Cluster annotations

        object clusters {
            /**
             * An Array cannot be const, so this is an ordinary val. The reference is fixed, but
             * its elements can still be overwritten at runtime. The thresholds rise 2, 10, 100,
             * 1000, 10000.
             */
            val pointCountCategories: Array<Int> = arrayOf(2, 10, 100, 1000, 10000)
            const val imageBaseLabel: String =                                  "black_circle_"
            const val imageSizeFactor: Double =                                 0.225
            const val alphaFactor: Double =                                     0.825
        }

        object points {
            /**
             * 5E0 is 5.0.
             */
            const val mapPointDensityFactor: Double =                           5E0

            /**
             * Enum values cannot be const, so this is a plain val, set when the points object is
             * first accessed.
             */
            val defaultSpotDensity: SpotDensityMode =                           SpotDensityMode.high

            // Sizing function
            object sizingFunction {
                const val alpha: Double =                           -3.0
                const val beta: Double =                            1.0
                const val gamma: Double =                           1.0
            }
        }

        // Routes
        object route {
            const val lineWidth: Double =                                       10.0
            /**
             * Color.RED is an Android compile-time Int constant, which is what lets this be const
             * val. It holds a packed ARGB color int, not a resource id.
             */
            const val color: Int =                                       Color.RED

            /**
             * 1E-2 is 0.01.
             */
            const val distanceThresholdForProximityTest: Double =               1E-2
        }
    }

    object infoSubViews {
        const val animationDuration: Long =                 500L

        const val messageDuration: Long =                   2000L

        /**
         * Neither property has an explicit type, so both are Double only because of the 1.0 and
         * 10.0 literals. Writing an integer literal instead would make the type Int.
         */
        const val springVelocity =                          1.0
        const val springDamping =                           10.0

        // Point info popover
        object pointInfo {
            object dimensions {
                object vertical {
                    object width {
                        /**
                         * These limits are var inside singleton objects, so any assignment changes
                         * them for every later reader in the process. Each dimension pairs a
                         * fraction with an absolute cap.
                         */
                        var maxFraction: Double =           1.0
                        var maxAbsolute: Int =              1400
                    }

                    object height {
                        /**
                         * Vertical height pairs 0.65 with 800, while horizontal height pairs 1.0
                         * with 1200.
                         */
                        var maxFraction: Double =            0.65
                        var maxAbsolute: Int =               800
                    }
                }

                object horizontal {
                    object width {
                        var maxFraction: Double =           0.55
                        var maxAbsolute: Int =              1400
                    }

                    object height {
                        var maxFraction: Double =            1.0
                        var maxAbsolute: Int =              1200
                    }
                }
            }
        }
    }

    object image {
        const val favourites: String =                      "imageToolbarFavourites"

        const val filterOn: String =                        "imageToolbarFilterOn"
        const val filterOff: String =                       "imageToolbarFilterOff"

        const val info: String =                            "imageToolbarInfo"

        object route {
            const val start: String =                           "pin_start"
            const val end: String =                             "pin_end"
        }
    }

    object location {
        object default {
            const val lat: Double =                        48.3042789
            const val lon: Double =                        14.2831833
        }
    }

    object notification {
        object key {
            const val point: String =                       "pointID"
            const val identifier: String =                  "identifier"
        }
    }

    object defaults {
        /**
         * Storage key strings. Most share the evsmart_ prefix, but autoDisplayRoute,
         * isTrafficVisible, isDebugMode, selectedMap and routeLocations do not.
         */
        const val appOptions: String =                      "evsmart_appOptions"

        const val filter: String =                          "evsmart_filter"
        object search {
            const val history: String =     "evsmart_searchHistory"
        }
        /**
         * The keys for date and lastAccessDate differ only in the case of one letter. String keys
         * compare case-sensitively, so they name two separate entries.
         */
        const val date: String =                            "evsmart_lastAccessdate"
        const val lastAccessDate: String =                  "evsmart_lastAccessDate"
        const val alerts: String =                          "evsmart_alert"
        const val userRecord: String =                      "evsmart_userRecord"
        const val agreedVersion: String =                   "evsmart_agreed_key"

        object language {
            const val keys: String =        "evsmart_languageKeys"
            const val dictionary: String =  "evsmart_languageDictionary"
        }

        object inputPoints {
            const val toBeAdded: String =   "evsmart_pointsToBeAdded"
            const val toBeRemoved: String = "evsmart_pointsToBeRemoved"
        }

        // Options
        object mapOptions {
            const val autoDisplayRoute: String =  "autoDisplayRoute"
        }

        const val isTrafficVisible: String =                "isTrafficVisible"
        const val isDebugMode: String =                     "isDebugMode"

        // Map info
        const val selectedMap: String =                     "selectedMap"

        const val routeLocations: String =                  "routeLocations"
    }

    /**
     * Each marker is an ordinary constant, so matching one means an exact == comparison. For
     * nullDouble that needs the identical Double value, not a nearby one.
     */
    object nullValues {
        const val nullString: String =                      "--"
        const val nullIndex: Int =                          -1
        const val nullDouble: Double =                      9007199254740992.0
        /**
         * Int.MIN_VALUE / 2 is -1073741824.
         */
        const val nullInteger: Int =                        Int.MIN_VALUE / 2
        const val nonCoordinateValue: Double =              -180.0
        const val newLine: String =                         "\n"
        const val arbitraryDelimiter: String =              "?"
        /**
         * 1E-8 is 0.00000001.
         */
        const val eta: Double =                             1E-8
        /**
         * This is the same {} text that modelStruct.getForJavascript returns when asStr is null,
         * though that method writes the literal rather than using this constant.
         */
        const val nilModel: String =                        "{}"
    }

    object urls {
        const val navicon: String =                         "https://itunes.apple.com/jp/app/navicon-odekakesapoto/id368186022"
    }

    object tree {
        /**
         * The radius 1E-5 on the next line is 0.00001 degrees.
         */
        const val minimumCountForClusterPoint: Int =                5
        const val minimumRadiusInDegrees: Double =                  1E-5
    }

    object identifiers {
        const val attachedWebView: String =        "attachedWebView"

        object fragments {
            /**
             * Tags are matched as exact text, and their casing varies, as in toolbar, Map and
             * WebView. The string value must be used as written, not the property name.
             */
            const val toolbar: String =                         "toolbar"
            const val map: String =                             "Map"
            const val web: String =                             "WebView"
            const val routeSearch: String =                     "RouteSearch"
            const val routeSearchWeb: String =                  "RouteSearchWeb"
            const val routeSearchToWebView: String =            "routeSearchToWebView"
            const val search: String =                          "Search"
            const val info: String =                            "Info"
            const val pointInfo: String =                       "pointInfo"
            const val pointDetails: String =                    "PointDetails"
            const val changeMap: String =                       "changeMap"
            const val keiro: String =                           "keiro"
            const val agreement: String =                       "Agreement"
            const val favorites: String =                       "Favorites"
            const val filter: String =                          "Filter"
            const val help: String =                            "Help"
            const val overflow: String =                        "overflow"
            const val permissionDeniedDialog: String =  "permissionDeniedDialog"
            const val permissionRationaleDialog: String =  "permissionRationaleDialog"

            const val webController: String =                   "webController"
            const val message: String =                         "message"
            const val usageFee: String =                        "usageFee"

            const val spotSelectList: String =                  "spotSelectList"
            /**
             * Some values differ from their property names: pointsController holds
             * pointController, and webViewToSearch holds webViewToSearchSegue. Code that reads a
             * tag back sees the value.
             */
            const val pointsController: String =                "pointController"
            const val webViewToImagePicker: String =            "webViewToImagePicker"
            const val webViewToSearch: String =                 "webViewToSearchSegue"
        }

        object views {
            const val toolbarShadow: String =                   "toolbarShadow"
        }

        object action {
            const val feedback: String =                        "Feedback"
            const val register: String =                        "Register"
            const val locator: String =                         "Locator"
            const val language: String =                        "Language"

            const val debugOff: String =                        "DebugOff"
        }

        // Properties
        object properties {
            // Point info
            const val details: String =                         "details"
            const val name: String =                            "name"
            const val distance: String =                        "distance"
            const val duration: String =                        "duration"
            const val openingHours: String =                    "openingHours"

            const val paymentOptions: String =                  "paymentOptions"
            const val pricingNotes: String =                    "pricingNotes"

            const val availabilityIcon: String =                "availabilityIcon"
            const val plugCounts: String =                      "plugCounts"
            const val plugOutputs: String =                     "plugOutputs"
        }

        object alarm {
            const val chargeCompleteTimeMessage: String = "ChargeCompleteTimeMessage"
            const val chargeCompleteScheduleMessage: String = "ChargeCompleteSceduleMessage"
        }

        // Saved instance keys
        object savedInstanceKeys {
            const val isFirstActivityInstance: String =         "isFirstActivityInstance"

            const val debugMode: String =                       "debugMode"
            const val language: String =                        "language"
            const val languageDictionary: String =              "languageDictionary"

            const val currentCameraRegion: String =             "currentCameraRegion"
        }
    }

    // Web app
    object webApp {
        /**
         * timeoutDuration and maxImageDimension are inferred as Double from their .0 literals.
         */
        const val timeoutDuration =                 30.0

        const val maxImageDimension =               640.0

        // Controller of web app display
        enum class controller(val key: String) {
            /**
             * Several keys differ from entry names, such as favorites to favorite, gourmetCafe to
             * gourmet_cafe and unassigned to none. Turning a key back into an entry must search
             * the key values, because valueOf matches entry names only.
             */
            unassigned("none"),
            pointDetails("details"),
            agreement("agreement"),
            post("post"),
            alarm("alarm"),
            activity("activity"),
            favorites("favorite"),
            mmclogin("mmclogin"),
            gourmet("gourmet"),
            gourmetCafe("gourmet_cafe"),
            routeSearch("route_search"),
            keiro("keiro"),
            help("help")
        }

        // View tags
        enum class view(val key: Int) {
            /**
             * Each key currently equals the entry's ordinal, 0 to 3. Because key is stored
             * separately, reordering entries would shift the ordinals but leave the keys
             * unchanged.
             */
            unassigned(0),
            general(1),
            route(2),
            temporary(3)
        }

        // Pool
        val pool: Array<view> = arrayOf(
            view.general,
            view.route,
            view.temporary
        )
    }

    // Public holidays as Strings in "YYYY-MM-DD" format
    val publicHolidaysByRegionCode: Map<String, Array<String>> = mapOf(
        "JP" to arrayOf(

            // 2018
            "2018-01-01", "2018-01-02", "2018-01-03", "2018-01-08",
            "2018-02-11",
            "2018-03-21",
            "2018-04-29",
            "2018-05-03", "2018-05-04", "2018-05-05",
            "2018-07-16",
            "2018-08-11",
            "2018-09-17",
            "2018-09-23",
            "2018-10-08",
            "2018-11-03", "2018-11-23",
            "2018-12-23", "2018-12-31"
        )
    )
}
