/*
 * Lists charging plug and socket kinds, each paired with a numeric string code. The codes run
 * without gaps from "0" to "47" in declaration order, so an entry's ordinal equals the number in
 * its code.
 */
package jp.co.cyvolor.evsupport_eu.models.otherClasses

/**
 * The code is held as a String, so an Int coming from elsewhere has to be converted before it can
 * match an entry's code.
 */
enum class EVPlugTypeID  (val code: String){
    Unspecified("0"),
    Other("1"),
    Unallowed("2"),
    SmallPaddleInductive("3"),
    LargePaddleInductive("4"),
    TypeB_NEMA_5_15("5"),
    TypeB_NEMA_5_20("6"),
    TypeD_BS_546_3pin("7"),
    TypeE_CEE_7_5("8"),
    TypeF_CEE_7_4_Schuko("9"),
    TypeEF_CEE_7_7("10"),
    TypeG_BS_1363_IS_401_411_MS_58("11"),
    TypeH_SI_32("12"),
    TypeI_AS_NZS_3112("13"),
    TypeI_CPCS_CCC("14"),
    TypeI_IRAM_2073("15"),
    TypeJ_T13("16"),
    TypeJ_T15("17"),
    TypeJ_T23("18"),
    TypeJ_T25("19"),
    TypeK_Section_107_2_D1("20"),
    TypeK_Thailand_TIS_166_2549("21"),
    TypeL_CEI_23_16_VII("22"),
    TypeM_SouthAfrican_15A_250V("23"),
    TypeIEC_60906_1_3pin("24"),
    AVCON_Connector("25"),
    TeslaConnector_highpower_wall("26"),
    TeslaConnector_universal_mobile("27"),
    TeslaConnector_spare_mobile("28"),
    JEVS_G_105_CHAdeMO("29"),
    IEC_62196_2_Type1_SAE_J1772("30"),
    IEC_62196_2_Type2_Mennekes("31"),
    IEC_62196_2_Type3_SCAME("32"),
    IEC_62196_2_Type1_combo_SAE_J1772("33"),
    IEC_62196_2_Type2_combo_Mennekes("34"),
    Industrial_60309_P_N_E_AC("35"),
    Industrial_60309_3P_E_N_AC("36"),
    Industrial_60309_2P_E_DC("37"),
    Industrial_60309_P_N_E_AC_CEEPlus("38"),
    Industrial_60309_3P_N_E_AC_CEEPlus("39"),
    Better_place_plug_socket("40"),
    Marechal_plug_socket("41"),
    TypeJ_SEV_1011_T13_T23("42"),
    TeslaConnector("43"),
    IEC_61851_1("44"),
    IEC_62196_2_Type2_SAE_J1772("45"),
    Industrial_60309_2P_E_DC_2("46"),
    /**
     * This is the last entry, with code "47" and ordinal 47, so a new entry appended here keeps
     * ordinal and code equal only if its code is "48".
     */
    I_type_AS_NZ_3112_Australian_15A_240V("47")
}
