package jp.evvitor.evsmart.model;

/**
 * Plain data holder with no logic. Field names are used as they stand, so renaming one changes its
 * key under name-based serializers such as Gson.
 */
public class EVMankuInfo
{
    //region Fields

    public class EVMankuIndicator
    {
        /// <summary>
        /// 高速充電非対応
        /// </summary>
        public String normal;
        /// <summary>
        /// 高速充電対応時
        /// </summary>
        public String highspeed;
    }
    public class EVMankuIcon
    {
        /// <summary>
        /// アイコン名
        /// </summary>
        public String iconname;
        /// <summary>
        /// 画像サフィクス
        /// </summary>
        public String icon_suffix;
    }
    public class EVMankuStatus
    {
        /// <summary>
        /// 表示色
        /// </summary>
        public String color;
        /// <summary>
        /// ステータス利用数（未利用時省略）
        /// </summary>
        public int count;
        /// <summary>
        /// ステータス表示の有無
        /// </summary>
        public boolean printflg;
        /// <summary>
        /// ステータス名（未利用・利用中）
        /// </summary>
        public String title;
    }

    public class EVMankuPrint
    {
        /// <summary>
        /// プラグID
        /// </summary>
        public String PlugID;
        /// <summary>
        /// 連番
        /// </summary>
        public int PlugCount;
        /// <summary>
        /// プラグタイプ
        /// </summary>
        public String Type;
        /// <summary>
        /// プラグタイプ名
        /// </summary>
        public String TypeName;
        /**
         * Per-plug statuses share the EVMankuStatus shape, each with its own color, count, flag
         * and title.
         */
        public EVMankuStatus open;
        /// <summary>
        /// 停止中
        /// </summary>
        public EVMankuStatus stop;
        /// <summary>
        /// 不明
        /// </summary>
        public EVMankuStatus unknown;
        /**
         * Plug-level color and flag, separate from the ones inside each status.
         */
        public String color;
        /// <summary>
        /// ステータス表示の有無
        /// </summary>
        public boolean printflg;
    }

    /// <summary>
    /// Mankuicon
    /// </summary>
    public EVMankuIcon mankuicon;
    /// <summary>
    /// その他言語版速度表示
    /// </summary>
    public EVMankuIndicator mankuindicator;
    /// <summary>
    /// 日本語版速度表示
    /// </summary>
    public EVMankuIndicator mankuindicator_ja;
    /// <summary>
    /// 速度表示色
    /// </summary>
    public EVMankuIndicator mankuindicator_color;
    /// <summary>
    /// プラグ表示
    /// </summary>
    public EVMankuPrint[] mankuprint;
    /**
     * A primitive, so an unset value reads as false.
     */
    public boolean usemanku;

    //endregion

    //region Methods


    /** 画像サフィクス */
    public String getIconImageSuffix()
    {
        // mankuicon must already be set; there is no null check here.
        return mankuicon.icon_suffix;
    }

    //endregion
}
