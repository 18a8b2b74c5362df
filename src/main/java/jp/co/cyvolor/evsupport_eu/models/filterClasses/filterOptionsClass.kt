/*
 * Builds the app's charging-point filter: seven option groups, each bundling a list of options
 * with a test that compares a keyValues entry against an option and a test that matches an option
 * against a point's JSON via utilities.getValuesFromJSONPath. The groups come from property
 * getters and are gathered once in init into allOptionGroups. The order of that list fixes the
 * flat option positions used by allOptions, numberOfOptions and startingIndexOfGroup. A shared
 * instance in the companion is what groupFor and the car helper read. The car helper turns a
 * stored car value into entries keyed like the connectorID group.
 */
package jp.co.cyvolor.evsupport_eu.models.filterClasses

import jp.evvitor.evsmart.model.EVPlugType
import jp.co.cyvolor.evsupport_eu.models.EVCar
import jp.co.cyvolor.evsupport_eu.models.filterClasses.optionGroupType.settingsType
import jp.co.cyvolor.evsupport_eu.models.otherClasses.EVPlugTypeID
import jp.co.cyvolor.evsupport_eu.other.utilities

/**
 * In the groups below, the dealer test takes the first string at eurommcpinsetter/mmc and needs it
 * to equal the option's string; an empty result fails. The opening test needs the first Boolean at
 * IsAvailable24hEveryday to equal the option's Boolean. The fastCharger test passes when any
 * Plugs/Type string is in the option's list, here Chademo or TeslaSC; a null list gives an empty
 * intersection and false.
 */
class filterOptionsClass {

    val master = "filter_key_master"

    /**
     * Holds the car filter key and the step that expands a chosen car into connector-ID filter
     * entries.
     */
    class car {
        companion object{
            val key = "filter_key_car"

            // turn car into list of connector types
            fun addPlugs(options: List<keyValues>): List<keyValues> {
                // Only the first entry carrying the car key is used, and its value must be an Int.
                // The decimal digits of that Int are split as text rather than by arithmetic.
                options.firstOrNull { it.key == car.key }?.let {
                    (it.value as? Int)?.toString()?.let { intString ->
                        if (intString.length < 2) {utilities.msg("Error: car value wrong format", intString); return emptyList()}
                        // The first two digits become the Int passed first and the rest stays a
                        // string, e.g. 1234 gives 12 and "34"; a one-digit value such as 5 is
                        // stopped by the length check above.
                        var substring = intString.substring(0,2)
                        val large = substring.toInt()
                        // Leading zeros survive here because this part stays a string, e.g. 12034
                        // gives 12 and "034".
                        substring = intString.substring(2)
                        val connectorTypes = EVCar.getConnectorTypeIdListFromCar(large, substring)
                        // A null result is logged and yields an empty list, the same result as the
                        // other failure paths.
                        if (connectorTypes != null)
                            return connectorTypes.filterNotNull().map {
                                // Null IDs are dropped and each remaining one is turned into an
                                // Int with toInt, keyed with the connectorID group's key. That
                                // group's comparator needs both values to be non-null Ints and
                                // equal, and ignores keys. Its point test maps each
                                // Plugs/connectorType_id string to the EVPlugTypeID with that
                                // code, drops unknown codes, and checks that the option's ID is
                                // among them.
                                keyValues(instance.connectorID.key, it.toInt())
                            }
                        else{
                            utilities.msg("Error: could not find matching car for:", intString)
                            /// nothing in this dataset
                            return emptyList()
                        }
                    }
                }
                // Reached only when no entry has the car key or its value is not an Int, since
                // every path inside the let returns.
                utilities.msg("Failed to get plugs for car")
                return emptyList()
            }
        }
    }

    /**
     * Group sizes in the order set by init are 1, 1, 1, 6, 12, 48 and 5, so there are 74 options.
     * An option's flat position is its group's offset plus its index in that group.
     */
    var allOptionGroups : List<optionGroupType> = listOf()

    /**
     * Recounted on every read, so it follows any reassignment of allOptionGroups.
     */
    val numberOfOptions : Int
        get() { var options = 0; for (group in allOptionGroups){options += group.options.count()}; return options }

    /**
     * The getter rebuilds the flat list on every read in group order, so position i here matches
     * the offsets from startingIndexOfGroup.
     */
    var allOptions : List<optionType> = listOf()
        get() { var options:List<optionType> = listOf(); for (group in allOptionGroups){ for(option in group.options) { options += option}}; return options}

    /**
     * Each group property is a getter that builds a new optionGroupType whenever it is read. The
     * groups stored here are those made during construction, and a later read such as
     * instance.connectorID returns a separate object built from the same arguments. In the
     * comparators, dealer and connector also require equal keys, plug always returns false, and
     * the rest compare non-null Boolean or Int values. Every group's last lambda returns its input
     * unchanged.
     */
    init {
        // The power test keeps only Int values at Plugs/KiloWatts. An option value of exactly 0.0
        // needs a plug listed at 0; any other value is a minimum, e.g. 20.0 passes plugs [11, 22]
        // because 22 >= 20. The 0.000000001 option therefore passes any plug value of 1 or more. A
        // non-Double value falls back to a minimum of 0.0.
        allOptionGroups = listOf (
            opening,
            fastCharger,
            dealer,
            plug,
            connector,
            connectorID,
            power
        )
    }

    ///  get point in options... first try reverse search for group, then count options within group
    fun startingIndexOfGroup(key : String ) : Int? {
        // If two groups share a key, indexOfLast picks the later one; an unknown key gives null.
        val index = allOptionGroups.indexOfLast { it.key == key }
        // The return inside let exits the function with the option count of all earlier groups.
        // For example, the first group starts at 0 and the connectorID group starts at 1+1+1+6+12
        // = 21.
        return if (-1 == index) null else allOptionGroups.let{ var position = 0; for (g in 0 until index) {position += it[g].options.count()}; return position }
    }

    fun groupFor(key : String ) : optionGroupType? {
        // Searches the shared instance's groups rather than this object's, returning the first
        // group that holds an option with the key. Several options share a key, e.g. all five
        // power options use filter_key_power, so the key identifies a group, not an option.
        for (group in instance.allOptionGroups) {
            val i = group.options.indexOfFirst { it.key == key }
            if (-1 != i) {return group}
        }
        return null
    }

    // *****************************************************************************************************
    val dealer : optionGroupType
        get() = optionGroupType(
            "Dealership",
            settingsType.BOOL,
            false,
            { b1, b2 -> (b1.value as? Boolean).let { value -> (b2.valueInFilter as? Boolean).let {  call -> value != null && call != null && b1.key == b2.key && value == call } } },
            { point, call ->
                utilities.getValuesFromJSONPath(listOf("eurommcpinsetter", "mmc"), point).filterIsInstance<String>().let {points ->
                    (call.valueInPoint as? String).let { call -> points.isNotEmpty() && points[0] == call }
                }
            },
            listOf(optionType("filter_key_only_mitsubishi_chargeable", true, "mmc")),
            { it }
        )
    // *****************************************************************************************************
    val plug : optionGroupType
        get() = optionGroupType(
            "Plug Type",
            settingsType.INT,
            false,
            { _, _ -> false },
            { point, call -> try {
                // The plug group's comparator is always false, so only this test matters. It
                // passes when the option's string is among the point's Plugs/Type strings; a
                // non-string option value becomes null and is never found.
                utilities.getValuesFromJSONPath(listOf("Plugs", "Type"), point).filterIsInstance<String>().let { (call.valueInPoint as? String in it) } }
                catch(e: Exception) {
                // Any exception from the lookup is logged and counts as no match instead of
                // reaching the caller.
                utilities.msg("Error: unable to mapFragment point plugs to EVPlugTypeID"); false
            } },
            listOf(
                    optionType("Tesla Supercharger", EVPlugType.TeslaSC, "TeslaSC"),
                    optionType("CHAdeMO", EVPlugType.Chademo, "Chademo"),
                    optionType("J1772", EVPlugType.J1772, "J1772"),
                    optionType("Tesla Wall Connector", EVPlugType.TeslaWC, "TeslaWC"),
                    optionType("AC200V-JP", EVPlugType.AC200V_JP, "AC200V_JP"),
                    optionType("AC100V-JP", EVPlugType.AC100V_JP,"AC100V_JP")
            ),
            { it }
        )
    // *****************************************************************************************************
    val opening : optionGroupType
        get() = optionGroupType(
            "Available times",
            settingsType.BOOL,
            true,
            { b1, b2 -> (b1.value as? Boolean).let { value -> (b2.valueInFilter as? Boolean).let {  call -> value != null && call != null && value == call } } },
            { point, call -> utilities.getValuesFromJSONPath( listOf("IsAvailable24hEveryday"), point).filterIsInstance<Boolean>().let { points -> (call.valueInPoint as? Boolean).let { call -> call != null && points.isNotEmpty() && points[0] == call } } },
            listOf(optionType("filter_key_only_24h_spot", true, true)),
            {it}
        )
    // *****************************************************************************************************
    val power : optionGroupType
        get() = optionGroupType(
            "filter_key_power",
            settingsType.INT,
            false,
            { b1, b2 -> (b1.value as? Int).let { value -> (b2.valueInFilter as? Int).let {  call -> value != null && call != null && value == call } } },
            { point, call -> utilities.getValuesFromJSONPath( listOf("Plugs", "KiloWatts"), point).filterIsInstance<Int>().let { points -> if ((call.valueInPoint as? Double) == 0.0) {points.contains(0)} else { points.any {it >= ((call.valueInPoint as? Double) ?: 0.0)} } } },
            listOf(
                    optionType("filter_key_power",-1, 0.0),
                    optionType("filter_key_power",0, 0.000000001),
                    optionType("filter_key_power",1, 20.0),
                    optionType("filter_key_power",2, 40.0),
                    optionType("filter_key_power",3, 44.0)
            ),
            {it}
        )
    // *****************************************************************************************************
    val fastCharger : optionGroupType
        get() = optionGroupType(
            "filter_key_only_quick_charger",
            settingsType.BOOL,
            true,
            { b1, b2 -> (b1.value as? Boolean).let { value -> (b2.valueInFilter as? Boolean).let {  call -> value != null && call != null && value == call } } },
            { point, call -> try {utilities.getValuesFromJSONPath(listOf("Plugs", "Type"), point).filterIsInstance<String>().let{ points -> (call.valueInPoint as? List<String>).let { call -> points.intersect(call ?: listOf()).isNotEmpty() } } }
                catch(e:  java.lang.Exception) {utilities.msg("Error: unable to cast to EVPlugTypeID"); false}},
            listOf(
                optionType("filter_key_only_quick_charger", true, listOf("Chademo", "TeslaSC"))
            ),
            {it}
        )
    // *****************************************************************************************************
    val connector : optionGroupType
        get() = optionGroupType(
            "section_plug_select",
            settingsType.BOOL,
            false,
            { b1, b2 -> (b1.value as? Boolean).let { value -> (b2.valueInFilter as? Boolean).let {  call -> value != null && call != null && b1.key == b2.key && value == call } } },
            { point, call -> (call.valueInPoint as? List<EVPlugTypeID>)?.let { call -> utilities.getValuesFromJSONPath(listOf("Plugs", "connectorType_id"), point).filterIsInstance<String>().mapNotNull { id -> EVPlugTypeID.values().firstOrNull { it.code == id }}.let {it.intersect(call).isNotEmpty()} } ?: false },
            listOf(
                    optionType("filter_plug_combo", true, listOf(EVPlugTypeID.IEC_62196_2_Type2_combo_Mennekes)),
                    optionType("filter_plug_chademo", true, listOf(EVPlugTypeID.JEVS_G_105_CHAdeMO)),
                    optionType("filter_plug_type_2", true, listOf(EVPlugTypeID.IEC_62196_2_Type2_Mennekes)),
                    optionType("filter_plug_type_1", true, listOf(EVPlugTypeID.IEC_62196_2_Type1_SAE_J1772)),
                    optionType("filter_plug_tesla_sc", true, listOf(EVPlugTypeID.TeslaConnector)),
                    optionType("filter_plug_tesla_wc", true, listOf(EVPlugTypeID.TeslaConnector_highpower_wall, EVPlugTypeID.TeslaConnector_universal_mobile, EVPlugTypeID.TeslaConnector_spare_mobile)),
                    optionType("filter_plug_type_3c", true, listOf(EVPlugTypeID.IEC_62196_2_Type3_SCAME)),
                    optionType("filter_plug_type_e", true, listOf(EVPlugTypeID.TypeE_CEE_7_5)),
                    optionType("filter_plug_type_f", true, listOf(EVPlugTypeID.TypeF_CEE_7_4_Schuko, EVPlugTypeID.TypeEF_CEE_7_7)),
                    optionType("filter_plug_type_g", true, listOf(EVPlugTypeID.TypeG_BS_1363_IS_401_411_MS_58)),
                    optionType("filter_plug_type_l", true, listOf(EVPlugTypeID.TypeL_CEI_23_16_VII)),
                    optionType("filter_plug_type_j", true, listOf(EVPlugTypeID.TypeJ_SEV_1011_T13_T23))
            ),
            {it}
        )
    // *****************************************************************************************************
    val connectorID : optionGroupType
        get() = optionGroupType(
            "EVPlugTypeIDKey",
            settingsType.INT,
            false,
            { b1, b2 -> (b1.value as? Int).let { value -> (b2.valueInFilter as? Int).let {  call -> value != null && call != null && value == call } } },
            { point, call -> (call.valueInPoint as? EVPlugTypeID)?.let { call -> utilities.getValuesFromJSONPath(listOf("Plugs", "connectorType_id"), point).filterIsInstance<String>().mapNotNull { id -> EVPlugTypeID.values().firstOrNull { it.code == id }}.contains(call) } ?: false },
            listOf(
                optionType("EVPlugTypeIDKey", 0, EVPlugTypeID.Unspecified),
                optionType("EVPlugTypeIDKey", 1, EVPlugTypeID.Other),
                optionType("EVPlugTypeIDKey", 2, EVPlugTypeID.Unallowed),
                optionType("EVPlugTypeIDKey", 3, EVPlugTypeID.SmallPaddleInductive),
                optionType("EVPlugTypeIDKey", 4, EVPlugTypeID.LargePaddleInductive),
                optionType("EVPlugTypeIDKey", 5, EVPlugTypeID.TypeB_NEMA_5_15),
                optionType("EVPlugTypeIDKey", 6, EVPlugTypeID.TypeB_NEMA_5_20),
                optionType("EVPlugTypeIDKey", 7, EVPlugTypeID.TypeD_BS_546_3pin),
                optionType("EVPlugTypeIDKey", 8, EVPlugTypeID.TypeE_CEE_7_5),
                optionType("EVPlugTypeIDKey", 9, EVPlugTypeID.TypeF_CEE_7_4_Schuko),
                optionType("EVPlugTypeIDKey", 10, EVPlugTypeID.TypeEF_CEE_7_7),
                optionType("EVPlugTypeIDKey", 11, EVPlugTypeID.TypeG_BS_1363_IS_401_411_MS_58),
                optionType("EVPlugTypeIDKey", 12, EVPlugTypeID.TypeH_SI_32),
                optionType("EVPlugTypeIDKey", 13, EVPlugTypeID.TypeI_AS_NZS_3112),
                optionType("EVPlugTypeIDKey", 14, EVPlugTypeID.TypeI_CPCS_CCC),
                optionType("EVPlugTypeIDKey", 15, EVPlugTypeID.TypeI_IRAM_2073),
                optionType("EVPlugTypeIDKey", 16, EVPlugTypeID.TypeJ_T13),
                optionType("EVPlugTypeIDKey", 17, EVPlugTypeID.TypeJ_T15),
                optionType("EVPlugTypeIDKey", 18, EVPlugTypeID.TypeJ_T23),
                optionType("EVPlugTypeIDKey", 19, EVPlugTypeID.TypeJ_T25),
                optionType("EVPlugTypeIDKey", 20, EVPlugTypeID.TypeK_Section_107_2_D1),
                optionType("EVPlugTypeIDKey", 21, EVPlugTypeID.TypeK_Thailand_TIS_166_2549),
                optionType("EVPlugTypeIDKey", 22, EVPlugTypeID.TypeL_CEI_23_16_VII),
                optionType("EVPlugTypeIDKey", 23, EVPlugTypeID.TypeM_SouthAfrican_15A_250V),
                optionType("EVPlugTypeIDKey", 24, EVPlugTypeID.TypeIEC_60906_1_3pin),
                optionType("EVPlugTypeIDKey", 25, EVPlugTypeID.AVCON_Connector),
                optionType("EVPlugTypeIDKey", 26, EVPlugTypeID.TeslaConnector_highpower_wall),
                optionType("EVPlugTypeIDKey", 27, EVPlugTypeID.TeslaConnector_universal_mobile),
                optionType("EVPlugTypeIDKey", 28, EVPlugTypeID.TeslaConnector_spare_mobile),
                optionType("EVPlugTypeIDKey", 29, EVPlugTypeID.JEVS_G_105_CHAdeMO),
                optionType("EVPlugTypeIDKey", 30, EVPlugTypeID.IEC_62196_2_Type1_SAE_J1772),
                optionType("EVPlugTypeIDKey", 31, EVPlugTypeID.IEC_62196_2_Type2_Mennekes),
                optionType("EVPlugTypeIDKey", 32, EVPlugTypeID.IEC_62196_2_Type3_SCAME),
                optionType("EVPlugTypeIDKey", 33, EVPlugTypeID.IEC_62196_2_Type1_combo_SAE_J1772),
                optionType("EVPlugTypeIDKey", 34, EVPlugTypeID.IEC_62196_2_Type2_combo_Mennekes),
                optionType("EVPlugTypeIDKey", 35, EVPlugTypeID.Industrial_60309_P_N_E_AC),
                optionType("EVPlugTypeIDKey", 36, EVPlugTypeID.Industrial_60309_3P_E_N_AC),
                optionType("EVPlugTypeIDKey", 37, EVPlugTypeID.Industrial_60309_2P_E_DC),
                optionType("EVPlugTypeIDKey", 38, EVPlugTypeID.Industrial_60309_P_N_E_AC_CEEPlus),
                optionType("EVPlugTypeIDKey", 39, EVPlugTypeID.Industrial_60309_3P_N_E_AC_CEEPlus),
                optionType("EVPlugTypeIDKey", 40, EVPlugTypeID.Better_place_plug_socket),
                optionType("EVPlugTypeIDKey", 41, EVPlugTypeID.Marechal_plug_socket),
                optionType("EVPlugTypeIDKey", 42, EVPlugTypeID.TypeJ_SEV_1011_T13_T23),
                optionType("EVPlugTypeIDKey", 43, EVPlugTypeID.TeslaConnector),
                optionType("EVPlugTypeIDKey", 44, EVPlugTypeID.IEC_61851_1),
                optionType("EVPlugTypeIDKey", 45, EVPlugTypeID.IEC_62196_2_Type2_SAE_J1772),
                optionType("EVPlugTypeIDKey", 46, EVPlugTypeID.Industrial_60309_2P_E_DC_2),
                optionType("EVPlugTypeIDKey", 47, EVPlugTypeID.I_type_AS_NZ_3112_Australian_15A_240V)
            ),
            {it}
        )
    // *****************************************************************************************************


    // setup single source of truth for all searches, filter etc
    companion object {
        // The one object that groupFor and car.addPlugs read; creating it runs init, which builds
        // every group once.
        val instance = filterOptionsClass()
    }


// two types - one at high level (filter: on / off) more than one plug  (group)
//
// second type are the sub options that come with filters

}
