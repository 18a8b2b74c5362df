/*
 * Compresses a station's plug list from JSON into a short string of plug counts per connector
 * type, and expands that string back into prefixed tokens. jsonToData walks the connector options
 * of filterOptionsClass.instance.connectorID in list order. For each option it gathers the "Plugs"
 * entries whose "connectorType_id" equals that option's EVPlugTypeID code, then appends their
 * summed "Count". dataToArray splits on the same separator. The object also holds lookup tables
 * from plug IDs to display names and to fast-charge groups.
 */
package jp.co.cyvolor.evsupport_eu.models.otherClasses

import jp.co.cyvolor.evsupport_eu.models.filterClasses.filterOptionsClass
import jp.co.cyvolor.evsupport_eu.other.utilities
import org.json.JSONObject

object plugCompressionClass {
    /**
     * Joins the per-type counts in jsonToData and splits them again in dataToArray; the private
     * backing value keeps it read-only from outside.
     */
    private val _separator = "-"
    val separator:String get() = _separator
    /**
     * dataToArray puts this in front of every decoded piece, so "3" becomes "x3".
     */
    private val _prefix = "x"
    val prefix:String get() = _prefix


    // category chademo
    // category tesla
    val mapToFastPlug = mapOf("Chademo" to listOf(EVPlugTypeID.JEVS_G_105_CHAdeMO, EVPlugTypeID.IEC_62196_2_Type2_combo_Mennekes),
        "TeslaSC" to listOf(EVPlugTypeID.TeslaConnector)
    )

    // mapToName
    val mapToName:Map<EVPlugTypeID,String> = mapOf(
        EVPlugTypeID.Unspecified to "Unknown",
        EVPlugTypeID.Other to "Unknown",
        EVPlugTypeID.Unallowed to "Unknown",

        // A
        EVPlugTypeID.SmallPaddleInductive to "Small Paddle",
        EVPlugTypeID.LargePaddleInductive to "Large Paddle",

        // B
        EVPlugTypeID.TypeB_NEMA_5_15 to "Type B",
        EVPlugTypeID.TypeB_NEMA_5_20 to "Type B",

        // D
        EVPlugTypeID.TypeD_BS_546_3pin to "Type D",

        // E
        EVPlugTypeID.TypeE_CEE_7_5 to "Type E",
        // F
        EVPlugTypeID.TypeF_CEE_7_4_Schuko to "Type F",
        // E/F
        EVPlugTypeID.TypeEF_CEE_7_7 to "Type E/F",
        // G
        EVPlugTypeID.TypeG_BS_1363_IS_401_411_MS_58 to "Type G",
        // H
        EVPlugTypeID.TypeH_SI_32 to "Type H",
        // I
        EVPlugTypeID.TypeI_AS_NZS_3112 to "Type I",
        EVPlugTypeID.TypeI_CPCS_CCC to "Type I",
        EVPlugTypeID.TypeI_IRAM_2073 to "Type I",

        // J
        EVPlugTypeID.TypeJ_T13 to "Type J",
        EVPlugTypeID.TypeJ_T15 to "Type J",
        EVPlugTypeID.TypeJ_T23 to "Type J",
        EVPlugTypeID.TypeJ_T25 to "Type J",


        // K
        EVPlugTypeID.TypeK_Section_107_2_D1 to "Type K",
        EVPlugTypeID.TypeK_Thailand_TIS_166_2549 to "Type K",

        // L
        EVPlugTypeID.TypeL_CEI_23_16_VII to "Type L",

        // M
        EVPlugTypeID.TypeM_SouthAfrican_15A_250V to "Type M",

        // p
        EVPlugTypeID.TypeIEC_60906_1_3pin to "Type IEC",

        // R
        EVPlugTypeID.AVCON_Connector to "AVCON",
        // S
        EVPlugTypeID.TeslaConnector_highpower_wall to "Tesla Wall Connector",
        EVPlugTypeID.TeslaConnector_universal_mobile to "Tesla Wall Connector",
        EVPlugTypeID.TeslaConnector_spare_mobile to "Tesla Wall Connector",

        // AC
        EVPlugTypeID.JEVS_G_105_CHAdeMO to "CHAdeMO",
        EVPlugTypeID.IEC_62196_2_Type1_SAE_J1772 to "Type 1",
        EVPlugTypeID.IEC_62196_2_Type2_Mennekes to "Type 2",
        EVPlugTypeID.IEC_62196_2_Type3_SCAME to "Type 3C",
        EVPlugTypeID.IEC_62196_2_Type1_combo_SAE_J1772 to "Type 1 Combo",
        EVPlugTypeID.IEC_62196_2_Type2_combo_Mennekes to "CCS",

        EVPlugTypeID.Industrial_60309_P_N_E_AC to "IEC60309 P + N + E (AC)",
        EVPlugTypeID.Industrial_60309_3P_E_N_AC to "IEC60309 3P + E + N (AC)",
        EVPlugTypeID.Industrial_60309_2P_E_DC to "IEC 60309",

        EVPlugTypeID.Industrial_60309_P_N_E_AC_CEEPlus to "IEC 60309",
        EVPlugTypeID.Industrial_60309_3P_N_E_AC_CEEPlus to "IEC 60309 3P + N + E (AC)",

        EVPlugTypeID.Better_place_plug_socket to "Better place",
        EVPlugTypeID.Marechal_plug_socket to "Marechal",

        EVPlugTypeID.TypeJ_SEV_1011_T13_T23 to "type J",


        EVPlugTypeID.TeslaConnector to "Tesla Supercharger",// DCChargingPile

        // DC
        EVPlugTypeID.IEC_61851_1 to "Unknown",
        EVPlugTypeID.IEC_62196_2_Type2_SAE_J1772 to "type 2",
        EVPlugTypeID.Industrial_60309_2P_E_DC_2 to "IEC 60309",

// AC
        EVPlugTypeID.I_type_AS_NZ_3112_Australian_15A_240V to "Unknown"

    )

    /**
     * Adds one segment for each connector option that has at least one matching plug; options with
     * no match add nothing, so the result lists only the types present, in option order. With no
     * matching "Plugs" entries it returns an empty string.
     */
    fun jsonToData(json:JSONObject):String{
        // type of plugs: category "plugType"
        val ch = utilities.getValuesFromJSONPath(listOf("Plugs"),json).map { if(it  is JSONObject) it else null }

        var data = ""

        filterOptionsClass.instance.connectorID.options.forEach { item->

            if(item.valueInPoint != null && item.valueInPoint is EVPlugTypeID){

                // The type check above guards this cast; the resulting code is compared with each
                // plug's connectorType_id read as a string.
                val id = (item.valueInPoint as EVPlugTypeID).code

                val filtered = mutableListOf<JSONObject>()
                ch.forEach {
                    // Entries that were not JSON objects were mapped to null and are skipped here,
                    // as are objects without connectorType_id.
                    if(it != null && it.has("connectorType_id")){
                        if(it.optString("connectorType_id") == id){
                            filtered += it
                        }
                    }
                }

                if(filtered.size > 0){
                    var count = 0

                    filtered.forEach {
                        // optInt yields 0 when Count is missing or not numeric, so such an entry
                        // adds nothing; two Type 2 entries with Count 2 and 1 sum to 3.
                        count += it.optInt("Count")
                    }

                    // The separator goes only between segments, never before the first, so counts
                    // 3 then 4 produce "3-4".
                    data += (if(data.isEmpty())"" else separator) + count.toString()
                }

            }
        }

        return data
    }



    /**
     * "3-4" gives ["x3", "x4"]; an empty input still yields ["x"], because split returns one empty
     * piece.
     */
    fun dataToArray(data:String):List<String> = data.split(separator).map { "$prefix$it" }
}
