/*
 * Central singleton for the app's service settings: it holds the application Context, reads and
 * writes settings in a private SharedPreferences file named by getAppSchme, and builds the request
 * URIs sent to the configured server. A subclass constructor registers the one instance, and the
 * static helpers reach it through getInstance, so they need construction to happen first. The
 * server base URL and the language are cached in fields after their first read, and their setters
 * clear or replace the cache when they store a new value. Language resource text comes from a
 * saved copy, keyed by version and refreshed by updateLangs, and falls back to an embedded
 * resource. Area codes also map to path segments for web spot URLs.
 */
package jp.evvitor.evsmart.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.support.v4.util.Pair;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.Toast;

import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.List;

import jp.evvitor.android.AlphaDebug;
import jp.evvitor.evsmart.EVDeviceSettings;
import jp.evvitor.evsmart.EVFirstDetailsFragmentBase;
import jp.evvitor.evsmart.api.EVResourceApi;
import jp.evvitor.util.CallbackFactory;
import jp.evvitor.util.CallbackFunction;
import jp.co.cyvolor.evsupport_eu.other.utilities;

public abstract class EVServiceBase {

    public static final int NOTIFICATION_TYPE_DEFAULT = 1;
    public static final int NOTIFICATION_TYPE_ALERM = 2;
    public static final int NOTIFICATION_TYPE_FROM_MMC = 3;

    /**
     * Set by the constructor, which refuses a second instance, so it holds the first subclass
     * object built and never changes after that.
     */
    private static EVServiceBase instance;

    public Context getContext() {
        return context;
    }

    protected Context context;

    /**
     * Only logs when no instance exists and then returns null, so a caller that dereferences the
     * result right away fails with a NullPointerException.
     */
    public static EVServiceBase getInstance(){
        if(!EVServiceBase.isInitialized())
        {
            AlphaDebug.log(Log.ERROR, "⚠ uninitialized");
        }
        return EVServiceBase.instance;
    }

    /**
     * The factory runs only while no instance exists, and an exception it throws propagates to the
     * caller. Once an instance is set, later calls return it without using the factory.
     */
    protected static EVServiceBase getInstanceOrMake(CallbackFactory<EVServiceBase> valid) throws Exception{
        if(!EVServiceBase.isInitialized())
        {
            instance = valid.run();
        }
        return EVServiceBase.instance;
    }

    public static boolean isInitialized(){
        return EVServiceBase.instance != null;
    }


    /**
     * The context is stored first because every getSharedPreferences call below goes through it.
     * The instance is registered before the two settings are read.
     */
    protected EVServiceBase(Context context) {
        this.context = context;
        if(this.isInitialized())
        {
            AlphaDebug.log(Log.ERROR, "🚫duplicated");
            throw new IllegalStateException("🚫duplicated");
        }
        EVServiceBase.instance = this;
        // The stored flags are read and then passed through the setters. This writes the same
        // values back and also fills the isDebugMode and isTepcoVPPMode fields, which are only
        // ever set through those setters.
        this.setIsDebugMode(this.getSharedPreferences().getBoolean(DebugSettingsKey, false));
        this.setIsTepcoVPPMode(this.getSharedPreferences().getBoolean(TepcoVPPSettingsKey, false));
    }

    public static String getAppSchme(){
        return "evsmart";
    }

    public SharedPreferences getSharedPreferences(String key){
        return getSharedPreferences(context, key);
    }
    public SharedPreferences getSharedPreferences(){
        return getSharedPreferences(context);
    }

    /**
     * MODE_PRIVATE keeps the file readable only by this app; the key names the preferences file,
     * not an entry in it.
     */
    public static SharedPreferences getSharedPreferences(Context context, String key){
        return context.getSharedPreferences(key, context.MODE_PRIVATE);
    }
    public static SharedPreferences getSharedPreferences(Context context){
        return getSharedPreferences(context, getAppSchme());
    }
    public Resources getResources(){
        return context.getResources();
    }

    /**
     * Preference entry holding a server base URL that overrides getDefaultBaseUrl; setServerConfig
     * writes it and can remove it.
     */
    private String serverSettingKey = "baseUrl";

    /**
     * Alternative server base addresses, each ending in a slash; isNextTest compares the current
     * server against six of them by exact string equality.
     */
    protected static class BaseUris {
        public static String Production = "https://service.example/";
        public static String Staging = "http://staging.service.example/";

        public static String Test_Production = "http://test.service.example/";
        public static String Test_Staging = "http://test-staging.service.example/";

        // euro
        public static String EuroProduction = "https://euro.service.example/";
        public static String EuroTest1 = "http://test.global.example/";

        public static String Next_Production = "https://next.service.example/";

        public static String NextTest_Default = "http://nexttest.service.example/";
        public static String NextTest_18080 = "http://nexttest.service.example:18080/";
        public static String NextTest_18083 = "http://nexttest.service.example:18083/";
        public static String NextTest_18383 = "http://nexttest.service.example:18383/";
        public static String NextTest_18883 = "http://nexttest.service.example:18883/";
        public static String NextTest2 = "http://nexttest2.service.example/";

        public static String Local_Tsuka = "http://dev-machine-8.example:52525/";

        public static String Local_Madoka = "http://dev-machine-2.example:52525/";
    }


    protected abstract String getDefaultBaseUrl();
    public String getServer(){
        if(this.server == null){
            // Read once and cached in this field until setServerConfig clears the cache.
            this.server = getSharedPreferences().getString(this.serverSettingKey, this.getDefaultBaseUrl());
        }
        return this.server;
    }

    /**
     * Returns only the host part of the base URL; scheme, port and path are dropped.
     */
    public String getServerHost(){
        return Uri.parse(this.getServer()).getHost();
    }

    /**
     * "reset" in any letter case removes the override so getServer falls back to
     * getDefaultBaseUrl; any other string is stored as given. The cached server is then cleared so
     * the next getServer reads preferences again, and the static web view is reloaded so its page
     * is loaded again after the change.
     */
    public void setServerConfig(String server){
        AlphaDebug.log(Log.INFO, "💾", "\"" + server + "\"");
        final SharedPreferences.Editor editor = getSharedPreferences().edit();
        if("reset".equals(server.toLowerCase())){
            editor.remove(this.serverSettingKey);
        }else{
            editor.putString(this.serverSettingKey, server);
        }
        editor.apply();
        this.server = null;
        EVFirstDetailsFragmentBase.geStaticWebView().reload();
    }

    /**
     * Plain string concatenation with no handling of separators: the base ends in a slash and the
     * paths built in this class begin with one, so the path is appended as is.
     */
    public Uri createUri(String path){
        return Uri.parse(getServer() + path);
    }

    protected abstract String getDefaultLang();
    protected abstract String[] getAppLanguages();
    protected String _lang = null;
    /**
     * Cached after the first read; setLangConfig replaces or clears the cache. The value is the
     * stored "lang" entry, or getDefaultLang when none is stored.
     */
    public String getLangConfig(){
        if(this._lang == null){
            this._lang = getSharedPreferences().getString("lang", getDefaultLang());
        }
        Log.d("evtag", "langconfig " + this._lang);
        return this._lang;
    }

    protected String getDeviceLang(){
        return EVDeviceSettings.getDeviceLangSetting();
    }

    public String getCountryConfig() {
        return EVDeviceSettings.getDeviceRegion();
    }

    public void setLangConfig(String lang){
        AlphaDebug.log(Log.INFO, "💾", "\"" + lang + "\"");
        try{
            final SharedPreferences.Editor editor = getSharedPreferences().edit();
            // "reset" in any case, or a language that hasLang does not find, clears the stored
            // choice. In the reset case _lang is cleared so the next read uses the default. If
            // hasLang throws, nothing is written and the exception is only logged.
            if("reset".equals(lang.toLowerCase()) || hasLang(lang) == null){
                this._lang = null;
                editor.remove("lang");
            }else{
                this._lang = lang;
                editor.putString("lang", lang);
            }
            editor.apply();
        }catch (Exception ex){
            AlphaDebug.log(Log.DEBUG, "EVsmart", ex.toString());
        }
    }

    /**
     * The language list request carries the current language, the brand and the internal version
     * as query parameters.
     */
    public Uri getLangsResourceUri(){
        return this.createUri( "/api/Resource/Langs?lang=" + this.getLangConfig() + "&brand=" + this.getBrandString() + "&ver=" + this.getInternalVersionName());
    }

    public void getLangsResourceAsync(CallbackFunction<String> callback){
        EVResourceApi.getLangs(callback);
    }

    /**
     * Runs asynchronously, and the callback checks the API's last exception instead of a value
     * passed to it. The fetched text is stored only when no error was recorded and
     * EVLangs.parseLangs accepts it, so a failed or unparsable download leaves the saved copy as
     * it was. The key comes from addVersionKey, the same key getSavedLangsSource reads.
     */
    public void updateLangs(){
        this.getLangsResourceAsync(new CallbackFunction<String>() {
            @Override
            public void run(final String arg) {
                Exception ex = EVResourceApi.getLastException();
                if(ex != null){
                    AlphaDebug.log(Log.DEBUG, "EVsmart", ex.toString());
                }else if(EVLangs.parseLangs(arg) != null){
                    final String key = utilities.INSTANCE.addVersionKey(context, "langs.json");
                    final SharedPreferences.Editor editor = getSharedPreferences().edit();
                    editor.putString(key, arg);
                    editor.apply();
                }
            }
        });
    }

    /**
     * Returns an empty string when no resource instance exists; otherwise the raw text of the
     * bundled langs.json resource, which may throw IOException.
     */
    public String getEmbededLangsSource() throws IOException {
        if(EVResourceBase.getInstance() == null) return "";
        return EVResourceBase.getInstance().getResourceRawString(EVResourceBase.getInstance().getResourceId("langs.json"));
    }

    /**
     * Reads the copy that updateLangs saved under the version key. An empty stored string counts
     * as absent, so the caller falls back to the embedded source.
     */
    public String getSavedLangsSource(){
        String result = null;
        final String key = utilities.INSTANCE.addVersionKey(context, "langs.json");
        result = getSharedPreferences().getString(key, null);
        if(result != null && result.equals("")) result = null;
        return result;
    }

    /**
     * Prefers the downloaded copy and falls back to the embedded one. When reading the embedded
     * resource throws, the error is logged and null is returned.
     */
    public String getLangsSource(){
        String res = getSavedLangsSource();
        Log.d("getLangsSource", "res " + res);
        if(res == null){
            try{
                res = getEmbededLangsSource();
            }catch (Exception ignored){
                AlphaDebug.log(Log.DEBUG, "EVsmart", ignored.toString());
            }
        }
        return res;
    }

    /**
     * The source is passed as a factory, so EVLangs.get decides whether to read getLangsSource at
     * all; the update flag is passed through unchanged.
     */
    public HashMap<String, HashMap<String, String>> getLangs(boolean update){
        return EVLangs.get(new CallbackFactory<String>() {
            @Override
            public String run() throws Exception {
                return getInstance().getLangsSource();
            }
        }, update);
    }

    public HashMap<String, HashMap<String, String>> getLangs() {
        return this.getLangs(false);
    }

    /**
     * The factory reaches the source through the static instance, not this object, so it needs the
     * singleton to be initialized.
     */
    public String hasLang(final String lang) throws Exception {
        return EVLangs.Has(new CallbackFactory<String>() {
            @Override
            public String run() throws Exception {
                return EVServiceBase.getInstance().getLangsSource();
            }
        }, lang);
    }

    public EVMergedLang getMergedLang(String lang, String defaultLang){
        Log.d("getMergedLang", lang + " " + defaultLang);
        return EVLangs.merge(lang, defaultLang, this.getLangs());
    }
    /**
     * Uses the cached or stored language and leaves the merge to the subclass's one-argument
     * version.
     */
    public EVMergedLang getMergedLang(){
        return this.getMergedLang(this.getLangConfig());
    }
    public abstract EVMergedLang getMergedLang(String lang);

    /**
     * Not expired only when the loaded "information" section has a non-empty "version" and
     * lastVersion is null, empty or equal to it. For example, version "5" with lastVersion "4" is
     * expired, while version "5" with lastVersion null is not; a missing information section or
     * version is always expired.
     */
    public boolean isExpiredLangs(String lastVersion) throws Exception {
        HashMap<String, HashMap<String, String>> current = this.getLangs();
        String version = null;
        if (current != null) {
            HashMap<String, String> info = current.get("information");
            if (info != null) {
                version = info.get("version");
            }
        }
        return !(version != null &&
                 !version.equals("") && (lastVersion == null ||
                 lastVersion.equals("") || version.equals(lastVersion)));
    }

    public Uri getEVPointUri(int pointId){
        return this.createUri("/api/point/get?id=" + Integer.toString(pointId) + "&brand=" + this.getBrandString() + "&ver=" + this.getInternalVersionName() + "&lang=" + this.getLangConfig());
    }

    /**
     * Coordinates and radius are written with Double.toString. When radius is at least 1,
     * switch_sapaonly=1 is appended, so a radius of 0.5 omits it and 1.0 adds it.
     */
    public Uri pointSearchUri(double lat, double lon, double radius)
    {
        final String path = "/api/point/near?" +
                     "lat=" + Double.toString(lat) +
                     "&lon=" + Double.toString(lon) +
                     "&r=" + Double.toString(radius) +
                     "&ver=" + getInternalVersionName()  +
                     "&brand=" + getBrandString() +
                     "&lang=" + getLangConfig()  +
                   (radius >= 1 ? "&switch_sapaonly=1" : "");
        Log.d("EVsmart",this.createUri(path).toString());
        return this.createUri(path);
    }

    public Uri pointSearchUri(EVLatLong latlng, double radius){
        return this.pointSearchUri(latlng.Latitude, latlng.Longitude, radius);
    }

    /**
     * Ids are joined with commas and no trailing separator, so [3, 7] gives "ids=3,7"; an empty
     * list gives "ids=" with nothing after it.
     */
    public Uri getEVPointListUri(List<Integer> pointIds){
        StringBuilder ids = new StringBuilder ();
        for(Integer id : pointIds)
        {
            if(ids.length() > 0) ids.append(",");
            ids.append(Integer.toString(id));
        }
        return this.createUri("/api/point/getlist?ids=" + ids.toString() + "&brand=" + this.getBrandString() + "&ver=" + this.getInternalVersionName() + "&lang=" + this.getLangConfig());
    }

    /**
     * The {n} placeholders are filled by String.replace, so each one is replaced wherever it
     * appears. Each point is written as "lat,lon" through convertLatlngToStr.
     */
    public Uri getDirectionPolyline(EVLatLong origin, EVLatLong destination)
    {
        return this.createUri("/api/Direction/polyline?origin={0}&destination={1}&lang={2}&brand={3}&ver={4}"
                .replace("{0}", convertLatlngToStr(origin))
                .replace("{1}", convertLatlngToStr(destination))
                .replace("{2}", this.getLangConfig())
                .replace("{3}", this.getBrandString())
                .replace("{4}", this.getInternalVersionName())
        );
    }

    public Uri getPointDistanceUri(EVLatLong origin, EVLatLong destination){
        return this.createUri("/api/point/getdistance?mode=app&ver=" + this.getInternalVersionName() + "&brand=" + this.getBrandString() + "&now_lat=" + origin.Latitude + "&now_lon=" + origin.Longitude + "&target_lat=" + destination.Latitude + "&target_lon=" + destination.Longitude);
    }

    public static String convertLatlngToStr(EVLatLong latlng){
        return Double.toString(latlng.Latitude) + "," + Double.toString(latlng.Longitude);
    }

    public Uri webUri(EVPoint spot){
        return this.createUri(webPath(spot));
    }

    public abstract Uri getNickSetUri();

    public abstract Uri getPinImageUri(EVPoint spot);

    public abstract Uri getHelpUrl(Integer spotId);

    public abstract String getGooglePlaceQueryLanguageJA();

    public abstract String getGooglePlaceQueryKeyInput();

    public abstract String getHubName();

    public abstract String getSenderId();

    public abstract String getHubFullAuthConnectionString();

    public abstract String getHubListenConnectionString();

    /**
     * Preference entry holding the version string the user agreed to; getAgreedVersion returns
     * null until setAgreedVersion stores one.
     */
    String agreedVersionSettingsKey = "agreed_ver";

    public String getAgreedVersion(){
        return getSharedPreferences().getString(this.agreedVersionSettingsKey, null);
    }

    public void setAgreedVersion(String ver) {
        Log.d("evtag", "setAgreedVersion " + ver);
        final SharedPreferences.Editor editor = getSharedPreferences().edit();
        editor.putString(this.agreedVersionSettingsKey, ver);
        editor.apply();
    }

    String helpWasDisplayedAfterInitialLaunchKey = "IsDisplayHelpWhenInitialLaunch";
    public boolean getHelpWasDisplayedAfterInitialLaunch(){
        return getSharedPreferences().getBoolean(this.helpWasDisplayedAfterInitialLaunchKey, false);
    }

    public void setHelpWasDisplayedAfterInitialLaunch(boolean value){
        final SharedPreferences.Editor editor = getSharedPreferences().edit();
        editor.putBoolean(this.helpWasDisplayedAfterInitialLaunchKey, value);
        editor.apply();
    }

    public abstract String getPrivacyPolicyUrl();

    private String server = null;

    /**
     * Reuses the spot's web path without the "spot/" prefix and adds an "x" segment for the spot
     * type. For example, a spot with pref code 130001, city 1234, ward 0, ID 42 and type 1 gives
     * "detail/tokyo/l001234/v42/x1/".
     */
    public static String getScreenNameForGA(EVPoint spot){
        return spot == null ?
                "detail/null_spot/"
                : "detail/" + EVServiceBase.webPath(spot).replace("spot/", "") + "x" + spot.SpotType + "/";
    }

    protected abstract String[] getDefaultTrueKeys();

    /**
     * Linear scan of the subclass's key list; a key that is not listed counts as default false.
     */
    public boolean isDefaultTrueKey(String key){
        String[] trues = getDefaultTrueKeys();
        for(String it : trues) if(it.equals(key)) return true;
        return false;
    }

    // Values of default-true keys are stored inverted, so an absent entry reads as true
    public boolean getBoolean(SharedPreferences preferences, String key){
        return preferences.getBoolean(key, false) ^ isDefaultTrueKey(key);
    }

    /**
     * Must pair with getBoolean. Writing true for a default-true key stores false, so values
     * written directly through the editor would read back inverted.
     */
    public void putBoolean(SharedPreferences.Editor editor, String key, boolean val){
        editor.putBoolean(key, val ^ isDefaultTrueKey(key));
    }

    public boolean getBooleanDefault(String key){
        return isDefaultTrueKey(key);
    }

    public abstract String getNotificationChannelId();

    public abstract String getNotificationChannelName();

    public abstract int getNotificationChannelImportance();

    private boolean isDebugMode;
    public boolean getIsDebugMode(){
        return isDebugMode;
    }
    /**
     * Persists the flag and then updates the field that getIsDebugMode returns; the field is not
     * read back from preferences afterwards.
     */
    public void setIsDebugMode(boolean val){
        final SharedPreferences.Editor editor = getSharedPreferences().edit();
        editor.putBoolean(this.DebugSettingsKey, val);
        editor.apply();
        isDebugMode = val;
    }

    private boolean isTepcoVPPMode;
    public boolean getIsTepcoVPPMode(){
        return isTepcoVPPMode;
    }
    /**
     * Same pattern as setIsDebugMode: the value is stored under TepcoVPPSettingsKey and then kept
     * in the field.
     */
    public void setIsTepcoVPPMode(boolean val){
        final SharedPreferences.Editor editor = getSharedPreferences().edit();
        editor.putBoolean(this.TepcoVPPSettingsKey, val);
        editor.apply();
        isTepcoVPPMode = val;
    }
    final String DebugSettingsKey = "debug";
    final String TepcoVPPSettingsKey = "tepco";

    public abstract String getBrandString();

    /**
     * Fixed build identifier sent as the ver query parameter on the server URIs built here.
     */
    public String getInternalVersionName() {
        return "20200925A";
    }

    public abstract Uri embedWebAppUri();

    public abstract Uri getAvailabilityUri(int pointId);

    public abstract Uri getInfoGetCountUri(String type);

    public abstract Class getAlarmActivityClass();

    public abstract Class getLikedActivityClass();

    public abstract Class getSearchActivityClass();

    public abstract Class getRootActivityClass();

    public abstract Class getDetilsActivityClass();

    public abstract Class getRouteMapActivityClass();

    public abstract Class getRouteDetailsActivityClass();

    /**
     * Uses the same integer codes in the same order as PrefCodeToPathNameMap, paired with display
     * names instead of path names.
     */
    public static final Pair<Integer, String>[] prefCodeToDisplayNameMap = new Pair[]{
        Pair.create(10006, "北海道"),

        Pair.create(20001, "青森県"),
        Pair.create(30007, "岩手県"),
        Pair.create(40002, "宮城県"),
        Pair.create(50008, "秋田県"),
        Pair.create(60003, "山形県"),
        Pair.create(70009, "福島県"),

        Pair.create(80004, "茨城県"),
        Pair.create(90000, "栃木県"),
        Pair.create(100005, "群馬県"),
        Pair.create(110001, "埼玉県"),
        Pair.create(120006, "千葉県"),
        Pair.create(130001, "東京都"),
        Pair.create(140007, "神奈川県"),

        Pair.create(150002, "新潟県"),
        Pair.create(160008, "富山県"),
        Pair.create(170003, "石川県"),
        Pair.create(180009, "福井県"),
        Pair.create(190004, "山梨県"),
        Pair.create(200000, "長野県"),
        Pair.create(210005, "岐阜県"),
        Pair.create(220001, "静岡県"),
        Pair.create(230006, "愛知県"),

        Pair.create(240001, "三重県"),
        Pair.create(250007, "滋賀県"),
        Pair.create(260002, "京都府"),
        Pair.create(270008, "大阪府"),
        Pair.create(280003, "兵庫県"),
        Pair.create(290009, "奈良県"),
        Pair.create(300004, "和歌山県"),

        Pair.create(310000, "鳥取県"),
        Pair.create(320005, "島根県"),
        Pair.create(330001, "岡山県"),
        Pair.create(340006, "広島県"),
        Pair.create(350001, "山口県"),

        Pair.create(360007, "徳島県"),
        Pair.create(370002, "香川県"),
        Pair.create(380008, "愛媛県"),
        Pair.create(390003, "高知県"),

        Pair.create(400009, "福岡県"),
        Pair.create(410004, "佐賀県"),
        Pair.create(420000, "長崎県"),
        Pair.create(430005, "熊本県"),
        Pair.create(440001, "大分県"),
        Pair.create(450006, "宮崎県"),
        Pair.create(460001, "鹿児島県"),
        Pair.create(470007, "沖縄県")
    };

    /**
     * Two-way lookup table for getWebUriPrefSection and getPrefAreaCodeFromPathName; each code and
     * each name appears once.
     */
    public static final Pair<Integer, String>[] PrefCodeToPathNameMap = new Pair[]{
            Pair.create(10006, "hokkaido"),

            Pair.create(20001, "aomori"),
            Pair.create(30007, "iwate"),
            Pair.create(40002, "miyagi"),
            Pair.create(50008, "akita"),
            Pair.create(60003, "yamagata"),
            Pair.create(70009, "fukushima"),

            Pair.create(80004, "ibaraki"),
            Pair.create(90000, "tochigi"),
            Pair.create(100005, "gunma"),
            Pair.create(110001, "saitama"),
            Pair.create(120006, "chiba"),
            Pair.create(130001, "tokyo"),
            Pair.create(140007, "kanagawa"),

            Pair.create(150002, "niigata"),
            Pair.create(160008, "toyama"),
            Pair.create(170003, "ishikawa"),
            Pair.create(180009, "fukui"),
            Pair.create(190004, "yamanashi"),
            Pair.create(200000, "nagano"),
            Pair.create(210005, "gifu"),
            Pair.create(220001, "shizuoka"),
            Pair.create(230006, "aichi"),

            Pair.create(240001, "mie"),
            Pair.create(250007, "shiga"),
            Pair.create(260002, "kyoto"),
            Pair.create(270008, "osaka"),
            Pair.create(280003, "hyogo"),
            Pair.create(290009, "nara"),
            Pair.create(300004, "wakayama"),

            Pair.create(310000, "tottori"),
            Pair.create(320005, "shimane"),
            Pair.create(330001, "okayama"),
            Pair.create(340006, "hiroshima"),
            Pair.create(350001, "yamaguchi"),

            Pair.create(360007, "tokushima"),
            Pair.create(370002, "kagawa"),
            Pair.create(380008, "ehime"),
            Pair.create(390003, "kochi"),

            Pair.create(400009, "fukuoka"),
            Pair.create(410004, "saga"),
            Pair.create(420000, "nagasaki"),
            Pair.create(430005, "kumamoto"),
            Pair.create(440001, "oita"),
            Pair.create(450006, "miyazaki"),
            Pair.create(460001, "kagoshima"),
            Pair.create(470007, "okinawa")
    };

    /**
     * Linear search comparing the unboxed code; a code missing from the table gives the shared
     * "etc" segment instead of failing.
     */
    public static String getWebUriPrefSection(int prefCode)
    {
        for(Pair<Integer, String> p : EVServiceBase.PrefCodeToPathNameMap)
        {
            if (p.first == prefCode)
            {
                return p.second;
            }
        }
        return "etc";
    }
    /**
     * Input is trimmed and lower-cased before the comparison, so " Tokyo " finds "tokyo"; a name
     * that is not in the table returns 0.
     */
    public static int getPrefAreaCodeFromPathName(String prefPathName)
    {
        prefPathName = prefPathName.trim().toLowerCase();
        for(Pair<Integer, String> p : EVServiceBase.PrefCodeToPathNameMap)
        {
            if (p.second.equals(prefPathName))
            {
                return p.first;
            }
        }
        return 0;
    }

    public static String webPath(int prefAreaCode){
        return "spot/" + getWebUriPrefSection(prefAreaCode) + "/";
    }
    // City code is zero-padded to six digits
    public static String webPath(int prefAreaCode, int cityAreaCode){
        // Adding 1000000 and dropping the first digit zero-pads the code to six digits: 1234
        // becomes 1001234 and then "001234", giving "spot/<pref>/l001234/".
        return webPath(prefAreaCode) + "l" + Integer.toString(cityAreaCode + 1000000).substring(1) + "/";
    }
    public static String webPath(int prefAreaCode, int cityAreaCode, int wardAreaCode){
        // A ward code of 0 leaves out the "q" segment; any other value appends "q<code>/" after
        // the city segment.
        return wardAreaCode == 0 ? webPath(prefAreaCode, cityAreaCode) : webPath(prefAreaCode, cityAreaCode) + "q" + Integer.toString(wardAreaCode) + "/";
    }
    public static String webPath(EVPoint spot){
        // A null spot maps to "404.html"; otherwise the area path gets a "v<ID>/" segment. This
        // dereferences spot.Area, so a spot without an area fails here.
        return spot == null ? "404.html" : webPath(spot.Area.PrefAreaID, spot.Area.CityAreaID, spot.Area.WardAreaID) + "v" + Integer.toString(spot.ID) + "/";
    }

    /**
     * Hashes the string's bytes in the platform default charset and writes each digest byte as two
     * upper-case hex digits, so a 16-byte digest gives 32 characters.
     */
    public static String toEncryptedHashValue(String algorithm, String arg){
        MessageDigest md = null;
        try {
            md = MessageDigest.getInstance(algorithm);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        md.update(arg.getBytes());
        StringBuilder builder = new StringBuilder();
        for (byte b : md.digest()) {
            builder.append(String.format("%02X", b));
        }
        return builder.toString();
    }

    /**
     * Densities below DENSITY_XXHIGH return 2 and all others return 3, so a 320 dpi device gets 2
     * and a 480 dpi device gets 3.
     */
    public static int getDpiNumber() {
        int deviceDpi = getInstance().getContext().getResources().getDisplayMetrics().densityDpi;
        AlphaDebug.log(Log.DEBUG, "Device DPI: " + deviceDpi);
        if (deviceDpi < DisplayMetrics.DENSITY_XXHIGH) {
            return 2;
        } else {
            return 3;
        }
    }

    /**
     * Reports false when there is no active network, and otherwise whatever that network reports
     * for isConnected.
     */
    public boolean isNetworkConnection()
    {
        ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        boolean isConnected = false;
        if(activeNetwork != null)
        {
            isConnected = activeNetwork.isConnected();
        }

        return isConnected;
    }

    /**
     * The toast text is the merged-language value for the given key, so it follows the current
     * language setting.
     */
    public static void showToastNoNetworkConnection()
    {
        if(getInstance().getContext() != null)
        {
            Toast toast = Toast.makeText(getInstance().getContext(), getInstance().getMergedLang().get("Can not access server."), Toast.LENGTH_SHORT);
            toast.show();
        }
    }

    /**
     * True only when the current server string equals one of the six listed base URLs exactly,
     * including the trailing slash; a stored override that differs by even one character is not
     * matched.
     */
    public static boolean isNextTest()
    {
        String url = getInstance().getServer();
        if(url.equals(EVServiceBase.BaseUris.Next_Production) ||
                url.equals(EVServiceBase.BaseUris.NextTest_Default) ||
                url.equals(EVServiceBase.BaseUris.NextTest_18080) ||
                url.equals(EVServiceBase.BaseUris.NextTest_18083) ||
                url.equals(EVServiceBase.BaseUris.NextTest_18383) ||
                url.equals(EVServiceBase.BaseUris.NextTest_18883))
        {
            return true;
        }
        else
        {
            return false;
        }
    }

    /**
     * Checks the running app's package name against a fixed value, so the same code can act
     * differently in each app built from it.
     */
    public static boolean isMmcEuroApplication()
    {
        EVServiceBase base = EVServiceBase.getInstance();
        String pkg = base.getContext().getPackageName();
        return pkg.equals("jp.co.cyvolor.evsupport_eu");
    }

    public static boolean isVWApplication()
    {
        EVServiceBase base = EVServiceBase.getInstance();
        String pkg = base.getContext().getPackageName();
        return pkg.equals("jp.co.volkswagen.ev");
    }
}
