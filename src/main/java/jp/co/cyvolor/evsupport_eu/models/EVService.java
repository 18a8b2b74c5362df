/*
 * Adapts the shared EV service to one brand: it fixes the base URL, brand and hub names, supported
 * languages, notification channel and the activity classes the base class opens. It builds server
 * URIs for help, pin images, availability, info counts, login and activation, each tagged with the
 * cached language from getLangConfig. Login state, info counts and a display flag live in
 * SharedPreferences, which the static helpers reach through getInstance() instead of taking an
 * instance as an argument. Login runs as makeMmcLoginHash, then doLogInAsync, which either saves
 * the argument or blanks the stored hash according to the server's answer.
 */
package jp.co.cyvolor.evsupport_eu.models;

import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import jp.evvitor.android.AlphaDebug;
import jp.evvitor.evsmart.model.EVMergedLang;
import jp.evvitor.evsmart.model.EVNick;
import jp.evvitor.evsmart.model.EVPoint;
import jp.evvitor.evsmart.model.EVServiceBase;
import jp.evvitor.util.CallbackFactory;
import jp.evvitor.util.CallbackFunction;
import jp.co.cyvolor.evsupport_eu.EVAlarmActivity;
import jp.co.cyvolor.evsupport_eu.EVFirstDetailsActivity;
import jp.co.cyvolor.evsupport_eu.EVFirstMapsActivity;
import jp.co.cyvolor.evsupport_eu.EVLikedActivity;
import jp.co.cyvolor.evsupport_eu.EVRouteDetailsActivity;
import jp.co.cyvolor.evsupport_eu.EVRouteMapsActivity;
import jp.co.cyvolor.evsupport_eu.EVSearchActivity;
import jp.co.cyvolor.evsupport_eu.api.EVLoginApi;
import jp.co.cyvolor.evsupport_eu.models.otherClasses.EVsmartAPIClass;

import me.leolin.shortcutbadger.ShortcutBadgeException;
import me.leolin.shortcutbadger.ShortcutBadger;

public class EVService extends jp.evvitor.evsmart.model.EVServiceBase {

    /**
     * Handed out by getSenderId.
     */
    static public final String SENDER_ID = "YOUR_GCM_SENDER_ID";

    static public void boot(Context context) {
        if (!isInitialized()) {
            new EVService(context);
        }
    }

    static public EVServiceBase getInstanceOrMake(Context context) throws Exception {
        return EVServiceBase.getInstanceOrMake(new CallbackFactory<EVServiceBase>() {
            @Override
            public EVServiceBase run() throws Exception {
                return new EVService(context);
            }
        });
    }

    /**
     * Protected, so code outside this package and its subclasses gets an instance through boot or
     * getInstanceOrMake.
     */
    protected EVService(Context context) {
        super(context);
    }

    @Override
    protected String getDefaultBaseUrl() {
        return EVsmartAPIClass.INSTANCE.getDefaultHost().getFullURL();
    }

    public Uri getHelpUrl(Integer helpType) {
        // The brand is a literal here, not getBrandString(). Example: lang "fr" gives
        // /static/html/help/help.php?brand=mmc&ver=<internal version>&lang=fr. Values are not
        // URL-encoded.
        String param = "?brand=" + "mmc" + "&ver=" + getInternalVersionName() + "&lang=" + getLangConfig();
        return createUri("/static/html/help/help.php" + param);
    }

    @Override
    public Uri getPinImageUri(EVPoint point) {
        // Example: pinname "p1" with getDpiNumber() 2 gives /image2/mmceuro/p1_2.png; the log line
        // builds the same URI a second time.
        String path = point.eurommcpinsetter.pinname + "_" + String.valueOf(getDpiNumber()) + ".png";
        AlphaDebug.log(Log.DEBUG, createUri("/image2/mmceuro/" + path).toString());
        return createUri("/image2/mmceuro/" + path);
    }

    public Uri embedWebAppUri() {
        // Same as the help query, plus the configured country.
        return createUri("/app/embed?mode=app&brand=mmc&ver=" + getInternalVersionName() + "&lang=" + getLangConfig() + "&country=" + getCountryConfig());
    }

    public Uri getAvailabilityUri(int id) {
        // Example: id 42 with lang "en" gives /api/manku/get/?id=42&mmc=mmc&lang=en.
        return createUri("/api/manku/get/?id=" + Integer.toString(id) + "&mmc=mmc&lang=" + getLangConfig());
    }

    public static Uri setLangUri() {
        return EVService.getInstance().createUri("/api/nick/setlang");
    }

    public Uri webUri(EVPoint point) {
        return Uri.parse("http://connect-portal.example/");
    }


    /**
     * Each of these overrides gives the base class the concrete activity class for one screen
     * role.
     */
    @Override
    public Class getRootActivityClass() {
        return EVFirstMapsActivity.class;
    }

    @Override
    public Class getRouteMapActivityClass() {
        return EVRouteMapsActivity.class;
    }

    @Override
    public Class getDetilsActivityClass() {
        return EVFirstDetailsActivity.class;
    }

    @Override
    public Class getRouteDetailsActivityClass() {
        return EVRouteDetailsActivity.class;
    }

    @Override
    public Class getAlarmActivityClass() {
        return EVAlarmActivity.class;
    }

    @Override
    public Class getSearchActivityClass() {
        return EVSearchActivity.class;
    }

    @Override
    public Class getLikedActivityClass() {
        return EVLikedActivity.class;
    }


    /**
     * Joined between VIN and model code by makeMmcLoginHash.
     */
    private static final String mmcLoginMagicWord = "YOUR_LOGIN_SALT";

    static public class EuroMmcLoginArgument {
        public String vin;
        public String modelCode;
        public String modelYear;

        public EuroMmcLoginArgument(String _vin,String _modelCode,String _modelYear){
            vin=_vin;
            modelCode=_modelCode;
            modelYear=_modelYear;
        }
    }
    /**
     * Static and null at start, so readers must handle null until some caller assigns it.
     */
    public static EuroMmcLoginArgument euroMmcLoginArgument=null;

    /**
     * Reply shape from EVLoginApi; doLogInAsync reads only result.
     */
    static public class MmcLoginResponseData {
        public boolean result;
    }

    /**
     * Persisted field by field by saveMmcLoginArgument and loadMmcLoginArgument.
     */
    static public class MmcLoginArgument {
        public String user_id;
        public String hash;
    }

    static public String makeMmcLoginHash(String vin, String modelCode ) {
        // The input is vin + salt + modelCode with no separators, so swapping the two arguments
        // gives a different hash; the model year is not part of it.
        return toEncryptedHashValue("SHA-512",vin + mmcLoginMagicWord + modelCode);
    }

    private static final String keyMmcLoginUserId = "MmcLoginUserId";
    private static final String keyMmcLoginHash = "MmcLoginHash";
    static public void saveMmcLoginArgument(MmcLoginArgument mmcLoginArgument) {
        SharedPreferences.Editor editor = getInstance().getSharedPreferences().edit();
        editor.putString(keyMmcLoginUserId, mmcLoginArgument.user_id);
        editor.putString(keyMmcLoginHash, mmcLoginArgument.hash);
        // commit() writes before it returns, so a load right after sees both values.
        editor.commit();
    }

    static public MmcLoginArgument loadMmcLoginArgument() {
        SharedPreferences sharedPreferences = getInstance().getSharedPreferences();
        MmcLoginArgument mmcLoginArgument = new MmcLoginArgument();
        // Missing keys come back as null fields, so a never-saved login gives an object with null
        // user_id and hash, never a null object.
        mmcLoginArgument.user_id = sharedPreferences.getString(keyMmcLoginUserId, null);
        mmcLoginArgument.hash = sharedPreferences.getString(keyMmcLoginHash, null);
        return mmcLoginArgument;
    }

    public static boolean isLoggedIn() {
        // Decides from the stored nick's id alone; an id of 0 or below counts as logged out,
        // whatever the saved hash holds.
        return EVNick.load().id > 0;
    }

    public static void expireLoggedIn() {
        SharedPreferences.Editor editor = getInstance().getSharedPreferences().edit();
        // Blanks only the hash and keeps user_id. isLoggedIn reads EVNick, which this method
        // leaves unchanged.
        editor.putString(keyMmcLoginHash, "");
        editor.commit();
    }

    static public Uri MmcLoginUri() {
        return EVService.getInstance().createUri("/api/mmc/login" + "?lang=" + EVService.getInstance().getLangConfig());
    }

    /**
     * A non-null reply with result true saves the argument, false blanks the hash, and either way
     * the callback gets result. A null reply leaves preferences untouched and reports isLoggedIn()
     * instead.
     */
    static public void doLogInAsync(MmcLoginArgument mmcLoginArgument, final CallbackFunction<Boolean> callback) {
        jp.co.cyvolor.evsupport_eu.api.EVLoginApi.get(mmcLoginArgument, new CallbackFunction<EVService.MmcLoginResponseData>() {
            @Override
            public void run(EVService.MmcLoginResponseData data) {
                if (data != null) {
                    if (data.result) {
                        EVService.saveMmcLoginArgument(mmcLoginArgument);
                    } else {
                        expireLoggedIn();
                    }
                    callback.run(data.result);
                } else {
                    callback.run(EVService.isLoggedIn());
                }
            }
        });
    }


    public EVMergedLang getMergedLang(String forcedLanguage) {
        return getMergedLang(getBrandString(), getLangConfig());
    }

    public Uri getInfoGetCountUri(String userId) {
        // Example: userId "15" with lang "en" gives /api/info/getcount?brand=mmc&ver=<internal
        // version>&id=15&lang=en; userId is not encoded.
        String param = "?brand=" + getBrandString() + "&ver=" + getInternalVersionName() + "&id=" + userId +"&lang=" + getLangConfig();
        return createUri("/api/info/getcount" + param);
    }

    protected String[] getAppLanguages() {
        // getLangConfig accepts only these; anything else falls back to getDefaultLang().
        return new String[] { "en", "es", "fr" };
    }

    protected String getDeviceLang() {
        String lang = super.getDeviceLang();
        // Both Norwegian codes become "no", which is not in getAppLanguages, so getLangConfig
        // settles on "en" for such devices.
        if (lang.equals("nb") || lang.equals("nn")) {
            return "no";
        }
        return lang;
    }

    private boolean isContainsAppLanguages(String lang) {
        // Exact, case-sensitive match: "EN" is not accepted.
        for (String s : getAppLanguages()) {
            if (s.equals(lang)) {
                return true;
            }
        }
        return false;
    }

    public String getLangConfig() {
        // Caches into _lang on first use, so later changes to the "lang" preference go unread
        // while _lang stays non-null. A missing or empty preference falls back to the device
        // language when supported and to the default otherwise, e.g. "es" stays "es" and "de"
        // becomes "en"; the choice is then passed to setLangConfig.
        if (_lang == null) {
            _lang = getSharedPreferences().getString("lang", "");
            if (_lang.isEmpty()) {
                String lang = getDeviceLang();
                if (isContainsAppLanguages(lang)) {
                    _lang = lang;
                } else {
                    _lang = getDefaultLang();
                }
                setLangConfig(_lang);
            }
        }
        return _lang;
    }
    public static Uri getHereLicenseActivateUri() {
        EVServiceBase me = getInstance();
        // The three overloads keep the order brand, activateid, nickid, lang; e.g. activateId 7
        // and NickId 12 give /api/appactivate/post?brand=mmc&activateid=7&nickid=12&lang=en.
        return me.createUri("/api/appactivate/post?"
                + "brand=" + me.getBrandString()
                +"&lang=" + me.getLangConfig());
    }

    public static Uri getHereLicenseActivateUri(int activateId) {
        EVServiceBase me = getInstance();
        return me.createUri("/api/appactivate/post?"
                + "brand=" + me.getBrandString()
                +"&activateid="+activateId
                +"&lang=" + me.getLangConfig());
    }
    public static Uri getHereLicenseActivateUri(int activateId,int NickId) {
        EVServiceBase me = getInstance();
        return me.createUri("/api/appactivate/post?"
                + "brand=" + me.getBrandString()
                +"&activateid="+activateId
                +"&nickid="+NickId
                +"&lang=" + me.getLangConfig());
    }

    public static Uri getHereShareLocationUri(EVPoint point){
        try {
            return getHereDeepLinkUri("l", SHARE_LOCATION_HERE_URI_FORMAT
                    .replace("{0}", Double.toString(point.Latitude))
                    .replace("{1}", Double.toString(point.Longitude))
                    .replace("{2}",URLEncoder.encode(point.Name,"UTF-8").replace("+","%20")));
        } catch (UnsupportedEncodingException e) {
            // The checked exception must be handled; this branch drops the name and shares only
            // the coordinates.
            return getHereDeepLinkUri("l", LOCATION_HERE_URI_FORMAT
                    .replace("{0}", Double.toString(point.Latitude))
                    .replace("{1}", Double.toString(point.Longitude)));
        }

    }
    private static Uri getHereDeepLinkUri(String type,String deeplink,String parm){
        String _deeplink = "https://share.here.com/"+type+"/"+deeplink;
        // The "?" is added only for a non-empty parm, so the two-argument overload gives a URL
        // with no query.
        if(!parm.isEmpty()){
            _deeplink=_deeplink+"?"+parm;
        }
        AlphaDebug.log(Log.DEBUG,"HERE Share URL: "+_deeplink);
        return Uri.parse(_deeplink);
    }
    private static Uri getHereDeepLinkUri(String type,String deeplink){
        return getHereDeepLinkUri(type,deeplink,"");
    }


    static protected final String LOCATION_HERE_URI_FORMAT = "{0},{1}";
    /**
     * Extends the coordinate pair with a third, name slot.
     */
    static protected final String SHARE_LOCATION_HERE_URI_FORMAT = LOCATION_HERE_URI_FORMAT+",{2}";

    @Override
    public String getGooglePlaceQueryKeyInput() {
        // The result keeps {0}, {1} and {2} for the caller to fill: {0} follows key=, {2} follows
        // input=, and {1} stands as a whole parameter. The fixed strict-bounds fragment goes last.
        String url = "";
        url += "?sensor=false";
        url += "&key={0}";
        url += "&{1}";
        url += "&input={2}";
        url += "&" + getStrictBounds();
        return url;
    }

    @Override
    public String getGooglePlaceQueryLanguageJA() {
        // Uses the configured language, e.g. "language=fr&", with a trailing ampersand.
        return "language=" + getLangConfig() + "&";
    }

    private static final String mmcInfoCount = "MmcInfoCount";

    static public void saveInfoCont(int count) {
        SharedPreferences.Editor editor = getInstance().getSharedPreferences().edit();
        editor.putInt(mmcInfoCount, count);
        editor.commit();
    }
    static public int getInfoCount() {
        SharedPreferences sharedPreferences = getInstance().getSharedPreferences();
        // Returns 0 when nothing has been saved.
        return sharedPreferences.getInt(mmcInfoCount, 0);
    }


    private static final String unreadCount = "unreadCount";

    static public void saveUnreadCount(int count) {
        SharedPreferences.Editor editor = getInstance().getSharedPreferences().edit();
        editor.putInt(unreadCount, count);
        editor.commit();
    }
    static public int getUnreadCount() {
        SharedPreferences sharedPreferences = getInstance().getSharedPreferences();
        // Returns 0 when nothing has been saved.
        return sharedPreferences.getInt(unreadCount, 0);
    }

    static public void updateShortcutBadgeCount(int badgeCount){
        Context context = getInstance().getContext();
        // With no context nothing happens; a ShortcutBadgeException is only logged, so callers
        // never see a failure.
        if(context != null) {
            try {
              ShortcutBadger.applyCountOrThrow(context, badgeCount);

            } catch (ShortcutBadgeException e) {
                AlphaDebug.log(Log.ERROR,e.getMessage());
            }
        }
    }

    static public String getInfolistUriString() {
        return EVService.getInstance().createUri("/app/mmc/infolist").toString();
    }


    @Override
    public String getNotificationChannelName(){
        // Text comes from the merged language table under "NotificationDefault".
        return getMergedLang().get("NotificationDefault");
    }

    static public Uri getMmcInformationUri() {
        return EVService.getInstance().createUri("/app/mmc/pushnotice?" + "ver=" + EVService.getInstance().getInternalVersionName() + "&lang=" + EVService.getInstance().getLangConfig());
    }

    private static final String keyMmcInformationDisplayFlg = "keyMmcInformationDisplayFlg";

    static public boolean isDisplayMmcInformationDisplayFlg() {
        SharedPreferences sharedPreferences = getInstance().getSharedPreferences();
        // False until saveMmcInformationDisplayFlg stores a value.
        return sharedPreferences.getBoolean(keyMmcInformationDisplayFlg, false);
    }

    static public void saveMmcInformationDisplayFlg(boolean flg) {
        SharedPreferences.Editor editor = getInstance().getSharedPreferences().edit();
        editor.putBoolean(keyMmcInformationDisplayFlg, flg);
        editor.commit();
    }

    private String getStrictBounds() {
        // Google Places parameters limiting results to a fixed circle; the radius is in meters.
        return "location=53.782798,13.624762&radius=1600000&strictbounds";
    }

    @Override
    public String getHubName() {
        // getPinImageUri writes "mmceuro" as a literal, so changing this value leaves image paths
        // as they are.
        return "mmceuro";
    }
    @Override
    public String getBrandString() {
        // The help, embed and availability URIs write "mmc" as a literal and do not follow this
        // value.
        return "mmc";
    }

    @Override
    public String getHubFullAuthConnectionString() {
        // Returns the listen connection string, so both getters give the same value.
        return getHubListenConnectionString();
    }

    @Override
    public String getHubListenConnectionString() {
        return "Endpoint=sb://notification-hub.example/;SharedAccessKeyName=DefaultListenSharedAccessSignature;"
                + "SharedAccessKey=YOUR_LISTEN_ACCESS_KEY";
    }

    @Override
    protected String getDefaultLang() {
        // Fallback used by getLangConfig; it must stay within getAppLanguages.
        return "en";
    }

    @Override
    protected String[] getDefaultTrueKeys() {
        return new String[] {
        };
    }

    @Override
    public Uri getNickSetUri() {
              return null;
    }

    @Override
    public String getSenderId() {
        return SENDER_ID;
    }

    @Override
    public String getNotificationChannelId(){
        return "evsupport_eu";
    }

    @Override
    public int getNotificationChannelImportance(){
        return NotificationManager.IMPORTANCE_DEFAULT;
    }

    @Override
    public String getPrivacyPolicyUrl() { return "https://www.carmaker.example/privacy-policy.aspx"; }
}
