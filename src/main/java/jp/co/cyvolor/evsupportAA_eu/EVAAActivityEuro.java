package jp.co.cyvolor.evsupportAA_eu;

import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.format.Time;
import android.util.Log;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.android.apps.auto.sdk.CarActivity;
import com.google.android.apps.auto.sdk.MenuAdapter;
import com.google.android.apps.auto.sdk.MenuItem;
import com.google.android.gms.car.support.PagedListView;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import java.util.Date;
import java.util.Timer;
import jp.evvitor.android.AlphaTracker;
import jp.co.cyvolor.evsupport_eu.R;
import jp.co.cyvolor.evsupport_eu.models.EVService;
import jp.co.cyvolor.evsupport_eu.other.utilities;
import org.json.JSONArray;
import org.json.JSONObject;

/*
 * Main screen of the EV support activity for Europe: shared preference access, map setup,
 * location listening, menu handling and the activity lifecycle callbacks.
 */
public class EVAAActivityEuro extends CarActivity implements OnMapReadyCallback{
    private static final String KEY_BATTERY_NOTIFICATION_INTENT = "batteryNotification";
    private static SharedPreferences preference;
    private static final int BATTERY_NOTIFICATION_ID = 1;
    protected static final String NAME_KEY = "NAME";
    // Location 情報
    private Location mLocation ;
    // ロケーションマネージャ
    private LocationManager mLocationManager;
    public MapView mapView;
    public GoogleMap map;
    public static final int VIEW_TYPE_SPOT = 1;
    public static final int VIEW_TYPE_NOSPOT = 0;
    public int ClosedNotesExtflg;
    String agreed_ver;
    Timer cautionmessagetimer;
    CheckBox checkBox_card;
    CheckBox checkBox_highspeedcharger;
    public int clicked_pos;
    public int datamode;
    public String[] datas_Availability1;
    public int[] datas_Availability1_pointid;
    public String[] datas_Availability1_textcolor;
    public String[] datas_Availability2;
    public int[] datas_Availability2_pointid;
    public String[] datas_Availability2_textcolor;
    public String[] datas_distance;
    public String[] datas_manku_json;
    public JSONArray datas_spot;
    public boolean debugmode;
    public double desc_selected_Latitude;
    public double desc_selected_Longitude;
    public String desc_selected_Name;
    public int desc_selected_PointId;
    public String desc_selected_Postal;
    public String desc_selected_phone_number;
    boolean descriotion_display;
    public JSONObject favorite_navitospoint_activityLog_json;
    public String favorite_navitospoint_activityLog_json_string;
    public boolean flg_day_night;
    public boolean flg_parkingbrake;
    public String getComponentinfo;
    private LinearLayout ll;
    private LinearLayout ll_debuginfo;
    private LinearLayout ll_desc;
    private LinearLayout ll_list;
    private LinearLayout ll_loading;
    Location location;
    Button mButton_spotdatareload;
    private pagedlistviewAdapter mCarListAdapter;
    EVAAPagedScrollBarView mEVAAPagedScrollBarView_descpage;
    public Marker mMarker;
    private String mName;
    private PagedListView mPagedListView;
    ProgressBar mProgressBar_loading;
    TextView mRapidOnlyTextView;
    ScrollView mScrollView_descpage;
    private TextView mTextInput;
    TextView mTextView_loading;
    public int menuposition;
    Marker myLocationMarker;
    public boolean[] nearAA_run_flg;
    public JSONObject near_json;
    public String near_json_string;
    public int nick_id;
    public String nick_mmcUserID;
    public String nick_name;
    public int nick_salt;
    public double now_position_Latitude;
    public double now_position_Longitude;
    public boolean onexecflg;
    public String pin_Postal;
    public double pin_SpotLatitude;
    public double pin_SpotLognitude;
    public int pin_SpotPointID;
    public String pin_Spotname;
    String print_desc_mode;
    int speedcaution_displaycount;
    boolean speedcaution_flg;
    long speedcaution_flg_getgpstime;
    long speedcaution_flg_getgpstime_date;
    public boolean spot_highspeed_only;
    public boolean spot_use_card;
    int spotdatareloadmode;
    public boolean tonavi_return_resume;
    public int webView_loadafter_show_desc;
    public final Handler mHandler = new Handler();
    private long mLastClickTime = 0L;
    int spotID = -1;
    String savedMenuPositionKey = "savedMenuPositionKey";
    String savedSpotIDKey = "savedSpotIDKey";
    public boolean resume_1st = false;

    public SharedPreferences getPreference() {
        // The preference is held in a static field, so every instance of this activity shares the
        // first SharedPreferences loaded, opened with mode 0 (private).
        if (preference == null) {
            preference = getSharedPreferences("evsmart", 0);
        }
        return preference;
    }

    public SharedPreferences.Editor getPreferenceEditor() {
        return getPreference().edit();
    }

    /**
     * Returns "" when the key is absent.
     */
    public String getStringValueFromSharedPreference(String key) {
        return getStringValueFromSharedPreference(key, "");
    }

    public String getStringValueFromSharedPreference(String key, String defaultValue) {
        return getPreference().getString(key, defaultValue);
    }

    /**
     * Returns false when the key is absent.
     */
    public Boolean getBooleanValueFromSharedPreference(String key) {
        return getBooleanValueFromSharedPreference(key, false);
    }

    public Boolean getBooleanValueFromSharedPreference(String key, boolean defaultValue) {
        return getPreference().getBoolean(key, defaultValue);
    }

    /**
     * Returns 0 when the key is absent.
     */
    public int getIntegerValueFromSharedPreference(String key) {
        return getIntegerValueFromSharedPreference(key, 0);
    }

    public int getIntegerValueFromSharedPreference(String key, int defaultValue) {
        return getPreference().getInt(key, defaultValue);
    }

    /**
     * apply() updates the in-memory values at once and writes to disk in the background, so a read
     * straight after this call already sees the new value.
     */
    public void setBooleanValue(String key, boolean value) {
        SharedPreferences.Editor preferenceEditor = getPreferenceEditor();
        preferenceEditor.putBoolean(key, value);
        preferenceEditor.apply();
    }

    /**
     * Returns 0 when "nick" has never been stored.
     */
    public int getNick() {
        return getIntegerValueFromSharedPreference("nick");
    }

    /**
     * Returns 0 when "salt" has never been stored.
     */
    public int getSalt() {
        return getIntegerValueFromSharedPreference("salt");
    }

    /**
     * Reads false until the filter has been saved once.
     */
    public boolean getSettingRapidChargerFilter() {
        return getBooleanValueFromSharedPreference("filter_key_only_quick_charger");
    }

    public void setSettingRapidChargerFilter(boolean value) {
        setBooleanValue("filter_key_only_quick_charger", value);
    }

    // 翻訳済み文言を取得する
    public String L(String key) {
        // Every lookup is logged with its key and the text found for it.
        String text = EVService.getInstance().getMergedLang().get(key);
        utilities.INSTANCE.msg("evsupport L_kakko", " " + key + " => " + text);
        return text;
    }

    @Override
    public void onStart() {
        super.onStart();
        utilities.INSTANCE.msg("evsupport LifeCycle", "onStart");
        mapView.onStart();


        utilities.INSTANCE.msg( "evsupport requestLocationUpdates","onStart");



        AlphaTracker.trackScreen("AAeuro/main");
        AlphaTracker.trackEvent("AAeuro", "start", getComponentinfo, 0L);


        optionstatus_send_analytics();




        AlphaTracker.trackScreen("AAeuro/NowLocationSpotlist");


            // A new listener is built on every onStart. onStop unregisters it, so updates only
            // arrive while the activity is started.
            mLocationListener = new LocationListener() {
                @Override
                public void onLocationChanged(Location location) {


                    // GPS時刻
                    long time = location.getTime();
                    speedcaution_flg_getgpstime  = time;
                    Time now_GPS_time = new Time();
                    now_GPS_time.set(time);


                    utilities.INSTANCE.msg( "evsupport requestLocationUpdates", "現在位置を通知してきた GPS時刻：" + now_GPS_time.format2445() + " " + time);

                    double lat = location.getLatitude();
                    double lng = location.getLongitude();
                    utilities.INSTANCE.msg( "evsupport requestLocationUpdates", "Latitude " + lat);
                    utilities.INSTANCE.msg( "evsupport requestLocationUpdates", "Latitude " + lng);


                    // Wall-clock time of receipt is kept next to the GPS time, so the two can be
                    // compared later.
                    speedcaution_flg_getgpstime_date =  new Date().getTime();
                    utilities.INSTANCE.msg( "evsupport requestLocationUpdates", "Date().getTime() " + speedcaution_flg_getgpstime_date);


                    float speed = 0;
                    // When the fix carries no speed, speedcaution_flg keeps its previous value
                    // instead of being reset.
                    if (location.hasSpeed()) {
                        speed = location.getSpeed();//m/秒
                        speedcaution_flg = false;
                        // getSpeed() is in metres per second, so speed * 3600 is metres per hour,
                        // and the flag is set above 10 km/h. For example, 3 m/s gives 10800 >
                        // 10000, so the flag is set; 2.5 m/s gives 9000, so it is not.
                        if(speed* 3600 > 10000){
                            speedcaution_flg = true;
                        }
                    }

                    TextView textView_debugtext7_2 = (TextView) findViewById(R.id.textView_debugtext7_2);
                    textView_debugtext7_2.setText("Location update listner 現在位置を取得 " + "GPS時刻：" + now_GPS_time.format2445());
                    TextView textView_debugtext8_2 = (TextView) findViewById(R.id.textView_debugtext8_2);
                    textView_debugtext8_2.setText("Location update listner " + "Latitude " + lat + " Longitude " + lng + " speed " + speed + " m/s " + ((speed *  3600 ) /1000) + " km/h");
                }
                @Override
                public void onStatusChanged(String provider, int status, Bundle extras) {
                }
                @Override
                public void onProviderEnabled(String provider) {
                }
                @Override
                public void onProviderDisabled(String provider) {
                }
            };

        // 再度パーミッションが許可されたかを判断する
        if (isLocationPermitted()) {
            requestLocation();
        }

    }
    @Override
    public void onPause() {
        super.onPause();
        // MapView needs each host lifecycle call forwarded to it. onStart, onPause, onStop and
        // onDestroy each pass theirs on.
        mapView.onPause();
        // A cancelled java.util.Timer can never schedule again, so a new Timer must be created
        // before cautionmessagetimer is reused after a resume.
        cautionmessagetimer.cancel();
    }
    @Override
    public void onStop() {
        Log.v("LifeCycle", "onStop");
        // Updates are removed before super.onStop(), so no location callback touches the views
        // once the activity is stopped.
        mLocationManager.removeUpdates(mLocationListener);
        mapView.onStop();
        super.onStop();
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.v("LifeCycle", "onDestroy");
        mapView.onDestroy();
    }
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        utilities.INSTANCE.msg("evsupport LifeCycle", "onConfigurationChanged");

    }
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState){
        super.onSaveInstanceState(savedInstanceState);
        utilities.INSTANCE.msg("evsupport LifeCycle", "onSaveInstanceState" + menuposition + " " + spotID);
        savedInstanceState.putInt(savedMenuPositionKey, menuposition);
        savedInstanceState.putInt(savedSpotIDKey, spotID);

        // spotID starts at -1 and every menu click resets it to -1, which is not 0, so the flag is
        // also set in that state. For example, menuposition 0 with spotID -1 sets
        // tonavi_return_resume.
        if(spotID != 0 || menuposition != 0){
            tonavi_return_resume = true;
        }
    }
    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState){
        super.onRestoreInstanceState(savedInstanceState);
        utilities.INSTANCE.msg("evsupport LifeCycle", "onRestoreInstanceState() main ");

        if(savedInstanceState!=null){  // 復帰のときのみ起動する
            // getInt returns 0 for a key that is absent, so menuposition and spotID fall back to 0
            // here, not -1.
            utilities.INSTANCE.msg("evsupport onCreate", savedInstanceState.getInt(savedMenuPositionKey) + " " + savedInstanceState.getInt(savedSpotIDKey));
            menuposition = savedInstanceState.getInt(savedMenuPositionKey);
            spotID = savedInstanceState.getInt(savedSpotIDKey);
        }
    }

    CheckBox mCheckBox_Rapid_Only;

    private MenuAdapter mRootMenuAdapter = new MenuAdapter() {
        @Override
        public int getMenuItemCount() {
            // Position 4 (Debuginfo) can only be listed and clicked when debugmode is on.
            if(debugmode){
                return 5;
            }
            return 4;
        }

        @Override
        public MenuItem getMenuItem(int position) {
            // A position outside 0 to 4 keeps the empty title.
            String title = "";

            if(position == 0){
                title = L("Nearest Stations");
            }

            if(position == 1){
                title = L("Favourites");
            }

            if(position == 2){
                title = L("Recently Visited Stations");
            }

            if(position == 3){
                title = L("My Checked In Stations");
            }

            if(position == 4){
                title = "Debuginfo";
            }
            return new MenuItem.Builder().setTitle(title).setType(0).build();
        }

        @Override
        public void onMenuItemClicked(int menuposit) {
            utilities.INSTANCE.msg( "evsupport NowLocationSpotlist ", " " + menuposit);

            menuposition = menuposit;
            // Any menu selection clears the selected spot, so a saved state after a click never
            // carries an old spot ID.
            spotID=-1;

            // ポジション 現在位置充電スポット
            if (menuposit == 0) {
                AlphaTracker.trackEvent("AAeuro", "menu_select_NowLocationSpotlist", getComponentinfo, 0L);
                AlphaTracker.trackScreen("AAeuro/NowLocationSpotlist");

                utilities.INSTANCE.msg( "evsupport NowLocationSpotlist ", " NowLocationSpotlist");
                now_location();
            }

            // ポジションお気に入り充電スポット
            if (menuposit == 1) {
                AlphaTracker.trackEvent("AAeuro", "menu_select_FaviousSpotlist", getComponentinfo, 0L);
                AlphaTracker.trackScreen("AAeuro/FaviousSpotlist");

                utilities.INSTANCE.msg( "evsupport FaviousSpotlist ", " FaviousSpotlist");
                load_favorite();

            }

            // ポジション目的地充電スポット
            if (menuposit == 2) {
                AlphaTracker.trackEvent("AAeuro", "menu_select_TargetedSpotlist", getComponentinfo, 0L);
                AlphaTracker.trackScreen("AAeuro/TargetedSpotlist");

                utilities.INSTANCE.msg( "evsupport TargetedSpotlist ", " TargetedSpotlist");
                load_targetedspotlist();
            }

            // ポジション使用充電スポット
            if (menuposit == 3) {
                AlphaTracker.trackEvent("AAeuro", "menu_select_UsedSpotlist", getComponentinfo, 0L);
                AlphaTracker.trackScreen("AAeuro/UsedSpotlist");

                utilities.INSTANCE.msg( "evsupport UsedSpotlist ", " UsedSpotlist");
                load_usedspotlist();
            }


            // ポジションデバッグインフォ
            if (menuposit == 4) {
                utilities.INSTANCE.msg( "evsupport FaviousSpotlist ", " FaviousSpotlist");
                load_debuginfo();
            }

        }
    };

    public LocationListener mLocationListener;
    private Button button_mapcenterlocation,button_gpsrefresh;
    public int getGPSlocation_requestcnt;

    public int map_zoom;
    String serverurl;

    @Override
    public void onMapReady(GoogleMap googleMap) {
        utilities.INSTANCE.msg( "evsupport onMapReady","onMapReady: onMapReady");

        String T1 = L("ApplicationName");
        String T2 = L("ChargeTimeLabelRest1");


        utilities.INSTANCE.msg( "evsupport LLLLLL",T1);
        utilities.INSTANCE.msg( "evsupport LLLLLL",T2);



        map = googleMap;
        map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        map.getUiSettings().setMyLocationButtonEnabled(false);
        map.getUiSettings().setZoomControlsEnabled(false);
        map.getUiSettings().setMapToolbarEnabled(false);

        map.setIndoorEnabled(false);

        map.getUiSettings().setTiltGesturesEnabled(false);

        // The left and right padding both equal the list view width minus 95 pixels. For example,
        // a width of 400 gives 305 on each side, which keeps the centre of the map clear of the
        // list.
        map.setPadding(findViewById(R.id.list_view).getWidth() - 95,0,findViewById(R.id.list_view).getWidth() - 95,0);


        utilities.INSTANCE.msg("onMapReady", isLocationPermitted());
        isLocationPermitted();

        try {
            MapsInitializer.initialize(this);
        } catch(Exception e){
            e.printStackTrace();
        }
        // The request counter restarts at 0 each time a map becomes ready, before the fix is
        // requested.
        getGPSlocation_requestcnt = 0;

        getGPSlocation();

        // Without a known fix, the camera opens on fixed fallback coordinates, so it always has a
        // position to centre on.
        if(location == null){
            // 既定の位置を代入
            location = new Location(LocationManager.GPS_PROVIDER);
            location.setLatitude(35.647104);
            location.setLongitude(139.748244);
        }

        // Every new map starts at zoom level 10, whatever zoom the user had before.
        map_zoom = 10;


        // 表示倍率
        int zoom = map_zoom;
        CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(new LatLng(location.getLatitude(),location.getLongitude()), zoom);
        map.animateCamera(cameraUpdate);
        map.moveCamera(cameraUpdate);

        // The style is applied last, once map has been assigned.
        mapstyle_update();
    }

    /**
     * Uses map with no null check, so it must only run after onMapReady has set it.
     */
    public void mapstyle_update(){

        // DAY NIGHTによる処理の分岐を行う
        try {
            boolean success;
            // Only the night bit of uiMode is tested. Any other value, including undefined,
            // selects the day style.
            if ((getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES) {
                success = map.setMapStyle(MapStyleOptions.loadRawResourceStyle(this, R.raw.aa_mapstyle_night));
            } else {
                success = map.setMapStyle(MapStyleOptions.loadRawResourceStyle(this, R.raw.aa_mapstyle_day));
            }
            // A style that fails to parse is only logged, and the map keeps its previous style.
            if (!success) {
                Log.e("onMapReady", "Style parsing failed.");
            }
        } catch (Resources.NotFoundException e) {
            Log.e("onMapReady", "Can't find style. Error: ", e);
        }
    }

}
