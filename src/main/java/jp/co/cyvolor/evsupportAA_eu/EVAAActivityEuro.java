/*
 * Drives an Android Auto screen that lists charging spots next to a Google map, shows a detail
 * page for a chosen spot, and hands that spot to navigation or the phone dialer. Spot lists come
 * from the server on worker threads. now_location, load_favorite, load_targetedspotlist and
 * load_usedspotlist fill near_json or favorite_navitospoint_activityLog_json; setData then picks
 * one filtered JSONArray into datas_spot, and AsyncAppTask_PagedListview attaches
 * pagedlistviewAdapter to the list. The adapter and the nested helper classes read and write the
 * activity's public fields, and background threads post their view changes to mHandler or start
 * AsyncAppTask_PagedListview. nearAA_run_flg marks which list is current, so a late response for
 * another list is dropped; spotID and menuposition go into the saved state so a recreated activity
 * can reselect the last spot.
 */
package jp.co.cyvolor.evsupportAA_eu;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.drawable.VectorDrawable;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.format.Time;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.android.apps.auto.sdk.CarActivity;
import com.google.android.apps.auto.sdk.CarUiController;
import com.google.android.apps.auto.sdk.MenuAdapter;
import com.google.android.apps.auto.sdk.MenuController;
import com.google.android.apps.auto.sdk.MenuItem;
import com.google.android.apps.auto.sdk.StatusBarController;
import com.google.android.apps.auto.sdk.notification.CarNotificationExtender;
import com.google.android.gms.car.support.PagedListView;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.VisibleRegion;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Calendar;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;
import jp.co.cyvolor.evsupport_eu.EVTracker;
import jp.co.cyvolor.evsupport_eu.R;
import jp.co.cyvolor.evsupport_eu.models.EVService;
import jp.co.cyvolor.evsupport_eu.other.utilities;
import jp.evvitor.android.AlphaDebug;
import jp.evvitor.android.AlphaTracker;
import jp.evvitor.evsmart.model.EVServiceBase;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * Main screen of the EV support activity for Europe: shared preference access, map setup,
 * location listening, menu handling and the activity lifecycle callbacks.
 *
 * Android Auto screen that shows a map, a list of charging spots and a spot detail page. It
 * receives the map through onMapReady, because getMapAsync is called with this activity.
 *
 * Android Auto screen that shows spot lists, a spot detail page and a map, and sends the chosen
 * spot to the server when navigating there.
 *
 * Suppresses deprecation warnings such as the one for Resources.getColor(int) used by the color
 * helpers.
 *
 * Android Auto activity that shows charging spots as a paged list next to a Google map. Row i of
 * the list maps to datas_spot[i] and datas_distance[i].
 *
 * Its public fields are shared with the nested adapter, which reads the spot data and writes the
 * selected spot's details into them.
 */
@SuppressWarnings({"ConstantConditions", "MissingOverride", "deprecation"})
public class EVAAActivityEuro extends CarActivity implements OnMapReadyCallback{
    // Extra key, set to true on the intent that postBatteryNotification gives to the car
    // notification's action.
    private static final String KEY_BATTERY_NOTIFICATION_INTENT = "batteryNotification";
    // Static, so every instance of the activity shares the one object that getPreference loads on
    // first use.
    private static SharedPreferences preference;
    private static final int BATTERY_NOTIFICATION_ID = 1;
    protected static final String NAME_KEY = "NAME";
    // Location 情報
    private Location mLocation ;
    // ロケーションマネージャ
    private LocationManager mLocationManager;
    // Gets onCreate, onStart, onResume, onPause, onStop and onDestroy from the matching activity
    // callbacks, because a MapView has to be driven by its host's lifecycle.
    public MapView mapView;
    // Null until onMapReady assigns it. The zoom buttons, the timer's padding update, mapspot and
    // the no-spot camera move all dereference it.
    public GoogleMap map;
    // These are the values getItemViewType returns: VIEW_TYPE_NOSPOT when datas_spot is empty,
    // VIEW_TYPE_SPOT otherwise. onCreateViewHolder inflates a different row layout for each.
    public static final int VIEW_TYPE_SPOT = 1;
    public static final int VIEW_TYPE_NOSPOT = 0;
    // descclose reads this when it returns to the preview section. A value of zero hides both
    // closed-notes indicator icons, and any other value shows them.
    public int ClosedNotesExtflg;
    String agreed_ver;
    // onCreate and onResume schedule it through cautionmessagetimer_start, and onPause cancels it.
    // Each tick drives the caution countdown and the map resize.
    Timer cautionmessagetimer;
    CheckBox checkBox_card;
    CheckBox checkBox_highspeedcharger;
    /**
     * -1 means no row is selected. Binding position 0 while it is -1 selects row 0 and sets it to
     * 0, so later binds don't select it again.
     *
     * List position compared against each row's position to pick the selected colour variant.
     */
    public int clicked_pos;
    // The list mode last passed to setData: 1 for now_location, 2 for load_favorite, 3 for
    // load_targetedspotlist and 4 for load_usedspotlist. The title, the no-spot text and
    // descclose's setTitle call follow it.
    public int datamode;
    // Per-row slots written by getAvailability: the badge text, the point ID the slot was filled
    // for, and a colour keyword. Comparing the stored ID with a row's point ID lets a bind ignore
    // a slot filled for another spot.
    public String[] datas_Availability1;
    public int[] datas_Availability1_pointid;
    public String[] datas_Availability1_textcolor;
    public String[] datas_Availability2;
    public int[] datas_Availability2_pointid;
    public String[] datas_Availability2_textcolor;
    // Per-row distance text from the server, reset to all nulls by setData. When a slot is null,
    // onBindViewHolder starts a getDistance fetch; when it is filled, the text is shown directly.
    public String[] datas_distance;
    // Raw availability response for each row, stored by getAvailability before it parses the
    // response.
    public String[] datas_manku_json;
    // Must be non-null before the adapter is attached, because getItemCount and getItemViewType
    // call length() on it without a check.
    public JSONArray datas_spot;
    // Read from the debug preference in onCreate. When it is true, the root menu gains a fifth
    // Debuginfo item.
    public boolean debugmode;
    // The spot shown on the detail page, filled by show_desc. The detail page's navigation button
    // and phoneintent read these fields, while the map's navigation button reads the pin_ fields
    // instead.
    public double desc_selected_Latitude;
    public double desc_selected_Longitude;
    public String desc_selected_Name;
    public int desc_selected_PointId;
    public String desc_selected_Postal;
    public String desc_selected_phone_number;
    // True while the detail page is open. In that state setTitle leaves the menu button and the
    // title as they are.
    boolean descriotion_display;
    //サーバからのJSONを保存する変数
    public JSONObject favorite_navitospoint_activityLog_json;
    // Raw text of the last favourites, navigation or used-spot response;
    // favorite_navitospoint_activityLog_json is parsed from it.
    public String favorite_navitospoint_activityLog_json_string;
    public boolean flg_day_night;
    public boolean flg_parkingbrake;
    // A fixed label built in onCreate and passed as the third argument of the AlphaTracker events.
    public String getComponentinfo;
    private LinearLayout ll;
    // The list, loading, detail and debug panels are looked up once in onCreate. Each loader shows
    // one panel and makes the others invisible instead of removing views.
    private LinearLayout ll_debuginfo;
    private LinearLayout ll_desc;
    private LinearLayout ll_list;
    private LinearLayout ll_loading;
    // GPS情報
    Location location;
    // Shown after a list request gives up. Its click reruns whichever loader spotdatareloadmode
    // names.
    Button mButton_spotdatareload;
    // A single adapter, built at the end of onCreate and attached again by each
    // AsyncAppTask_PagedListview.
    private pagedlistviewAdapter mCarListAdapter;
    // Scroll bar for the detail page. Its pagination callback scrolls the detail ScrollView in
    // 120-pixel steps.
    EVAAPagedScrollBarView mEVAAPagedScrollBarView_descpage;
    /** 地図によるピン指定 */
    public Marker mMarker;
    private String mName;
    private PagedListView mPagedListView;
    ProgressBar mProgressBar_loading;
    TextView mRapidOnlyTextView;
    ScrollView mScrollView_descpage;
    private TextView mTextInput;
    TextView mTextView_loading;
    // Index of the root menu item last chosen, 0 to 4. listreload reruns the loader for it, and it
    // is kept in the saved instance state.
    public int menuposition;
    // Created on the first getGPSlocation pass that has a fix, a loadable icon and a ready map;
    // after that it is only moved.
    Marker myLocationMarker;
    //モードごとの実行フラグ
    public boolean[] nearAA_run_flg;
    // Parsed response of the nearby request. setData in mode 1 takes one of its four filtered
    // arrays.
    public JSONObject near_json;
    public String near_json_string;
    //ユーザ情報
    public int nick_id;
    // getNickAndSalt sets this to an empty string. It is then sent unchanged in request parameters
    // and in the x-mmcuser header.
    public String nick_mmcUserID;
    public String nick_name;
    public int nick_salt;
    // Reference point for mapspot's zoom estimate and for the camera when a list is empty;
    // getspotdata copies it from location before its request.
    public double now_position_Latitude;//現在地情報（緯度）
    public double now_position_Longitude;//現在地情報（経度）
    // Set to true by onCreate. If onCreate finds it already true on the same instance, it only
    // logs that.
    public boolean onexecflg;
    // The spot currently pinned on the map. mapspot writes these fields, mapspot_clear resets
    // them, and the map navigation button sends them to to_navi.
    public String pin_Postal;
    public double pin_SpotLatitude;
    public double pin_SpotLognitude;
    public int pin_SpotPointID;
    public String pin_Spotname;
    // Detail page state: "prev" shows the preview section and "main" the full section. show_desc
    // sets it to prev, the next button toggles it, and descclose reads it, so it must be set
    // before descclose runs.
    String print_desc_mode;
    // Number of one-second ticks left for the caution overlay. A qualifying tap sets it to 3, and
    // the timer counts it down.
    int speedcaution_displaycount;
    // Set from the last location update that had a speed. It is true when that speed exceeds 10000
    // metres per hour, that is, above 10 km/h.
    boolean speedcaution_flg;
    // GPS timestamp and wall-clock time of the last update. The detail-page tap compares only the
    // wall-clock value and requires it to be at most 3 seconds old.
    long speedcaution_flg_getgpstime;
    long speedcaution_flg_getgpstime_date;
    // Filter flags that decide which JSON array setData uses. spot_highspeed_only mirrors the
    // rapid-only checkbox and its preference.
    public boolean spot_highspeed_only; //false
    public boolean spot_use_card; //false
    /**
     * Set to 2, 3 or 4 by the list fetch for the mode being loaded.
     *
     * The only assignment shown sets this to 1 when a request starts.
     */
    int spotdatareloadmode;
    // When this is true, the next onResume skips reloading and clears the flag. Navigation,
    // dialling and onSaveInstanceState set it so the screen is kept on return.
    public boolean tonavi_return_resume;
    public int webView_loadafter_show_desc;
    /**
     * Created with the activity, so its posts run on the main thread.
     *
     * Created during field initialisation, so it posts to the looper of the thread that builds the
     * activity. The empty-list and details labels are set through it, not straight from the bind
     * or click code.
     *
     * Created without an explicit looper, so it runs posted work on the looper of the thread that
     * constructs the activity; the worker thread posts all view changes through it.
     *
     * Posted Runnables run on the thread that constructed the activity.
     */
    public final Handler mHandler = new Handler();
    // Shared by the detail close, previous and next buttons: a click within 600 ms of the last
    // accepted one is ignored.
    private long mLastClickTime = 0L;
    // 最後に選択した SpotID
    int spotID = -1;
    // Bundle keys under which onSaveInstanceState stores menuposition and spotID.
    String savedMenuPositionKey = "savedMenuPositionKey";
    String savedSpotIDKey = "savedSpotIDKey";
    public boolean resume_1st = false;

    // Loads the "evsmart" preferences in mode 0 once and reuses the static copy. Other methods
    // still call getSharedPreferences("evsmart", 0) themselves and reach the same file.
    public SharedPreferences getPreference() {
        if (preference == null) {
            preference = getSharedPreferences("evsmart", 0);
        }
        return preference;
    }

    // Returns a new editor on each call, so changes must be applied or committed on that same
    // editor.
    public SharedPreferences.Editor getPreferenceEditor() {
        return getPreference().edit();
    }

    // A missing key comes back as an empty string.
    public String getStringValueFromSharedPreference(String key) {
        return getStringValueFromSharedPreference(key, "");
    }

    public String getStringValueFromSharedPreference(String key, String defaultValue) {
        return getPreference().getString(key, defaultValue);
    }

    // A missing key comes back as false.
    public Boolean getBooleanValueFromSharedPreference(String key) {
        return getBooleanValueFromSharedPreference(key, false);
    }

    public Boolean getBooleanValueFromSharedPreference(String key, boolean defaultValue) {
        return getPreference().getBoolean(key, defaultValue);
    }

    // A missing key comes back as 0.
    public int getIntegerValueFromSharedPreference(String key) {
        return getIntegerValueFromSharedPreference(key, 0);
    }

    public int getIntegerValueFromSharedPreference(String key, int defaultValue) {
        return getPreference().getInt(key, defaultValue);
    }

    // apply writes in the background, but the in-memory preferences change at once, so a read
    // right after sees the new value.
    public void setBooleanValue(String key, boolean value) {
        SharedPreferences.Editor preferenceEditor = getPreferenceEditor();
        preferenceEditor.putBoolean(key, value);
        preferenceEditor.apply();
    }

    // Stored user number, 0 when absent; isLoggedin treats 0 as not logged in.
    public int getNick() {
        return getIntegerValueFromSharedPreference("nick");
    }

    public int getSalt() {
        return getIntegerValueFromSharedPreference("salt");
    }

    // Rapid-charger-only filter, false when it was never set. preferences_setting copies it into
    // spot_highspeed_only.
    public boolean getSettingRapidChargerFilter() {
        return getBooleanValueFromSharedPreference("filter_key_only_quick_charger");
    }

    public void setSettingRapidChargerFilter(boolean value) {
        setBooleanValue("filter_key_only_quick_charger", value);
    }

    // 翻訳済み文言を取得する
    public String L(String key) {
        // Looks the key up in the merged language table of the EVService instance, passes the key
        // and its text to the message helper, and returns the text.
        String text = EVService.getInstance().getMergedLang().get(key);
        utilities.INSTANCE.msg("evsupport L_kakko", " " + key + " => " + text);
        return text;
    }

    @Override
    public void onStart() {
        super.onStart();
        utilities.INSTANCE.msg("evsupport LifeCycle", "onStart");
        // Forwards onStart to the MapView before anything else in this method touches the map.
        mapView.onStart();


        utilities.INSTANCE.msg( "evsupport requestLocationUpdates","onStart");


        AlphaTracker.trackScreen("AAeuro/main");
        AlphaTracker.trackEvent("AAeuro", "start", getComponentinfo, 0L);


        // Reports the current combination of the rapid-only and card filters.
        optionstatus_send_analytics();


        AlphaTracker.trackScreen("AAeuro/NowLocationSpotlist");


            // A new listener is built on each start. onStop has already removed the previous one
            // with removeUpdates, so the old instance is no longer registered when it is replaced.
            mLocationListener = new LocationListener() {
                @Override
                public void onLocationChanged(Location location) {


                    // GPS時刻
                    long time = location.getTime();
                    // Records the fix's own timestamp. The caution check uses the wall-clock time
                    // stored further down, not this value.
                    speedcaution_flg_getgpstime  = time;
                    Time now_GPS_time = new Time();
                    now_GPS_time.set(time);


                    utilities.INSTANCE.msg( "evsupport requestLocationUpdates", "現在位置を通知してきた GPS時刻：" + now_GPS_time.format2445() + " " + time);

                    double lat = location.getLatitude();
                    double lng = location.getLongitude();
                    utilities.INSTANCE.msg( "evsupport requestLocationUpdates", "Latitude " + lat);
                    utilities.INSTANCE.msg( "evsupport requestLocationUpdates", "Latitude " + lng);


                    // Wall-clock time of this update. A tap on the detail page compares against it
                    // and needs a reading no older than 3 seconds.
                    speedcaution_flg_getgpstime_date =  new Date().getTime();
                    utilities.INSTANCE.msg( "evsupport requestLocationUpdates", "Date().getTime() " + speedcaution_flg_getgpstime_date);


                    // Speed stays 0, and the flag keeps its earlier value, when the fix carries no
                    // speed.
                    float speed = 0;
                    if (location.hasSpeed()) {
                        speed = location.getSpeed();//m/秒
                        speedcaution_flg = false;
                        // speed is in m/s, so speed*3600 is metres per hour, and above 10000 means
                        // above 10 km/h. Example: 3 m/s gives 10800, which turns the flag on; 2.5
                        // m/s gives 9000, which turns it off.
                        if(speed* 3600 > 10000){
                            speedcaution_flg = true;
                        }
                    }

                    // Shows the fix on the debug panel; the km/h figure there is speed*3600/1000.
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
            // Registers mLocationListener for GPS updates. Without either location permission no
            // updates are requested and the listener stays unused.
            requestLocation();
        }

    }
    @Override
    public void onPause() {
        super.onPause();
        mapView.onPause();
        // onCreate starts the timer before the first onPause, so there is a timer to cancel here.
        // onResume schedules a new one.
        cautionmessagetimer.cancel();
    }
    @Override
    public void onStop() {
        Log.v("LifeCycle", "onStop");
        // Unregisters the listener that requestLocation registered. mLocationManager stays null if
        // requestLocation never ran, hence the check.
        if (mLocationManager != null) mLocationManager.removeUpdates(mLocationListener);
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
        // menuposition and spotID are saved so that onCreate or onRestoreInstanceState can
        // reselect the list and the spot.
        savedInstanceState.putInt(savedMenuPositionKey, menuposition);
        savedInstanceState.putInt(savedSpotIDKey, spotID);

        // With the defaults (menu 0, spotID -1) the test is already true, so the flag is set
        // unless both values are exactly 0. The next onResume then keeps the current list instead
        // of reloading it.
        if(spotID != 0 || menuposition != 0){
            tonavi_return_resume = true;
        }
    }
    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState){
        super.onRestoreInstanceState(savedInstanceState);
        utilities.INSTANCE.msg("evsupport LifeCycle", "onRestoreInstanceState() main ");

        // Repeats the restore that onCreate already did from the same bundle.
        if(savedInstanceState!=null){  // 復帰のときのみ起動する
            utilities.INSTANCE.msg("evsupport onCreate", savedInstanceState.getInt(savedMenuPositionKey) + " " + savedInstanceState.getInt(savedSpotIDKey));
            menuposition = savedInstanceState.getInt(savedMenuPositionKey);
            spotID = savedInstanceState.getInt(savedSpotIDKey);
        }
    }

    CheckBox mCheckBox_Rapid_Only;

    // Root menu of the car UI. Positions 0 to 3 start the four list loaders, and position 4,
    // offered only in debug mode, opens the debug panel.
    private MenuAdapter mRootMenuAdapter = new MenuAdapter() {
        @Override
        public int getMenuItemCount() {
            // The item count decides whether position 4 is ever requested, so the Debuginfo title
            // appears only in debug mode.
            if(debugmode){
                return 5;
            }
            return 4;
        }

        @Override
        public MenuItem getMenuItem(int position) {
            // A position outside 0 to 4 falls through with an empty title.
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

            // The choice is remembered for listreload and the saved state. spotID is cleared so
            // the new list does not reselect a spot from the old one.
            menuposition = menuposit;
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

    // Built in onStart, registered by requestLocation and removed in onStop.
    public LocationListener mLocationListener;
    private Button button_mapcenterlocation,button_gpsrefresh;
    // Counts calls to getGPSlocation, not loop passes; onCreate and onMapReady reset it to 0.
    public int getGPSlocation_requestcnt;

    // Last zoom set by onMapReady, the zoom buttons or mapspot. The buttons keep it between 2 and
    // 21.
    public int map_zoom;
    //サーバURL
    String serverurl;

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // Runs once the map requested with getMapAsync in onCreate is ready. Until then the map
        // field is null.
        utilities.INSTANCE.msg( "evsupport onMapReady","onMapReady: onMapReady");

        // T1 and T2 are looked up only for the two log lines below.
        String T1 = L("ApplicationName");
        String T2 = L("ChargeTimeLabelRest1");


        utilities.INSTANCE.msg( "evsupport LLLLLL",T1);
        utilities.INSTANCE.msg( "evsupport LLLLLL",T2);


        // Stores the map for the rest of the activity, then turns off the built-in location
        // button, zoom controls, toolbar, indoor maps and tilt gestures; the screen has its own
        // zoom buttons.
        map = googleMap;
        map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        map.getUiSettings().setMyLocationButtonEnabled(false);
        map.getUiSettings().setZoomControlsEnabled(false);
        map.getUiSettings().setMapToolbarEnabled(false);

        map.setIndoorEnabled(false);

        map.getUiSettings().setTiltGesturesEnabled(false);

        // Pads the left and right sides by the list width minus 95 pixels. Example: a 400-pixel
        // list gives 305 on each side. The timer later sets the same padding using 100 instead of
        // 95.
        map.setPadding(findViewById(R.id.list_view).getWidth() - 95,0,findViewById(R.id.list_view).getWidth() - 95,0);


        utilities.INSTANCE.msg("onMapReady", isLocationPermitted());
        isLocationPermitted();

        // An initialisation failure is only printed, and the method carries on with the map it
        // already has.
        try {
            MapsInitializer.initialize(this);
        } catch(Exception e){
            e.printStackTrace();
        }
        // Resets the call counter before the blocking location scan below.
        getGPSlocation_requestcnt = 0;

        getGPSlocation();

        // Without any fix, the camera starts at fixed built-in coordinates.
        if(location == null){
            // 既定の位置を代入
            location = new Location(LocationManager.GPS_PROVIDER);
            location.setLatitude(35.647104);
            location.setLongitude(139.748244);
        }

        // Starting zoom is 10. The zoom buttons later start from the camera's actual zoom rather
        // than from this field.
        map_zoom = 10;


        // 表示倍率
        int zoom = map_zoom;
        CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(new LatLng(location.getLatitude(),location.getLongitude()), zoom);
        // animateCamera starts a move, and moveCamera then applies the same update at once.
        map.animateCamera(cameraUpdate);
        map.moveCamera(cameraUpdate);

        // Applies the day or night style that matches the current ui mode.
        mapstyle_update();
    }

    public void mapstyle_update(){

        // DAY NIGHTによる処理の分岐を行う
        try {
            boolean success;
            // Night mode loads the night style resource and any other mode the day style.
            // setMapStyle returns false when the style cannot be parsed, which is only logged.
            if ((getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES) {
                success = map.setMapStyle(MapStyleOptions.loadRawResourceStyle(this, R.raw.aa_mapstyle_night));
            } else {
                success = map.setMapStyle(MapStyleOptions.loadRawResourceStyle(this, R.raw.aa_mapstyle_day));
            }
            if (!success) {
                Log.e("onMapReady", "Style parsing failed.");
            }
        } catch (Resources.NotFoundException e) {
            // A missing raw resource is logged, and the map keeps its current style.
            Log.e("onMapReady", "Can't find style. Error: ", e);
        }
    }


	@Override
	public void onCreate(Bundle savedInstanceState) {
		utilities.INSTANCE.msg("evsupport LifeCycle","onCreate");
		super.onCreate(savedInstanceState);
		EVTracker.boot(this);


		///////Restore saved property
		if(savedInstanceState != null){
			// Restores the menu position and spot ID saved by onSaveInstanceState. On a fresh
			// start both keep their field defaults, 0 and -1.
			utilities.INSTANCE.msg("evsupport onCreate", "" + savedInstanceState.getInt(savedMenuPositionKey) + " " + savedInstanceState.getInt(savedSpotIDKey));
			menuposition = savedInstanceState.getInt(savedMenuPositionKey);
			spotID = savedInstanceState.getInt(savedSpotIDKey);
		}

		///////View setting
		setContentView(getLayoutInflater().inflate(R.layout.car_activity_maineuro, null));

		// Set up the title in the status bar.
		getCarUiController().getStatusBarController().setTitle(getString(
				android.support.car.ui.R.string.app_name));

		// Fixed label built from the package name and a literal class label; it is the third
		// argument of the AlphaTracker events.
		getComponentinfo = "ComponentInfo{"+ getPackageName() + "/EVAAActivity2}";

		//uimode
		int uimode;
		// uiMode is read here only for logging. set_daynight_rescolor and mapstyle_update test the
		// night bits themselves.
		uimode = getResources().getConfiguration().uiMode;
		utilities.INSTANCE.msg("evsupport uiMode", "uiMode" + uimode);

		// Marks in the preferences that the car screen has started. getspotdata sets the same key
		// to false when the user is not logged in or has not agreed.
		SharedPreferences.Editor editor = getPreferenceEditor();
		editor.putBoolean("startaa", true);
		editor.apply();

		debugmode = false;


		///////Setting menu listener
		getCarUiController().getMenuController().setRootMenuAdapter(mRootMenuAdapter);

		//menu visible
		setMenuControllerVisibility(true);


		//first tutorial
		findViewById(R.id.FrameLayout_tutorial1).setVisibility(View.INVISIBLE);
		findViewById(R.id.FrameLayout_tutorial2).setVisibility(View.INVISIBLE);

		if(checkagree() && isLoggedin()) {
			findViewById(R.id.FrameLayout_firsttutorial).setVisibility(View.GONE);
		} else {
			findViewById(R.id.FrameLayout_firsttutorial).setVisibility(View.GONE);
		}
		// Tapping the tutorial hides it and commits the firsttutorial flag synchronously.
		findViewById(R.id.LinearLayout_firsttutorial).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				findViewById(R.id.FrameLayout_firsttutorial).setVisibility(View.GONE);

				SharedPreferences.Editor editor = getPreferenceEditor();
				editor.putBoolean("firsttutorial", true);
				editor.commit();
			}
		});

		//日中夜間
		flg_day_night = false;
		flg_parkingbrake = false;
		// Starts with the main layout visible and the debug panel hidden.
		findViewById(R.id.linearLayout_main).setVisibility(View.VISIBLE);
		findViewById(R.id.linearLayout_debuginfo).setVisibility(View.INVISIBLE);


		///////
		if(onexecflg ==true){
			utilities.INSTANCE.msg("evsupport !!!onCreate", "onexecflg=true");
		}
		// Resets the per-screen state: the detail flag, the caution flag and times, the caution
		// count and the GPS call counter.
		onexecflg = true;
		descriotion_display = false;
		speedcaution_flg = false;
		speedcaution_flg_getgpstime = 0;
		speedcaution_flg_getgpstime_date = 0;
		speedcaution_displaycount = 0;
		getGPSlocation_requestcnt = 0;

		// Ten slots, of which the loaders use indexes 1 to 4 for the list modes.
		nearAA_run_flg = new boolean[10];

		debugmode = false;
		try {//debug

			// A failure while reading the debug flag is caught and leaves debugmode false.
			debugmode = getBooleanValueFromSharedPreference("debug");
			if (!debugmode) {
				utilities.INSTANCE.msg("evsupport debugmode", "false");
			} else {
				utilities.INSTANCE.msg("evsupport debugmode", "true");
			}
		}catch(Exception e){
			utilities.INSTANCE.msg("evsupport getserverurl", "EVService.getInstanceOrMake Exception");
			e.printStackTrace();
		}
		// The server URL and the user IDs are loaded here, because now_location further down sends
		// requests that need both.
		getserverurl();
		getNickAndSalt();


		spot_use_card=false;
		spot_highspeed_only=false;

		// Reads the rapid-only preference into spot_highspeed_only and the checkbox, after the two
		// filter flags were cleared above.
		preferences_setting();

		utilities.INSTANCE.msg("evsupport oncreate", "tonavi_return_resume false");
		// Cleared so that the first onResume after creation reloads the nearby list.
		tonavi_return_resume = false;


		///////Location setting
		(mapView = (MapView) findViewById(R.id.map2)).onCreate(savedInstanceState);
		// Registers this activity for onMapReady; map stays null until that callback runs.
		mapView.getMapAsync(this);

		// Caches the four panels that the load methods switch between.
		ll_list = (LinearLayout) findViewById(R.id.linearLayout_list) ;
		ll_loading = (LinearLayout) findViewById(R.id.linearLayout_loading) ;
		ll_desc = (LinearLayout) findViewById(R.id.linearLayout_desc) ;
		ll_debuginfo = (LinearLayout) findViewById(R.id.linearLayout_debuginfo) ;


		//現在地取得
		now_location();

		//CheckBox_Rapid_Only
		findViewById(R.id.CheckBox_Rapid_Only).post(new Runnable() {
			@Override
			public void run() {
				// Deferred with post so the checkbox is looked up after the current layout work.
				// It mirrors spot_highspeed_only and drops its own label text; reflesh_labels puts
				// the label in a separate view.
				mCheckBox_Rapid_Only = (CheckBox) findViewById(R.id.CheckBox_Rapid_Only);

				//preferenceから読み出し
				mCheckBox_Rapid_Only.setChecked(spot_highspeed_only);
				mCheckBox_Rapid_Only.setText("");//非表示にする

			}
		});
		findViewById(R.id.CheckBox_Rapid_Only).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				((LinearLayout) findViewById(R.id.LinearLayout_nospot)).setVisibility(View.GONE);
				((PagedListView) findViewById(R.id.list_view)).setVisibility(View.VISIBLE);

				// A toggle stores the filter, re-slices the response already loaded with setData
				// and rebuilds the list without a new server request.
				spot_highspeed_only = mCheckBox_Rapid_Only.isChecked();
				setSettingRapidChargerFilter(spot_highspeed_only);

				setData(datamode);
				new AsyncAppTask_PagedListview(datamode).execute();
				optionstatus_send_analytics();
			}
		});

		//button_gpsrefresh
		findViewById(R.id.button_gpsrefresh).post(new Runnable() {
			@Override
			public void run() {
				button_gpsrefresh = (Button) findViewById(R.id.button_gpsrefresh);
			}
		});
		findViewById(R.id.button_gpsrefresh).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Reruns the blocking location scan on the main thread. It can loop for up to 31
				// passes while no fresh fix exists.
				getGPSlocation();
			}
		});
		findViewById(R.id.linearLayout_desc_main_descwrap).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				utilities.INSTANCE.msg("evsupport time", " " + ((new Date()).getTime()/1000 - speedcaution_flg_getgpstime_date/1000));
				// Shows the caution overlay only while moving faster than 10 km/h and when the
				// last update came at most 3 seconds ago. Example: an update at 100 s and a tap at
				// 103 s gives 3 and shows it; a tap at 104 s does not.
				if(speedcaution_flg && ((new Date()).getTime()/1000 - speedcaution_flg_getgpstime_date/1000)<=3) {
					// Adding 3 and capping at 3 gives 3 for any count of 0 or more, so each
					// qualifying tap restarts a three-tick display.
					speedcaution_displaycount = speedcaution_displaycount + 3;
					if (speedcaution_displaycount >= 3) {
						speedcaution_displaycount = 3;
					}
					findViewById(R.id.FrameLayout_cautionmessage).setVisibility(View.VISIBLE);
				}
			}
		});

		//EVAAPagedScrollBarView_descpage
		mEVAAPagedScrollBarView_descpage = (EVAAPagedScrollBarView) findViewById(R.id.EVAAPagedScrollBarView_descpage);

		// Scrolls the detail page one 120-pixel step per pagination event, in the direction the
		// scroll bar reports.
		mEVAAPagedScrollBarView_descpage.setPaginationListener(new EVAAPagedScrollBarView.PaginationListener() {
			@Override
			public void onPaginate(int direction) {

				//position_px
				int by_yscroll = 120;
				LinearLayout ll_desc_body = ((LinearLayout) findViewById(R.id.linearLayout_desc_body));
				ScrollView ScrollView_descpage2 = ((ScrollView) findViewById(R.id.ScrollView_descpage));
				LinearLayout temp = ((LinearLayout) findViewById(R.id.linearLayout_desc_main_descwrap));
				utilities.INSTANCE.msg("evsupport sv ll ", " "+temp.getMeasuredHeight()+" "+ll_desc_body.getHeight());

				//direction: 0 = up, 1 = down
				if (direction == 0) {
					// Up: one 120-pixel step, but never above the top. Example: scrollY 50 gives
					// -70, and the check turns that into 0.
					by_yscroll = ScrollView_descpage2.getScrollY()-120;
					if(ScrollView_descpage2.getScrollY() < 120){
						by_yscroll = 0;
					}
				} else if (direction == 1) {
					// Down: one step, capped at the content height minus the viewport height.
					// Example: scrollY 300 with content 1000 and viewport 600 gives 420, which is
					// capped to 400.
					by_yscroll = ScrollView_descpage2.getScrollY()+120;
					if(temp.getMeasuredHeight() - ll_desc_body.getHeight() < by_yscroll) {
						by_yscroll = temp.getMeasuredHeight() - ll_desc_body.getHeight();
					}
				} else {
					utilities.INSTANCE.msg("evsupport onPaginate", "onPaginate: else");
					// Should not get here, if it does... something is wrong.
					Log.e("PagedListView", "Unknown pagination direction (" + direction
							+ ")");
				}

				// The scroll is posted with the target bound through setParam, so the Runnable
				// keeps the value computed now.
				ScrollView_descpage2.post(new Runnable() {
						//手動スクロール
					int by_yscroll;

					public Runnable setParam(int yscroll){
						by_yscroll = yscroll;
						return this;
					}
						@Override
						public void run() {
							((ScrollView) findViewById(R.id.ScrollView_descpage)).scrollTo(0, this.by_yscroll);
						}
					}.setParam(by_yscroll));

				utilities.INSTANCE.msg("evsupport by_yscroll", "by_yscroll: "+by_yscroll);

			}
		});

		mEVAAPagedScrollBarView_descpage.setVisibility(View.VISIBLE);

		//ScrollView_descpage
		mScrollView_descpage = (ScrollView) findViewById(R.id.ScrollView_descpage);
		mScrollView_descpage.getViewTreeObserver().addOnScrollChangedListener( new ViewTreeObserver.OnScrollChangedListener() {
			@Override
			public void onScrollChanged() {
				utilities.INSTANCE.msg("evsupport !!!onScrollChanged","y:" + mScrollView_descpage.getScrollY());
				EVAAPagedScrollBarView mEVAAPagedScrollBarView_descpage2 = (EVAAPagedScrollBarView) findViewById(R.id.EVAAPagedScrollBarView_descpage);
				LinearLayout ll_desc_body = ((LinearLayout) findViewById(R.id.linearLayout_desc_body));
				LinearLayout temp = ((LinearLayout) findViewById(R.id.linearLayout_desc_main_descwrap));
				ScrollView ScrollView_descpage2 = ((ScrollView) findViewById(R.id.ScrollView_descpage));

				// Gives the scroll bar the scrollable range (content minus viewport minus 1), the
				// current offset, and a track height that is 0 when the content fits. Example:
				// content 1000 and viewport 600 give range 399 and track 1000.
				int maxSROLLindicatorHeight = temp.getMeasuredHeight();
				int scrollTrackHeight = 0;
				if (temp.getMeasuredHeight() - ll_desc_body.getHeight() > 0) {
					scrollTrackHeight = maxSROLLindicatorHeight;
				}
				mEVAAPagedScrollBarView_descpage2.setParameters(temp.getMeasuredHeight() - ll_desc_body.getHeight()-1, ScrollView_descpage2.getScrollY(), scrollTrackHeight, true);

			}
		});

		//desc close
		findViewById(R.id.FloatingActionButton_descclose).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Ignores a tap that comes within 600 ms of the last one accepted by any detail
				// button sharing mLastClickTime.
				if (SystemClock.elapsedRealtime() - mLastClickTime < 600) {
					return;
				}
				mLastClickTime = SystemClock.elapsedRealtime();

				descclose();
			}
		});
		findViewById(R.id.TextView_descclose).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				if (SystemClock.elapsedRealtime() - mLastClickTime < 600) {
					return;
				}
				mLastClickTime = SystemClock.elapsedRealtime();

				descclose();
			}
		});
		findViewById(R.id.LinearLayout_desc_prev).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Same 600 ms guard; the previous-page button also ends in descclose.
				if (SystemClock.elapsedRealtime() - mLastClickTime < 600) {
					return;
				}
				mLastClickTime = SystemClock.elapsedRealtime();

				descclose();
			}
		});


		//listreload_butotn
		findViewById(R.id.LinearLayout_listreload).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Requests a garbage collection, refreshes the label text and reruns the current
				// list's loader after listreload's 250 ms delay.
				System.gc();
				reflesh_labels();
				listreload();
			}
		});

		//to_nav_detail
		((LinearLayout)findViewById(R.id.LinearLayout_navi)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AlphaTracker.trackEvent("AAeuro", "to_navigation_from_desc", getComponentinfo, 0l);
				// Navigates to the spot on the detail page after 250 ms, through to_navi with the
				// desc_selected_ fields.
				final Handler mHandler = new Handler();
				mHandler.postDelayed(new Runnable() {
					public void run() {
						to_navi(desc_selected_Name, desc_selected_Postal, desc_selected_Latitude, desc_selected_Longitude, desc_selected_PointId);
					}
				}, 250);
			}
		});
		//to_nav
		((LinearLayout)findViewById(R.id.LinearLayout_map_navi)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Navigates to the map pin's spot using the pin_ fields set by mapspot, not the
				// detail page fields.
				AlphaTracker.trackEvent("AAeuro", "to_navigation_from_main/" + pin_SpotPointID + "/" + pin_Spotname, getComponentinfo, 0l);
				final Handler mHandler = new Handler();
				mHandler.postDelayed(new Runnable() {
					public void run() {
						to_navi(pin_Spotname, pin_Postal, pin_SpotLatitude, pin_SpotLognitude, pin_SpotPointID);
					}
				}, 250);
			}
		});
		//tel
		((LinearLayout)findViewById(R.id.LinearLayout_tel)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AlphaTracker.trackEvent("AAeuro", "call_phone_from_desc/" + pin_SpotPointID + "/" + pin_Spotname, getComponentinfo, 0l);
				// Set before dialling so that returning from the dialer does not reload the list.
				// phoneintent sets it again only when a number exists.
				tonavi_return_resume = true;
				final Handler mHandler = new Handler();
				mHandler.postDelayed(new Runnable() {
					public void run() {
						phoneintent();
					}
				}, 250);

			}
		});

		//desc
		((LinearLayout)findViewById(R.id.LinearLayout_desc_next)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				if (SystemClock.elapsedRealtime() - mLastClickTime < 600) {
					return;
				}
				mLastClickTime = SystemClock.elapsedRealtime();

				// In the preview state, collapses the preview section to height 0, gives the main
				// section the full body size and shows the main-state controls. In any other state
				// it sets prev first, so descclose takes its closing branch and the page returns
				// to the list.
				if(print_desc_mode.equals("prev")) {
					LinearLayout ll_desc_body = ((LinearLayout) findViewById(R.id.linearLayout_desc_body));
					LinearLayout ll_desc_prev = ((LinearLayout) findViewById(R.id.linearLayout_desc_prev));
					LinearLayout ll_desc_main = ((LinearLayout) findViewById(R.id.linearLayout_desc_main));

					//first change to main mode
					ll_desc_prev.setLayoutParams(new LinearLayout.LayoutParams(ll_desc_body.getWidth(), 0));
					ll_desc_main.setLayoutParams(new LinearLayout.LayoutParams(ll_desc_body.getWidth(), ll_desc_body.getHeight()));
					((LinearLayout) findViewById(R.id.LinearLayout_desc_next)).setVisibility(View.VISIBLE);
					((FrameLayout) findViewById(R.id.FrameLayout_cautionmessage)).setVisibility(View.INVISIBLE);

					print_desc_mode = "main";

					((TextView) findViewById(R.id.TextView_descclose)).setText(L("Return"));
					utilities.INSTANCE.msg("evsupport desc_title", "詳細トップへ戻る+4");
					AlphaTracker.trackEvent("AAeuro", "to_spotdesc_main", getComponentinfo, 0l);
					AlphaTracker.trackScreen("AAeuro/spotdesc_main/" + desc_selected_PointId + "/" + desc_selected_Name);

					findViewById(R.id.ImageView_prevdescbutton).setVisibility(View.VISIBLE);
					findViewById(R.id.ImageView_info).setVisibility(View.GONE);
					((ImageView) findViewById(R.id.ImageView_closednotesextindicatoricon)).setVisibility(View.INVISIBLE);
					((ImageView) findViewById(R.id.ImageView_closednotesextindicatoricon_under)).setVisibility(View.INVISIBLE);
				} else {
					print_desc_mode = "prev";
					descclose();
				}

			}
		});

		//FrameLayout_cautionmessage
		((LinearLayout)findViewById(R.id.LinearLayout_cautionmessage_wrap)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

			}
		});

		//loading
		mTextView_loading = (TextView) findViewById(R.id.textView_loading);
		mProgressBar_loading = (ProgressBar) findViewById(R.id.progressBar_loading);

		//spotreload_button
		mButton_spotdatareload = (Button) findViewById(R.id.button_spotdatareload);
		// Button text comes from the language table through L.
		mButton_spotdatareload.setText(L("Reload"));
		mButton_spotdatareload.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// A manual retry must reload, so any pending keep-the-screen flag is cleared
				// first.
				tonavi_return_resume = false;
				AlphaTracker.trackEvent("AAeuro", "retry_get_now_location", getComponentinfo, 0l);

				Calendar c = Calendar.getInstance();

				// The worker of the last request started sets spotdatareloadmode: 1 for nearby, 2
				// to 4 for the other lists. The default 0, before any request, matches no case and
				// does nothing.
				switch (spotdatareloadmode) {
					case 1:
						now_location();
						break;
					case 2:
						load_favorite();
						break;
					case 3:
						load_targetedspotlist();
						break;
					case 4:
						load_usedspotlist();
						break;
				}


			}
		});

		//daynight_color
		set_daynight_rescolor();

		// Zooms in one whole level from the camera's current zoom, keeps the target, and stops at
		// 21. Example: 20.7 truncates to 20 and becomes 21; 21.0 gives 22, which is clamped to 21.
		findViewById(R.id.LinearLayout_map_zoom_in).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				map_zoom = (int)map.getCameraPosition().zoom;
				map_zoom = map_zoom + 1;
				if(map_zoom>=21) {
					map_zoom = 21;
				}
				CameraPosition cameraPos = map.getCameraPosition();
				LatLng latLng = new LatLng(cameraPos.target.latitude, cameraPos.target.longitude);
				CameraUpdate camera = CameraUpdateFactory.newLatLngZoom(latLng, map_zoom);
				map.animateCamera(camera);

				utilities.INSTANCE.msg("evsupport map_zoom", "map_zoom: "+map_zoom);


				// The visible bounds are used only for the log lines below.
				VisibleRegion region = map.getProjection().getVisibleRegion();
				double lat1 = region.latLngBounds.northeast.latitude;
				double lat2 = region.latLngBounds.southwest.latitude;
				double lng1 = region.latLngBounds.southwest.longitude;
				double lng2 = region.latLngBounds.northeast.longitude;


				utilities.INSTANCE.msg("evsupport map_zoom", "lat"+(int)((lat1 - lat2) * 1E6) );
				utilities.INSTANCE.msg("evsupport map_zoom", "lng"+(int)((lng1 - lng2) * 1E6) );

				((TextView) findViewById(R.id.textView_debugtext0000)).setText("mapview height" + mapView.getHeight()+"\n" + "mapview width" + mapView.getWidth());

			}
		});

		// Absorbs taps on the divider between the two zoom buttons.
		findViewById(R.id.LinearLayout_map_zoom_kugiri).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

			}
		});


		findViewById(R.id.LinearLayout_map_zoom_out).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Zooms out one level and stops at 2. Example: 2.9 truncates to 2 and becomes 1,
				// which is clamped to 2.
				map_zoom = (int)map.getCameraPosition().zoom;
				map_zoom = map_zoom - 1;
				if(map_zoom<=2) {
					map_zoom = 2;
				}
				CameraPosition cameraPos = map.getCameraPosition();
				LatLng latLng = new LatLng(cameraPos.target.latitude, cameraPos.target.longitude);
				CameraUpdate camera = CameraUpdateFactory.newLatLngZoom(latLng, map_zoom);
				map.animateCamera(camera);

				utilities.INSTANCE.msg("evsupport map_zoom", "map_zoom: "+map_zoom);


				VisibleRegion region = map.getProjection().getVisibleRegion();
				double lat1 = region.latLngBounds.northeast.latitude;
				double lat2 = region.latLngBounds.southwest.latitude;
				double lng1 = region.latLngBounds.southwest.longitude;
				double lng2 = region.latLngBounds.northeast.longitude;

				utilities.INSTANCE.msg("evsupport map_zoom", "lat"+(int)((lat1 - lat2) * 1E6) );
				utilities.INSTANCE.msg("evsupport map_zoom", "lng"+(int)((lng1 - lng2) * 1E6) );

			}
		});


		// Built last, after the views it touches exist. Its constructor sets clicked_pos to -1.
		mCarListAdapter = new pagedlistviewAdapter(this, this);
		// Starts the one-second timer. cautionmessagetimer_start cancels any earlier timer first,
		// so the call in onResume does not leave two running.
		cautionmessagetimer_start();
	}


    public void cautionmessagetimer_start() {

        // The TimerTask runs on the Timer's own thread, so it only posts the real work to
        // mHandler.
        TimerTask cautionmessagetimerTask = new TimerTask() {
            @Override
            public void run() {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Counts the caution overlay down one tick per second. At 0 or below the
                        // overlay is hidden and the count reset to 0.
                        speedcaution_displaycount--;
                        if (speedcaution_displaycount <= 0) {
                            try {
                                FrameLayout _FrameLayout = (FrameLayout) findViewById(R.id.FrameLayout_cautionmessage);
                                if (_FrameLayout != null) {
                                    _FrameLayout.setVisibility(View.INVISIBLE);
                                    speedcaution_displaycount = 0;
                                }
                            } catch (Exception e) {
                            }

                        }

                        //resize map when size changed
                        try {
                            // While the main layout has a width, makes the map wider than the main
                            // layout by the list width minus 100 and pads both sides by that same
                            // amount. Example: main 800 and list 400 give width 1100 and padding
                            // 300. Exceptions, such as map being null before onMapReady, are
                            // swallowed.
                            if (findViewById(R.id.linearLayout_main).getWidth() > 0){
                                findViewById(R.id.map2).getLayoutParams().width = findViewById(R.id.linearLayout_main).getWidth() + findViewById(R.id.list_view).getWidth() - 100;
                                map.setPadding(findViewById(R.id.list_view).getWidth() - 100, 0, findViewById(R.id.list_view).getWidth() - 100, 0);
                            }
                        }catch (Exception e){
                        }
                    }
                });
            }
        };
        // Cancelling the old timer first keeps the calls from onCreate and onResume from stacking
        // timers.
        if (cautionmessagetimer != null) {
            cautionmessagetimer.cancel();
        }
        // First tick at once, then every 1000 ms.
        cautionmessagetimer = new Timer();
        cautionmessagetimer.schedule(cautionmessagetimerTask, 0, 1000);
    }

    public void listreload() {
        utilities.INSTANCE.msg("evsupport listreload", "I");

        // Waits 250 ms, then reruns the loader for menuposition. Position 4, the debug panel, is
        // not reloaded.
        Handler hdl = new Handler();
        hdl.postDelayed(new Runnable() {
            @Override
            public void run() {
                utilities.INSTANCE.msg("evsupport listreload", "II");
                if (menuposition == 0) {
                    AlphaTracker.trackEvent("AA", "menu_reload_NowLocationSpotlist", getComponentinfo, 0L);
                    AlphaTracker.trackScreen("AA/NowLocationSpotlist");
                    utilities.INSTANCE.msg("evsupport NowLocationSpotlist ", " NowLocationSpotlist");
                    now_location();
                }
                if (menuposition == 1) {
                    AlphaTracker.trackEvent("AA", "menu_reload_FaviousSpotlist", getComponentinfo, 0L);
                    AlphaTracker.trackScreen("AA/FaviousSpotlist");
                    utilities.INSTANCE.msg("evsupport FaviousSpotlist ", " FaviousSpotlist");
                    load_favorite();
                }
                if (menuposition == 2) {
                    AlphaTracker.trackEvent("AA", "menu_reload_TargetedSpotlist", getComponentinfo, 0L);
                    AlphaTracker.trackScreen("AA/TargetedSpotlist");
                    utilities.INSTANCE.msg("evsupport TargetedSpotlist ", " TargetedSpotlist");
                    load_targetedspotlist();
                }
                if (menuposition == 3) {
                    AlphaTracker.trackEvent("AA", "menu_reload_UsedSpotlist", getComponentinfo, 0L);
                    AlphaTracker.trackScreen("AA/UsedSpotlist");
                    utilities.INSTANCE.msg("evsupport UsedSpotlist ", " UsedSpotlist");
                    load_usedspotlist();
                }
            }
        }, 250);
    }

    public void optionstatus_send_analytics() {
        // Builds the event name from the two filter flags. Example: rapid-only on and card off
        // give optionselect_highonly_allcard.
        String _hightext = "highonly";
        if (spot_highspeed_only){
            _hightext = "highonly";
        }else {
            _hightext = "highnormal";
        }

        String _cardtext = "cardonly";
        if (spot_use_card){
            _cardtext = "cardonly";
        }else {
            _cardtext = "allcard";
        }

        AlphaTracker.trackEvent("AAeuro", "optionselect_" + _hightext + "_" + _cardtext, getComponentinfo,0L);
    }

    public void set_daynight_rescolor() {
        mEVAAPagedScrollBarView_descpage.setLightMode();
        mEVAAPagedScrollBarView_descpage.setDarkMode();

        int texttint = 0;
        // Night mode uses the light tint, the white location icon and status bar style 2. Day uses
        // the dark tint, the normal icon and style 3.
        if ((getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES) {
            // Night mode is active, we're in dark theme
            utilities.INSTANCE.msg("evsupport daynight", "night");
            mEVAAPagedScrollBarView_descpage.setLightMode();
            texttint = getResources().getColor(android.support.car.ui.R.color.car_tint_light);
            ImageView hereImageView = (ImageView) findViewById(R.id.ImageView_here);
            getCarUiController().getStatusBarController().setDayNightStyle(2);
            hereImageView.setImageResource(R.drawable.ic_aaeuro_here_white);
        } else {
            // Night mode is not active, we're in day theme
            utilities.INSTANCE.msg("evsupport daynight", "day");
            mEVAAPagedScrollBarView_descpage.setDarkMode();
            texttint = getResources().getColor(android.support.car.ui.R.color.car_tint_dark);
            ImageView hereImageView = (ImageView) findViewById(R.id.ImageView_here);
            getCarUiController().getStatusBarController().setDayNightStyle(3);
            hereImageView.setImageResource(R.drawable.ic_aaeuro_here);
        }

        // The checkbox tint is the same in both modes.
        int checktint = getResources().getColor(R.color.checkbutton_color);
        CheckBox _CheckBox = (CheckBox) findViewById(R.id.CheckBox_Rapid_Only);
        _CheckBox.setButtonTintList(ColorStateList.valueOf(checktint));

        ImageView _ImageView;
        // Applies the mode's tint to each toolbar and detail icon with SRC_IN, so each icon keeps
        // its shape and alpha but takes the tint's colour.
        _ImageView = (ImageView) findViewById(R.id.FloatingActionButton_descclose);
        _ImageView.setColorFilter(texttint, PorterDuff.Mode.SRC_IN);
        _ImageView = (ImageView) findViewById(R.id.ImageView_map_zoom_in);
        _ImageView.setColorFilter(texttint, PorterDuff.Mode.SRC_IN);
        _ImageView = (ImageView) findViewById(R.id.ImageView_map_zoom_out);
        _ImageView.setColorFilter(texttint, PorterDuff.Mode.SRC_IN);
        _ImageView = (ImageView) findViewById(R.id.ImageView_tel);
        _ImageView.setColorFilter(texttint, PorterDuff.Mode.SRC_IN);
        _ImageView = (ImageView) findViewById(R.id.ImageView_navi);
        _ImageView.setColorFilter(texttint, PorterDuff.Mode.SRC_IN);
        _ImageView = (ImageView) findViewById(R.id.ImageView_navi_list);
        _ImageView.setColorFilter(texttint, PorterDuff.Mode.SRC_IN);
        _ImageView = (ImageView) findViewById(R.id.ImageView_info);
        _ImageView.setColorFilter(texttint, PorterDuff.Mode.SRC_IN);
        _ImageView = (ImageView) findViewById(R.id.ImageView_rapidonly);
        _ImageView.setColorFilter(texttint, PorterDuff.Mode.SRC_IN);
        _ImageView = (ImageView) findViewById(R.id.ImageView_prevdescbutton);
        _ImageView.setColorFilter(texttint, PorterDuff.Mode.SRC_IN);
    }

    @Override
    public void onResume() {
        super.onResume();

        mapView.onResume();

        NotificationManagerCompat mgrNavi = NotificationManagerCompat.from(this);
        mgrNavi.cancel(999);

        // Restarts the caution timer that onPause cancelled.
        cautionmessagetimer_start();

        reflesh_labels();

        // Cleared so the overlay stays hidden until a new location update reports speed again.
        speedcaution_flg = false;
        utilities.INSTANCE.msg("evsupport onResume frag", "frag onResume " + tonavi_return_resume);

        // Rereads the rapid-only preference and updates the checkbox to match.
        preferences_setting();

        // Returning from navigation, dialling or a saved state keeps the current screen. Otherwise
        // the nearby list is reloaded and the detail page is marked closed before setTitle(1), so
        // that call is not blocked.
        if (tonavi_return_resume == true) {
            AlphaTracker.trackEvent("AAeuro", "resume", getComponentinfo,0L);
            utilities.INSTANCE.msg("evsupport onResume frag", "tonavi_return_resume true ");
            tonavi_return_resume = false;
        } else {
            now_location();
            descriotion_display = false;
            // title
            setTitle(1);
        }

        set_daynight_rescolor();

        utilities.INSTANCE.msg("evsupport onResume", " " + menuposition + " " + spotID);
    }

    public void descclose() {
        utilities.INSTANCE.msg("evsupport descclose", "" + spotID);

        // Clearing spotID keeps a later reload from reopening this spot.
        spotID = -1;

        // Toggles between list and detail. A visible list is swapped for the detail page with the
        // menu hidden; a hidden list is shown again with the title for datamode.
        Runnable _descclose = new Runnable() {
            @Override
            public void run() {
                if (findViewById(R.id.linearLayout_list).getVisibility() == View.VISIBLE) {
                    // update
                    findViewById(R.id.linearLayout_list).setVisibility(View.INVISIBLE);
                    findViewById(R.id.linearLayout_desc).setVisibility(View.VISIBLE);
                    setMenuControllerVisibility(false);
                    getCarUiController().getStatusBarController().setTitle("");
                    AlphaTracker.trackEvent("AAeuro", "return_to_spotdesc_prev", getComponentinfo, 0L);
                    AlphaTracker.trackScreen("AAeuro/spotdesc_prev/" + desc_selected_PointId + "/" + desc_selected_Name);

                } else {
                    // update
                    findViewById(R.id.linearLayout_list).setVisibility(View.VISIBLE);
                    findViewById(R.id.linearLayout_desc).setVisibility(View.INVISIBLE);
                    // title
                    setTitle(datamode);
                    AlphaTracker.trackEvent("AAeuro", "return_to_main", getComponentinfo, 0L);
                    AlphaTracker.trackScreen("AAeuro/main");
                }
            }
        };

        // In the main state this only returns to the preview section of the same spot. In any
        // other state it closes the detail page after 100 ms.
        if (print_desc_mode.equals("main")) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    findViewById(R.id.ImageView_prevdescbutton).setVisibility(View.GONE);
                    findViewById(R.id.ImageView_info).setVisibility(View.VISIBLE);

                    ImageView _ClosedNotesExtIconImageView = (ImageView) findViewById(R.id.ImageView_closednotesextindicatoricon);
                    ImageView _ClosedNotesExtIconImageView_under = (ImageView) findViewById(R.id.ImageView_closednotesextindicatoricon_under);
                    // The indicator icons follow ClosedNotesExtflg.
                    if (ClosedNotesExtflg == 0) {
                        _ClosedNotesExtIconImageView.setVisibility(View.INVISIBLE);
                        _ClosedNotesExtIconImageView_under.setVisibility(View.INVISIBLE);
                    } else {
                        _ClosedNotesExtIconImageView.setVisibility(View.VISIBLE);
                        _ClosedNotesExtIconImageView_under.setVisibility(View.VISIBLE);
                    }

                    print_desc_mode = "prev";

                    LinearLayout _linearLayout_desc_body = (LinearLayout) findViewById(R.id.linearLayout_desc_body);
                    LinearLayout _linearLayout_desc_prev = (LinearLayout) findViewById(R.id.linearLayout_desc_prev);
                    LinearLayout _linearLayout_desc_main = (LinearLayout) findViewById(R.id.linearLayout_desc_main);

                    // The preview section gets the body's full size and the main section is
                    // collapsed to height 0, the reverse of what the next button does.
                    _linearLayout_desc_prev.setLayoutParams(new LinearLayout.LayoutParams(
                            _linearLayout_desc_body.getWidth(),
                            _linearLayout_desc_body.getHeight()));

                    _linearLayout_desc_main.setLayoutParams(new LinearLayout.LayoutParams(
                            _linearLayout_desc_body.getWidth(),
                            0));

                    findViewById(R.id.LinearLayout_desc_next).setVisibility(View.VISIBLE);
                    findViewById(R.id.FrameLayout_cautionmessage).setVisibility(View.INVISIBLE);

                    // 検索結果に戻る
                    TextView text=((TextView)findViewById(R.id.TextView_descclose));
                    text.setText(L("Return to results"));
                    utilities.INSTANCE.msg("evsupport desc_title", "検索結果に戻る+a");
                }
            });
        } else {
            // Cleared before the delayed toggle so that its setTitle call is allowed to change the
            // title.
            descriotion_display = false;
            mHandler.postDelayed(_descclose, 100);
        }
    }

    public void to_navi(String tgt_name, String tgt_address, double tgt_lat, double tgt_long, int PointID) {
        // The server call runs on its own thread, and the navigation intent starts right away
        // without waiting for it.
        new Thread(

                new Runnable() {
                    int PointID;
                    EVAAActivityEuro mActivity;

                    // Copies the point ID into the Runnable before the thread starts.
                    public Runnable setParam(EVAAActivityEuro mactivity, int p) {
                        this.mActivity = mactivity;
                        this.PointID = p;
                        return this;
                    }

                    @Override
                    public void run() {
                        String unti_url = serverurl + "/api/point/setnavitospoint";
                        try {
                            HttpPost httpRequest = new HttpPost(unti_url);
                            DefaultHttpClient httpClient = new DefaultHttpClient();
                            // Form body with the user number, salt, user ID and point ID, joined
                            // as they are with no encoding applied.
                            String params = "Nick_id=" + nick_id + "&" + "salt=" + nick_salt + "&" + "MMCUserID=" + nick_mmcUserID + "&" + "Point_id=" + PointID;
                            utilities.INSTANCE.msg("evsupport params", params);

                            StringEntity myEntity = new StringEntity(params);
                            myEntity.setChunked(false);
                            myEntity.setContentType("application/x-www-form-urlencoded");
                            httpRequest.setEntity(myEntity);

                            HttpResponse httpResponse = httpClient.execute(httpRequest);
                            int status = httpResponse.getStatusLine().getStatusCode();
                            // Any status other than 200 throws into the catch below, so the body
                            // is read only on a 200.
                            if (status != HttpStatus.SC_OK) {
                                throw new Exception("");
                            }
                            if (status == HttpStatus.SC_OK) {
                                String jsonString = EntityUtils.toString(httpResponse.getEntity());
                                // A user with no stored number gets nick and salt from the
                                // response. They are kept in the fields and in preferences, which
                                // isLoggedin reads later.
                                if (nick_id == 0) {
                                    JSONObject json = new JSONObject(jsonString);
                                    nick_id = json.getInt("nick");
                                    nick_salt = json.getInt("salt");
                                    utilities.INSTANCE.msg("evsupport nicksalt", "nicksalt: " + nick_id + " " + nick_salt);

                                    SharedPreferences.Editor editor = getPreferenceEditor();
                                    editor.putInt("nick", nick_id);
                                    editor.putInt("salt", nick_salt);
                                    editor.apply();
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }.setParam(this, PointID)
        ).start();

        // Set before leaving so that the return to this screen keeps the list.
        tonavi_return_resume = true;
        mapintent(tgt_name, tgt_address, tgt_lat, tgt_long);
    }

    private void reflesh_labels() {
        // Posted to the text view so the label is set after its pending layout work; the text
        // comes from L.
        findViewById(R.id.rapid_only_text_view).post(
                new Runnable() {
                    @Override
                    public void run() {
                        mRapidOnlyTextView = (TextView) findViewById(R.id.rapid_only_text_view);
                        mRapidOnlyTextView.setText(L("Rapid Only"));
                    }
                }
        );
    }


	//==========================================================
	@SuppressWarnings("MissingPermission")
	public void getGPSlocation() {
		// Runs on the caller's thread and may loop. Each pass reads the last known fixes of the
		// GPS, network and passive providers, takes the newest, saves it and moves the location
		// marker; a fix under 10 seconds old ends the loop. A pass with no fix falls back to the
		// last saved coordinates. After 31 passes without a fresh fix it stops and keeps what it
		// has.
		int failcnt = 0;

		boolean proceed = true;
		// Counts calls, not passes.
		getGPSlocation_requestcnt++;
		while (proceed) {

			LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

			boolean isEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);

			if (!isEnabled) {
				utilities.INSTANCE.msg("evsupport getGPSlocation", "isProviderEnabled diable");
			}

			// 最も適した位置プロバイダ取得
			Criteria criteria = new Criteria();

			// bestProvider is fetched only for the log. The three providers are queried by name
			// below.
			String bestProvider = locationManager.getBestProvider(criteria, true);

			utilities.INSTANCE.msg("evsupport getGPSlocation", "getBestProvider" + " " + bestProvider);

			TextView tv0 = (TextView) findViewById(R.id.textView_debugtext0_2);
			TextView tv1 = (TextView) findViewById(R.id.textView_debugtext1_2);
			TextView tv2 = (TextView) findViewById(R.id.textView_debugtext2_2);
			TextView tv3 = (TextView) findViewById(R.id.textView_debugtext3_2);
			TextView tv4 = (TextView) findViewById(R.id.textView_debugtext4_2);
			TextView tv5 = (TextView) findViewById(R.id.textView_debugtext5_2);
			TextView tv6 = (TextView) findViewById(R.id.textView_debugtext6_2);
			TextView tv7 = (TextView) findViewById(R.id.textView_debugtext7_2);
			TextView tv8 = (TextView) findViewById(R.id.textView_debugtext8_2);
			TextView tv9 = (TextView) findViewById(R.id.textView_debugtext9_2);

			// Clears the debug panel's status lines before this pass fills them.
			tv1.setText("-");
			tv2.setText("-");
			tv3.setText("-");
			tv4.setText("-");
			tv5.setText("-");
			tv6.setText("-");

			// Cleared so a pass that finds nothing does not keep an earlier fix; the fallback
			// branch then sets it.
			location = null;

			Location gpslocation = null;
			long gpstime = 0;
			// The GPS provider needs the fine permission. A null last fix makes getTime throw,
			// which is caught and leaves the time at 0.
			if (isAccessFineLocationPermitted()) {
				//GPS api

				utilities.INSTANCE.msg("evsupport getGPSlocation", "GPS_PROVIDERで取得");
				tv2.setText("GPS_PROVIDERで取得");
				try {
					gpslocation = locationManager
							.getLastKnownLocation(LocationManager.GPS_PROVIDER);

					try {
						gpstime = gpslocation.getTime();
					} catch (NullPointerException e) {
						utilities.INSTANCE.msg("evsupport getGPSlocation", "GPS_PROVIDER activity.location.getTime でぬるぽ");
						tv2.setText("GPS_PROVIDERで取得できず");
						gpstime = 0;
					}

					Time baseTime = new Time();
					baseTime.set(gpstime);

					utilities.INSTANCE.msg("evsupport getGPSlocation", "現在位置を取得できた GPS_PROVIDER時刻：" + baseTime.format2445());
					tv2.setText(tv2.getText() + " " + baseTime.format2445());
				} catch (SecurityException e) {
					e.printStackTrace();
				}
			}

			Location coarse_location = null;
			long coarse_time = 0;
			// The network provider is read with either location permission.
			if (isLocationPermitted()) {
				utilities.INSTANCE.msg("isLocationPermitted", map);
				utilities.INSTANCE.msg("evsupport getGPSlocation", "NETWORK_PROVIDER(携帯基地局Wifi)で取得");
				tv3.setText("NETWORK(携帯基地局Wifi位置)で取得");
				try {
					coarse_location = locationManager
							.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);

					try {
						coarse_time = coarse_location.getTime();
					} catch (NullPointerException e) {
						utilities.INSTANCE.msg("evsupport getGPSlocation", "NETWORK_PROVIDER(携帯基地局・Wifi位置) activity.location.getTime でぬるぽ");
						tv3.setText("NETWORK_PROVIDERで取得できず");
						coarse_time = 0;
					}

					Time baseTime = new Time();
					baseTime.set(coarse_time);

					utilities.INSTANCE.msg("evsupport getGPSlocation", "現在位置を取得できた NETWORK_PROVIDER時刻：" + baseTime.format2445());
					tv3.setText(tv3.getText() + " " + baseTime.format2445());
				} catch (SecurityException e) {
					e.printStackTrace();
				}
			}

			Location passive_location = null;
			long passive_time = 0;
			// The passive provider is also read with either location permission.
			if (isLocationPermitted()) {
				utilities.INSTANCE.msg("evsupport getGPSlocation", "PASSIVE_PROVIDER(他アプリなどで取得できた位置)で取得");
				tv4.setText("PASSIVE(他アプリなどで取得できた位置)で取得");
				try {
					passive_location = locationManager
							.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER);

					try {
						passive_time = passive_location.getTime();
					} catch (NullPointerException e) {
						utilities.INSTANCE.msg("evsupport getGPSlocation", "PASSIVE_PROVIDER(他アプリなどで取得できた位置) activity.location.getTime でぬるぽ");
						tv4.setText("PASSIVE_PROVIDERで取得できず");
						passive_time = 0;
					}

					Time baseTime = new Time();
					baseTime.set(passive_time);

					utilities.INSTANCE.msg("evsupport getGPSlocation", "現在位置を取得できた PASSIVE_PROVIDER時刻：" + baseTime.format2445());
					tv4.setText(tv4.getText() + " " + baseTime.format2445());
				} catch (SecurityException e) {
					e.printStackTrace();
				}
			}

			tv5.setText("");
			if (gpslocation == null) {
				utilities.INSTANCE.msg("evsupport getGPSlocation", "GPS_PROVIDERで位置情報取得できず");
				tv5.setText(tv5.getText() + "\nGPS_PROVIDERで位置情報取得できず");
			}
			if (coarse_location == null) {
				utilities.INSTANCE.msg("evsupport getGPSlocation", "NETWORK_PROVIDERで位置情報取得できず");
				tv5.setText(tv5.getText() + "\nNETWORK_PROVIDERで位置情報取得できず");
			}
			if (passive_location == null) {
				utilities.INSTANCE.msg("evsupport getGPSlocation", "PASSIVE_PROVIDERで位置情報取得できず");
				tv5.setText(tv5.getText() + "\nPASSIVE_PROVIDERで位置情報取得できず");
			}

			// The summary line replaces the three separate messages when every provider came back
			// empty.
			if (gpslocation == null && coarse_location == null && passive_location == null) {
				utilities.INSTANCE.msg("evsupport getGPSlocation", "全てで位置情報取得できず");
				tv5.setText("全てで位置情報取得できず");
			}

			// Picks the newest fix by timestamp, carrying the winning time forward. Example: GPS
			// at 1000, network at 2000, passive at 1500. GPS is taken first, network replaces it
			// because 1000 < 2000, passive loses because 2000 > 1500, and passive_time becomes
			// 2000.
			String tmp = "";
			if (gpslocation != null) {
				location = gpslocation;
				utilities.INSTANCE.msg("evsupport getGPSlocation", "GPS_PROVIDERの位置情報を採用");
				tmp = "GPS";
			} else {
				// A missing GPS fix must not win on time, so its time counts as 0.
				gpstime = 0;
			}

			if (coarse_location != null && gpstime < coarse_time) {
				location = coarse_location;
				utilities.INSTANCE.msg("evsupport getGPSlocation", "NETWORK_PROVIDERの位置情報を採用");
				tmp = "NETWORK";
			} else {
				// From here coarse_time holds the best time so far. After the next step,
				// passive_time holds the chosen fix's time.
				coarse_time = gpstime;
			}

			if (passive_location != null && coarse_time < passive_time) {
				location = passive_location;
				utilities.INSTANCE.msg("evsupport getGPSlocation", "PASSIVE_PROVIDERの位置情報を採用");
				tmp = "PASSIVE";
			} else {
				passive_time = coarse_time;
			}

			float speed = 0;
			if (null != location) {

				if (location.hasSpeed()) {
					speed = location.getSpeed();
				}

				// passive_time now holds the time of the chosen fix.
				Time baseTime = new Time();
				baseTime.set(passive_time);

				utilities.INSTANCE.msg("evsupport getGPSlocation", "現在位置を取得できた " + tmp + " 時刻：" + baseTime.format2445());

				utilities.INSTANCE.msg("evsupport getGPSlocation", "Latitude " + location.getLatitude());
				utilities.INSTANCE.msg("evsupport getGPSlocation", "Latitude " + location.getLongitude());
				utilities.INSTANCE.msg("evsupport getGPSlocation", "speed " + speed + "");
				tv7.setText("Latitude " + location.getLatitude() + " Longitude " + location.getLongitude() + "\n" + " speed " + speed + " m/s " + (speed * 3600 / 1000) + " km/h");

				tv6.setText("現在位置を取得 " + tmp + " 時刻：" + baseTime.format2445());


				// Saves the fix as floats so the fallback branch of later passes, and of later
				// calls, can use it.
				SharedPreferences pref = getSharedPreferences("evsmart", 0);
				SharedPreferences.Editor editor = pref.edit();
				editor.putFloat("AALatutude",(float)location.getLatitude());
				editor.putFloat("AALognitude",(float)location.getLongitude());
				editor.commit();

				//------------------------------------------------------------------------------------------------------

				LatLng latlng = new LatLng(location.getLatitude(), location.getLongitude());
				// The marker is created once and then only moved. Without an icon the method
				// returns at once, skipping the freshness check, the retry count and the final
				// tracking event.
				if (myLocationMarker != null) {
					// マーカーをセット
					myLocationMarker.setPosition(latlng);
				} else {
					int icon = getResources().getIdentifier("icon_mylocation", "drawable", getPackageName());
					Bitmap bitmap = BitmapFactory.decodeResource(getResources(), icon);

					if (bitmap == null) {
						utilities.INSTANCE.msg("Error: failed to get mylocation icon");
						return;
					}

					// Before onMapReady the map is null and no marker is made; a later pass
					// creates it.
					if (map != null) {
						MarkerOptions opts = new MarkerOptions();
						opts.position(latlng);
						opts.icon(BitmapDescriptorFactory.fromBitmap(bitmap));
						myLocationMarker = map.addMarker(opts);
					}
				}

				//------------------------------------------------------------------------------------------------------

				try {
					utilities.INSTANCE.msg("evsupport getGPSlocation",
							"nowtime - gpstime = "
									+ ((new Date().getTime()) - passive_time)
									+ " " + 10000);

					// Fresh means less than 10000 ms between now and the fix's time. Example: a
					// fix 4 s old ends the loop; one 15 s old causes another pass.
					if (
							((new Date().getTime()) - passive_time) < 10000) {
						proceed = false;
					} else {
						proceed = true;
					}
				} catch (NullPointerException e) {
					proceed = true;
				}

			} else {
				//位置情報が取得できない
				utilities.INSTANCE.msg("evsupport getGPSlocation",
						"現在位置を取得できなかったので前回の位置を取得");
				tv5.setText("現在位置を取得できなかったので前回の位置を取得");

				// No provider had a fix, so this uses the coordinates saved by an earlier pass, or
				// fixed defaults, and still asks for another pass.
				SharedPreferences pref = getSharedPreferences("evsmart", 0);
				location = new Location("dummyprovider");
				location.setLatitude(pref.getFloat("AALatutude",35.6781f));
				location.setLongitude(pref.getFloat("AALognitude",139.7694f));
				tv0.setText("Latitude " + pref.getFloat("AALatutude",35.6781f) + " Latitude " + pref.getFloat("AALognitude",139.7694f));
				proceed = true;
			}
			if(!proceed)
			{
				return;
			}

			// Stops after the 31st pass, when failcnt becomes 31.
			failcnt++;
			if (failcnt > 30) {
				break;
			}
			utilities.INSTANCE.msg("evsupport getGPSlocation", "retry cnt" + failcnt);

			utilities.INSTANCE.msg("evsupport getGPSlocation", "retry sleep start " + 500 + "msec");
		}

		// Reached only when the passes run out; a fresh fix or a missing icon returns earlier.
		AlphaTracker.trackEvent("AAeuro", "GPS locatio data acquisition", getComponentinfo, 0L);
	}

	//==========================================================
	void setData(int mode) {
		// Records the mode, gives the per-row caches 100 new empty slots each, and points
		// datas_spot at the array for the current filters. Rows past index 99 have no cache slot.
		datamode = mode;

		try {
			datas_distance = new String[100];
			datas_manku_json = new String[100];

			datas_Availability1 = new String[100];
			datas_Availability2 = new String[100];
			datas_Availability1_pointid = new int[100];
			datas_Availability2_pointid = new int[100];
			datas_Availability1_textcolor = new String[100];
			datas_Availability2_textcolor = new String[100];

			if (!spot_highspeed_only) {
				utilities.INSTANCE.msg("evsupport setData", "setData: spot_highspeed_only false");
			}
			if (spot_highspeed_only) {
				utilities.INSTANCE.msg("evsupport setData", "setData: spot_highspeed_only true");
			}
			if (!spot_use_card) {
				utilities.INSTANCE.msg("evsupport setData", "setData: spot_use_card false");
			}
			if (spot_use_card) {
				utilities.INSTANCE.msg("evsupport setData", "setData: spot_use_card true");
			}

			// Mode 1 reads near_json, and each filter pair maps to one key. Example: rapid-only on
			// with card off selects result_HighSpeed_ALL.
			if (datamode == 1) {

				if (!spot_highspeed_only && !spot_use_card) {
					datas_spot = near_json.getJSONArray("result_ALL_ALL");
				}
				if (spot_highspeed_only && !spot_use_card) {
					datas_spot = near_json.getJSONArray("result_HighSpeed_ALL");
				}
				if (spot_highspeed_only && spot_use_card) {
					datas_spot = near_json.getJSONArray("result_HighSpeed_Card");
				}
				if (!spot_highspeed_only && spot_use_card) {
					datas_spot = near_json.getJSONArray("result_All_Card");
				}
			}
			// Modes 2 to 4 share favorite_navitospoint_activityLog_json, which holds the last of
			// those three responses. Any other mode leaves datas_spot unchanged.
			if (datamode == 2 || datamode == 3 || datamode == 4) {

				if (!spot_highspeed_only && !spot_use_card) {
					datas_spot = favorite_navitospoint_activityLog_json.getJSONArray("result_ALL_ALL");
				}
				if (spot_highspeed_only && !spot_use_card) {
					datas_spot = favorite_navitospoint_activityLog_json.getJSONArray("result_HighSpeed_ALL");
				}
				if (spot_highspeed_only && spot_use_card) {
					datas_spot = favorite_navitospoint_activityLog_json.getJSONArray("result_HighSpeed_Card");
				}
				if (!spot_highspeed_only && spot_use_card) {
					datas_spot = favorite_navitospoint_activityLog_json.getJSONArray("result_All_Card");
				}
			}
		} catch (JSONException e) {
			// A missing key is printed and datas_spot keeps its previous array, although the
			// caches above have already been reset.
			e.printStackTrace();
		}
		utilities.INSTANCE.msg("evsupport setData", " setData");
	}

	void getNickAndSalt(){
		utilities.INSTANCE.msg("evsupport getNickAndSalt","getNickAndSalt");
		// Reloads the user number and salt from preferences and reads the nickname. nick_name is
		// null when no nickName is stored.
		nick_id = getNick();
		nick_salt=getSalt();
		nick_mmcUserID="";

		SharedPreferences pref = getSharedPreferences("evsmart", 0);
		nick_name = pref.getString("nickName",null);

		utilities.INSTANCE.msg("evsupport !!!nick id", "" + nick_id);
		utilities.INSTANCE.msg("evsupport !!!nick salt", "" + nick_salt);
		utilities.INSTANCE.msg("evsupport !!!nick name", "" + nick_name);
		utilities.INSTANCE.msg("evsupport !!!nick mmcUserID" , "" + nick_mmcUserID);
	}

	void preferences_setting() {
		utilities.INSTANCE.msg("preferences_setting");
		try {
			SharedPreferences pref = getSharedPreferences("evsmart", 0);

			// The master filter switch is read only for the log.
			boolean filter_master_switch = pref.getBoolean(getResources().getString(R.string.filter_key_master), false);
			utilities.INSTANCE.msg("evsupport preferences_setting", "filter_master_switch2 " + filter_master_switch);

			// Only the rapid-only setting is read from preferences; spot_use_card is reset to
			// false here. A failure, such as a missing checkbox, is caught and printed.
			spot_highspeed_only = getSettingRapidChargerFilter();//急速充電器のみ true
			utilities.INSTANCE.msg("evsupport preferences_setting", "spot_highspeed_only2 " + spot_highspeed_only);

			spot_use_card = false;
			CheckBox cb = (CheckBox)findViewById(R.id.CheckBox_Rapid_Only);
			cb.setChecked(spot_highspeed_only);
			spot_use_card = false;
		} catch (Exception e) {
			utilities.INSTANCE.msg("evsupport preferences_setting", "preferences_setting Exception");
			e.printStackTrace();
		}
	}

	void getserverurl() {
		try {
			// Takes the server base URL from the EVService instance, creating that instance if
			// needed. On failure serverurl keeps its old value, which is null on first use.
			serverurl = EVService.getInstanceOrMake(this).getServer();
		} catch (Exception e) {
			utilities.INSTANCE.msg("evsupport getserverurl", "EVService.getInstanceOrMake Exception");
			e.printStackTrace();
		}
		utilities.INSTANCE.msg("evsupport serverurl!!!!!", serverurl);
		utilities.INSTANCE.msg("evsupport serverurl", serverurl);
	}

	private boolean isLoggedin() {
		// Logged in means both the stored user number and the salt are positive, so the default 0
		// counts as not logged in.
		return (getNick() > 0 && getSalt() > 0);
	}

	boolean checkagree() {
		try {
			SharedPreferences pref = getSharedPreferences("evsmart", 0);
			// Agreed means a non-empty agreed_ver string. When the key is absent the value is
			// null, which ends in the catch block, and that returns false.
			agreed_ver = pref.getString("agreed_ver", null);
			utilities.INSTANCE.msg("evsupport agreed_ver", agreed_ver);

			if (agreed_ver.equals("") || agreed_ver == null) {
				utilities.INSTANCE.msg("evsupport agreed_ver", agreed_ver+" kuhaku or null false");
				return false;
			} else {
				utilities.INSTANCE.msg("evsupport agreed_ver", agreed_ver+"true");
				return true;
			}
		} catch (Exception e) {
			utilities.INSTANCE.msg("evsupport getserverurl", "EVService.getInstanceOrMake Exception");
			e.printStackTrace();
			utilities.INSTANCE.msg("evsupport agreed_ver", agreed_ver+"false");
			return false;
		}
	}


    void mapspot_clear(){
        //どのスポットも選択されていない
        spotID = -1;

        //ポイント
        pin_Spotname = "";
        // Zeroes the pin so the map navigation button has no target; the disabler overlay is shown
        // again through mHandler.
        pin_SpotLatitude = 0;
        pin_SpotLognitude = 0;
        pin_SpotPointID = 0;

        // mMarkerはクリアする。
        if ( mMarker != null ){
            mMarker.remove();
        }

        mHandler.post(new Runnable() {
            @Override
            public void run() {
                LinearLayout LinearLayout_navi_disabler = (LinearLayout) findViewById( R.id.LinearLayout_navi_disabler);
                LinearLayout_navi_disabler.setVisibility(View.VISIBLE);
            }
        });
    }

    void mapintent(String title , String desc , double latitude, double longitude) {
        //メッセージ
        utilities.INSTANCE.msg("evsupport mapintent", "mapintent: geo:p=" + latitude + "," + longitude + "&q=" + desc);
        // Navigation targets the latitude and longitude; title and desc are not part of the
        // navigation query.
        Uri gmmIntentUri = Uri.parse("google.navigation:q=" + latitude + "," + longitude);
        // Starts ACTION_VIEW on the navigation URI through startCarActivity.
        Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
        //それからmapIntentを開く。
        startCarActivity(mapIntent);

    }

    void phoneintent() {

        utilities.INSTANCE.msg("evsupport phoneintent", "phoneintent: "+"0");

        // An empty number, which show_desc sets when the spot lists no phones, does nothing.
        // Otherwise the dialer opens with the number, and the list is kept on return.
        if  ( !desc_selected_phone_number.equals("") ) {

            tonavi_return_resume = true;

            utilities.INSTANCE.msg("evsupport phoneintent", "phoneintent: "+"1");

            Uri gmmIntentUri = Uri.parse("tel:"+desc_selected_phone_number );
            Intent callIntent = new Intent(Intent.ACTION_DIAL, gmmIntentUri);
            callIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startCarActivity(callIntent);

            utilities.INSTANCE.msg("evsupport phoneintent", "phoneintent: "+desc_selected_phone_number);
        }
    }

    public void postBatteryNotification(){
        // The notification's action targets EVAAService, with the battery extra set.
        Intent notifyIntent = new Intent(this, EVAAService.class);
        notifyIntent.putExtra(KEY_BATTERY_NOTIFICATION_INTENT, true);

        // **********************
        // Draw the thumbnail
        final int thumbnailSize = getResources().getDimensionPixelSize(R.dimen.thumbnail_size);
        // Draws the vector icon into a square bitmap, inset by the margin on every side. Example:
        // size 100 and margin 10 give bounds from 10 to 90.
        final int topBottomPadding = getResources().getDimensionPixelSize(R.dimen.thumbnail_margin);
        Bitmap thumbnail = Bitmap.createBitmap(thumbnailSize, thumbnailSize, Bitmap.Config.ARGB_8888);
        Canvas thumbnailCanvas = new Canvas(thumbnail);

        // Locate the drawable that will be used for the thumbnail.
        @SuppressLint("NewApi") VectorDrawable batteryIconDrawable = (VectorDrawable) this.getDrawable(R.drawable.ic_aa_notification);

        // Draw the battery icon with padding
        batteryIconDrawable.setBounds(
                topBottomPadding,
                topBottomPadding,
                thumbnailSize - topBottomPadding,
                thumbnailSize - topBottomPadding);

        batteryIconDrawable.draw(thumbnailCanvas);

        // **********************
        // Action icon
        int actionIconResId = R.drawable.ic_aaeuro_charger_black;

        // **********************
        // Build the car extender
        CarNotificationExtender carNotificationExtender = new CarNotificationExtender.Builder()
                .setTitle("1Vehicle Battery at <xliff:g id=\"percentage\" example=\"15\">%1$d</xliff:g>%%")
                .setSubtitle(getResources().getString(android.support.car.ui.R.string.app_name))
                .setThumbnail(thumbnail)
                .setActionIntent(notifyIntent)
                .setActionIconResId(actionIconResId)
                .setShouldShowAsHeadsUp(true)
                .build();
        // **********************
        // Send the notification
        Notification notification = new NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.ic_aaeuro_charge_high_ged_48)
                .setContentText("Tap to find nearby charging stations")
                .extend(carNotificationExtender)
                .build();
        NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(this);
        // The id is fixed, so posting again replaces the earlier notification instead of adding a
        // second one.
        notificationManagerCompat.notify(BATTERY_NOTIFICATION_ID, notification);
    }

    void updateList(final int position){
        utilities.INSTANCE.msg("updateList" , position);
        // Posts to the main looper, so worker threads may call it; the adapter rebinds only that
        // row.
        new Handler(Looper.getMainLooper()).post((new Runnable() {
            @Override
            public void run() {
                utilities.INSTANCE.msg("updateList RUN", position);
                mCarListAdapter.notifyItemChanged(position);
            }
        }));
    }

    void setMenuControllerVisibility(boolean f){
        //画面の表示文言のセット
        utilities.INSTANCE.msg("evsupport evtag", "setMenuControllerVisibility "+f);
        MenuController mMenuController = getCarUiController().getMenuController();
        // Shows or hides the car UI's menu button.
        if ( f ){
            mMenuController.showMenuButton();
        }else{
            mMenuController.hideMenuButton();
        }
    }

    void setTitle(int mode){
        MenuController mMenuController = getCarUiController().getMenuController();

        // While the detail page is open nothing changes. Otherwise the menu button shows only for
        // a logged-in user who has agreed, and modes 1 to 4 all set the application name as the
        // title; any other mode leaves the title alone.
        if ( !descriotion_display ){
            //非表示
            setMenuControllerVisibility ((isLoggedin() && checkagree()) ? true : false);

            if (mode == 1) {
                getCarUiController().getStatusBarController().setTitle( L("ApplicationName") );
            }
            if (mode == 2) {
                getCarUiController().getStatusBarController().setTitle( L("ApplicationName") );
            }
            if (mode == 3) {
                getCarUiController().getStatusBarController().setTitle( L("ApplicationName") );
            }
            if (mode == 4) {
                getCarUiController().getStatusBarController().setTitle(L("ApplicationName"));
            }
        }else{
            //表示
            utilities.INSTANCE.msg("evsupport !!!setTitle", "setTitle: descriotion_display trueなのに\u3000setTitle\u3000showMenuButton\u3000されたので回避");
        }
    }

    /**
     * Android Auto上でのお気に入りスポット、履歴スポット表示 エントリポイント
     * @param mode
     */
    public void getFavoriteActivityLogdata(final int mode) {
        //お気に入り、ログ共通処理

        LinearLayout LinearLayout_nospot = (LinearLayout) findViewById( R.id.LinearLayout_nospot);
        // Hides the no-spot panel and shows the list view before the new request starts.
        final PagedListView listView = (PagedListView) findViewById(R.id.list_view);
        LinearLayout_nospot.setVisibility(View.GONE);
        listView.setVisibility(View.VISIBLE);

        //モードフラグの制御
        for ( int i = 1 ; i <= 4 ; i++ ){
            // Only the requested mode's flag stays true, so a pending response for another list is
            // discarded when it arrives. Example: mode 3 sets flags 1, 2 and 4 to false and flag 3
            // to true.
            nearAA_run_flg[i] = (mode==i);
        }

        try {

            //再検索処理ボタンの非表示・プログレスバー表示(スタート時）
            mButton_spotdatareload.setVisibility(View.INVISIBLE);
            // The loading state is shown at once on this thread, and again from the worker on each
            // attempt.
            mProgressBar_loading.setVisibility(View.VISIBLE);

            //ユーザ情報の取得
            getNickAndSalt();
            //サーバURL取得
            getserverurl();


            //言語のセット
            EVService.getInstanceOrMake(this);
            // The language is resolved on the calling thread and handed to the worker through
            // setParam.
            String Lang = EVServiceBase.getInstance().getLangConfig();

            // The worker retries the request until it succeeds or fails 11 times. location is
            // captured now, so a later fix does not change this request.
            new Thread(new Runnable() {
                Location location;
                int mode;
                String Lang;
                EVAAActivityEuro mActivity;

                public Runnable setParam(EVAAActivityEuro mActivity, Location location, int mode, String Lang) {
                    this.mActivity = mActivity;
                    this.location = location;
                    this.mode = mode;
                    this.Lang = Lang;
                    return this;
                }

                @Override
                public void run() {
                    boolean retry = true;
                    int cnt = 0;
                    do {
                        InputStream urlin = null;
                        HttpURLConnection con = null;
                        try {
                            mHandler.post(() -> {
                            mButton_spotdatareload.setVisibility(View.INVISIBLE);
                            mProgressBar_loading.setVisibility(View.VISIBLE);
                            });

                            // A mode other than 2 to 4 leaves the URL empty, which makes new URL
                            // throw, and that counts as a failed attempt.
                            String httpurl ="";

                            if ( mode == 2 ) {
                                //モードのセット
                                spotdatareloadmode = 2;


                                //どのリストを実行中か画面に表示
                                mHandler.post(() -> mTextView_loading.setText(L("Loading Favourite List...")));

                                httpurl = serverurl+"/api/point/nearaaeuro?mode=favorite"
                                        +"&Nick_id="+nick_id
                                        +"&salt="+nick_salt
                                        +"&MmcUserID="+nick_mmcUserID
                                        +"&lat="+ location.getLatitude()
                                        +"&lon="+location.getLongitude()
                                        +"&Lang="+Lang;
                            }
                            if ( mode == 3 ) {
                                spotdatareloadmode = 3;
                                mHandler.post(() -> mTextView_loading.setText(L("Loading Navigation Station List...")));
                                httpurl = serverurl+"/api/point/nearaaeuro?mode=usernavito"
                                        +"&Nick_id="+nick_id
                                        +"&salt="+nick_salt
                                        +"&MmcUserID="+nick_mmcUserID
                                        +"&lat="+ location.getLatitude()
                                        +"&lon="+location.getLongitude()
                                        +"&Lang="+Lang;
                            }
                            if ( mode == 4 ) {
                                spotdatareloadmode = 4;
                                mHandler.post(() -> mTextView_loading.setText(L("Loading Used Station List...")));

                                httpurl = serverurl+"/api/point/nearaaeuro?mode=activitylog"
                                        +"&Nick_id="+nick_id
                                        +"&salt="+nick_salt
                                        +"&MmcUserID="+nick_mmcUserID
                                        +"&lat="+ location.getLatitude()
                                        +"&lon="+location.getLongitude()
                                        +"&Lang="+Lang;
                            }

                            // saltはログに出さない
                            utilities.INSTANCE.msg("evsupport httpurl", httpurl.replace("&salt="+nick_salt, "&salt=***"));

                            // A plain GET; the whole response body is read into a string.
                            URL url = new URL(httpurl);

                            utilities.INSTANCE.msg("evsupport getFavorite run" , "2");
                            con = (HttpURLConnection) url.openConnection();
                            utilities.INSTANCE.msg("evsupport getFavorite run" , "3");
                            con.setRequestProperty("Accept", "text/html, application/xhtml+xml, */*");
                            //http先から　InputStreamをお望み
                            utilities.INSTANCE.msg("evsupport getFavorite run" , "4");
                            urlin = con.getInputStream();
                            //ここで　JSONを取得
                            String result = InputStreamToString(urlin);
                            utilities.INSTANCE.msg("evsupport getFavorite run" , "5");
                            // Stale-result check: if another list was requested in the meantime,
                            // this response is dropped, though the attempt still counts as a
                            // success.
                            if (nearAA_run_flg[mode]) {

                                //モードごとの実行外であれば処理をスキップ

                                // フィールドにJSONを保存 for Activity
                                favorite_navitospoint_activityLog_json_string = result;
                                // A parse failure throws into the catch and counts as a failed
                                // attempt, so the request is sent again.
                                favorite_navitospoint_activityLog_json = new JSONObject(result);
                                //画面の文言セット
                                setData(mode);

                                utilities.INSTANCE.msg("evsupport getFavorite run", "6 " + result);

                                // Attaches the list. The task's onPostExecute is the step that
                                // touches the views.
                                AsyncAppTask_PagedListview task = new AsyncAppTask_PagedListview(mode);
                                task.execute();
                                utilities.INSTANCE.msg("evsupport getFavorite run", "7" );
                                utilities.INSTANCE.msg("evsupport HTTP", result);
                            }
                            // Reached only when no exception was thrown.
                            retry = false;
                        } catch (Exception e) {
                            System.out.println(e);
                            //失敗した回数
                            cnt++;
                        } finally {
                            // The stream and connection are closed on every attempt, whether it
                            // succeeded or failed.
                            try {
                                if (urlin != null) {
                                    urlin.close();
                                }
                            } catch (java.io.IOException e) {
                                AlphaDebug.log(3, "AsyncLoadPinIconTaskAAEuro.doInBackground finally IOException", e.getLocalizedMessage());
                            }
                            if (con != null) {
                                con.disconnect();
                            }
                        }
                        // After more than 10 failures it stops and offers the reload button.
                        // Example: the 11th failure makes cnt 11 and ends the loop.
                        if (cnt > 10) {
                            retry = false;

                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    //該当のリストを再検索するためのボタンを表示
                                    mTextView_loading.setText(L("Information acquisition failed.") + "\n" + L("Please move to the location where radio waves."));
                                    mButton_spotdatareload.setVisibility(View.VISIBLE);
                                    mProgressBar_loading.setVisibility(View.GONE);
                                }
                            });
                        }
                    } while (retry);
                }
            }.setParam(this, this.location, mode , Lang )).start();
        } catch ( SecurityException e) {
        } catch ( Exception e) {
            System.out.println(e);
        }
    }

    //入力ストリームを文字列に変換
    public static String InputStreamToString (InputStream in)
            throws IOException {
        // Joins the lines with no separators, so line breaks in the body are dropped; JSON parsing
        // is unaffected. The reader uses the platform's default charset.
        StringBuilder sb = new StringBuilder();
        BufferedReader br = new BufferedReader(new InputStreamReader(in));
        for (String line; (line = br.readLine()) != null;) {
            sb.append(line);
        }
        // Closing the reader also closes the stream; callers close it again in their finally
        // blocks, which has no further effect.
        br.close();
        return sb.toString();
    }

    public void now_location() {
        // Shows the loading panel and starts the nearby request. The flags make a response count
        // only if it belongs to the nearby list.
        ll_list.setVisibility(View.INVISIBLE);
        ll_loading.setVisibility(View.VISIBLE);
        ll_desc.setVisibility(View.INVISIBLE);
        ll_debuginfo.setVisibility(View.INVISIBLE);

        utilities.INSTANCE.msg("evsupport getgps", "start");
        //現在地周辺の優先制御に系制御
        nearAA_run_flg[1] = true ;
        nearAA_run_flg[2] = false ;
        nearAA_run_flg[3] = false ;
        nearAA_run_flg[4] = false ;

        getspotdata();
        utilities.INSTANCE.msg("evsupport getgps", "end");
    }

    public void load_favorite() {
        // Shows the loading panel and requests mode 2; load_targetedspotlist and load_usedspotlist
        // do the same with modes 3 and 4.
        ll_list.setVisibility(View.INVISIBLE);
        ll_loading.setVisibility(View.VISIBLE);
        ll_desc.setVisibility(View.INVISIBLE);
        ll_debuginfo.setVisibility(View.INVISIBLE);

        utilities.INSTANCE.msg("evsupport getFavoriteActivity", "start mode="+ 1);
        getFavoriteActivityLogdata(2);
        utilities.INSTANCE.msg("evsupport getFavoriteActivity", "end mode="+ 1);
    }

    public void load_targetedspotlist() {
        ll_list.setVisibility(View.INVISIBLE);
        ll_loading.setVisibility(View.VISIBLE);
        ll_desc.setVisibility(View.INVISIBLE);
        ll_debuginfo.setVisibility(View.INVISIBLE);
        utilities.INSTANCE.msg("evsupport getFavoriteActivity", "start mode="+ 1);
        getFavoriteActivityLogdata(3);
        utilities.INSTANCE.msg("evsupport getFavoriteActivity", "end mode="+ 1);
    }

    public void load_usedspotlist() {
        ll_list.setVisibility(View.INVISIBLE);
        ll_loading.setVisibility(View.VISIBLE);
        ll_desc.setVisibility(View.INVISIBLE);
        ll_debuginfo.setVisibility(View.INVISIBLE);
        utilities.INSTANCE.msg("evsupport getFavoriteActivity", "start mode="+ 2);
        getFavoriteActivityLogdata(4);
        utilities.INSTANCE.msg("evsupport getFavoriteActivity", "end mode="+ 2);
    }

    public void load_debuginfo() {

        // Shows only the debug panel and refreshes it with a location scan.
        ll_list.setVisibility(View.INVISIBLE);
        ll_loading.setVisibility(View.INVISIBLE);
        ll_desc.setVisibility(View.INVISIBLE);
        ll_debuginfo.setVisibility(View.VISIBLE);

        utilities.INSTANCE.msg("evsupport getGPSlocation", "start");
        getGPSlocation();
        utilities.INSTANCE.msg("evsupport getGPSlocation", "end");
    }


    public void getspotdata() {
        // Only a user who is logged in and has agreed gets a request. Otherwise the loading text
        // explains what to set up, and the map pin is cleared.
        utilities.INSTANCE.msg("evsupport evsupport getspotdata", "" + (isLoggedin() && checkagree()));
        LinearLayout mLinearLayout_nospot = (LinearLayout) findViewById(R.id.LinearLayout_nospot);
        mLinearLayout_nospot.setVisibility(View.GONE);

        PagedListView mPagedListView = (PagedListView) findViewById(R.id.list_view);
        mPagedListView.setVisibility(View.VISIBLE);

        // The chained assignment clears all four mode flags, and nearby is then marked as current.
        nearAA_run_flg[1] = nearAA_run_flg[2] = nearAA_run_flg[3] = nearAA_run_flg[4] = false;
        nearAA_run_flg[1] = true;

        try {
            EVService.getInstanceOrMake(this);
        } catch (Exception e) {
            utilities.INSTANCE.msg("evsupport getserverurl", "EVService.getInstanceOrMake Exception");
            e.printStackTrace();
        }

        if (isLoggedin() && checkagree()) {
            setMenuControllerVisibility(true);

            try {
                mTextView_loading.setText(L("Searching Position"));

                mButton_spotdatareload.setVisibility(View.INVISIBLE);
                mProgressBar_loading.setVisibility(View.VISIBLE);

                getserverurl();
                // The location scan blocks here before the request is started.
                getGPSlocation();

                if (location == null) {
                    mTextView_loading.setText(L("Current location not obtained."));
                    mButton_spotdatareload.setVisibility(View.VISIBLE);
                    mProgressBar_loading.setVisibility(View.GONE);
                }

                if (location != null) {
                    // Microdegree integers computed only for logging. Example: 35.5 becomes
                    // 35500000.
                    int latitude = (int) (location.getLatitude() * 1E6);
                    int longitude = (int) (location.getLongitude() * 1E6);
                    utilities.INSTANCE.msg("evsupport getspotdata latitude", String.valueOf(latitude));
                    utilities.INSTANCE.msg("evsupport getspotdata longitude", String.valueOf(longitude));

                    // These become the reference point for mapspot's zoom and for the no-spot
                    // camera.
                    now_position_Latitude = location.getLatitude();
                    now_position_Longitude = location.getLongitude();

                    String Lang = "";
                    EVService.getInstanceOrMake(this);
                    Lang = EVServiceBase.getInstance().getLangConfig();

                    // Same retry pattern as the other lists' worker. Here location and Lang are
                    // bound through setParam before the thread starts.
                    Thread thread = new Thread(new Runnable() {
                        EVAAActivityEuro mActivity;
                        Location location;
                        String Lang;
                        public Runnable setParam(
                                EVAAActivityEuro mActivity,
                                Location location,
                                String Lang) {
                            this.mActivity = mActivity;
                            this.location = location;
                            this.Lang = Lang;
                            return this;
                        }

                        @Override
                        public void run() {
                            boolean retry = true;
                            int count = 0;
                            do {
                                InputStream inputStream = null;
                                HttpURLConnection con = null;
                                try {
                                    mHandler.post(() -> {
                                    mTextView_loading.setText(L("Loading List..."));
                                    mButton_spotdatareload.setVisibility(View.INVISIBLE);
                                    mProgressBar_loading.setVisibility(View.VISIBLE);
                                    });

                                    spotdatareloadmode = 1;
                                    utilities.INSTANCE.msg("evsupport getspotdata run", "1");

                                    // The nearby request sends the position, a fixed r=0.10 and
                                    // the language.
                                    String httpurl = serverurl + "/api/point/nearaaeuro?lat=" + location.getLatitude() + "&lon=" + location.getLongitude() + "&r=0.10&Lang=" + Lang;

                                    utilities.INSTANCE.msg("evsupport httpurl", httpurl);
                                    URL url = new URL(httpurl);

                                    utilities.INSTANCE.msg("evsupport getspotdata run", "2");
                                    con = (HttpURLConnection) url.openConnection();
                                    utilities.INSTANCE.msg("evsupport getspotdata run", "3");
                                    con.setRequestProperty("Accept", "text/html, application/xhtml+xml, */*");
                                    utilities.INSTANCE.msg("evsupport getspotdata run", "4");
                                    inputStream = con.getInputStream();
                                    String jsonstring = InputStreamToString(inputStream);
                                    utilities.INSTANCE.msg("evsupport getspotdata run", "5");

                                    // The response is stored only while nearby is still the
                                    // current list; otherwise it is dropped.
                                    if (nearAA_run_flg[1]) {
                                        near_json_string = jsonstring;
                                        near_json = new JSONObject(near_json_string);

                                        setData(1);

                                        utilities.INSTANCE.msg("evsupport getspotdata run", "6");
                                        new AsyncAppTask_PagedListview(1).execute();
                                        utilities.INSTANCE.msg("evsupport getspotdata run", "7");
                                    }

                                    retry = false;

                                } catch (Exception ex) {
                                    System.out.println(ex);
                                    count++;
                                } finally {
                                    if (inputStream != null) {
                                        try {
                                            inputStream.close();
                                        } catch (IOException e) {
                                            AlphaDebug.log(3, "AsyncLoadPinIconTaskAAEuro.doInBackground finally IOException", e.getLocalizedMessage());
                                        }
                                    }
                                    if (con != null) {
                                        con.disconnect();
                                    }
                                }
                                // Give up after more than 10 failed attempts and let the user retry
                                if (count > 10) {
                                    mHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            mTextView_loading.setText(L("Information acquisition failed.") + "\n" + L("Please move to the location where radio waves."));
                                            mButton_spotdatareload.setVisibility(View.VISIBLE);
                                            mProgressBar_loading.setVisibility(View.GONE);
                                        }
                                    });
                                    return;
                                }
                            } while (retry);
                        }
                    }.setParam(EVAAActivityEuro.this, location, Lang));
                    thread.start();
                } else {
                    utilities.INSTANCE.msg("evsupport MYTAG", "\u73fe\u5728\u5730\u60c5\u5831\u53d6\u5f97\u5931\u6557\u51e6\u7406");
                }
            } catch (SecurityException e) {

            } catch (Exception ex) {
                System.out.println(ex);
            }
        } else {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mTextView_loading.setText(L("Before using, please disconnect the USB cable and check the usage conditions of the [EV Charging Station Finder] smartphone application."));
                    mButton_spotdatareload.setVisibility(View.INVISIBLE);
                    mProgressBar_loading.setVisibility(View.INVISIBLE);
                }
            });

            // Marks the car screen as not started in the preferences.
            SharedPreferences evsmart = getSharedPreferences("evsmart", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = evsmart.edit();
            editor.putBoolean("startaa", false);
            editor.apply();

            // Clears the map pin and hides the menu, since no list can be loaded.
            mapspot_clear();
            setMenuControllerVisibility(false);
        }
    }

    private boolean isLocationPermitted() {
        // Either location permission counts.
        return isAccessFineLocationPermitted() || isAccessCoarseLocationPermitted();
    }

    private boolean isAccessFineLocationPermitted() {
        return isPermissionGranted(android.Manifest.permission.ACCESS_FINE_LOCATION);
    }

    private boolean isAccessCoarseLocationPermitted() {
        return isPermissionGranted(android.Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    private boolean isPermissionGranted(String permission) {
        // Before Android 6.0 permissions are granted at install time, so the runtime check is
        // skipped.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M ||
                ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED;
    }

    private void requestLocation() {
        try {
            mLocationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
            // Requests GPS updates at most every 1000 ms and for moves of at least 1 m. A missing
            // permission is caught and only logged.
            mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 1, mLocationListener);
        } catch (java.lang.SecurityException e) {
            utilities.INSTANCE.msg("evsupport evsupportAA_eu", "request location failed");
        }
    }

    private static class pincheck {
        public pincheck() {
        }
    }

    // Plain holder of an ID, name, address and time, with a getter and a setter for each.
    public class ListPanels {

        long id;
        String name;
        String address;
        String time;

        public long getId() {
            return id;
        }

        public void setId(long id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getAddress() {
            return address;
        }

        public void setAddress(String address) {
            this.address = address;
        }


        public String getTime() {
            return time;
        }

        public void setTime(String time) {
            this.time = time;
        }

    }

    private static class available_coloreuro {
        public static int available_coloreuro(EVAAActivityEuro activity, String color, String point, boolean itemselected) {
            // Picks a colour resource for a badge from a colour string, a target ("text" or
            // "background") and the selected state. It starts at available_white, takes the
            // "other" variant for a known target, then switches to the full or open variant when
            // the colour string matches one of its pairs. Matching is case-sensitive. Example:
            // "#009966" for background while selected gives
            // available_backgroundcolor_open_selected; any other target stays white.
            int ret = R.color.available_white;
            if (point.equals("text")) {
                if (itemselected == false) {
                    ret = R.color.available_textcolor_other;
                } else {
                    ret = R.color.available_textcolor_other_selected;
                }
            }
            if (point.equals("background")) {
                if (itemselected == false) {
                    ret = R.color.available_backgroundcolor_other;
                } else {
                    ret = R.color.available_backgroundcolor_other_selected;
                }

            }

            if (color.equals("#FF0000") || color.equals("#FF6666")) {
                if (point.equals("text")) {
                    if (itemselected == false) {
                        ret = R.color.available_textcolor_full;
                    } else {
                        ret = R.color.available_textcolor_full_selected;
                    }
                }
                if (point.equals("background")) {
                    if (itemselected == false) {
                        ret = R.color.available_backgroundcolor_full;
                    } else {
                        ret = R.color.available_backgroundcolor_full_selected;
                    }

                }
            }

            if (color.equals("#00FF00") || color.equals("#009966")) {
                if (point.equals("text")) {
                    if (itemselected == false) {
                        ret = R.color.available_textcolor_open;
                    } else {
                        ret = R.color.available_textcolor_open_selected;
                    }
                }
                if (point.equals("background")) {
                    if (itemselected == false) {
                        ret = R.color.available_backgroundcolor_open;
                    } else {
                        ret = R.color.available_backgroundcolor_open_selected;
                    }
                }

            }

            utilities.INSTANCE.msg("evsupport available_coloreuro", "mode:" + point + " selected:" + (itemselected ? "true" : "false") + "   ret:" + ret);

            return activity.getResources().getColor(ret);
        }
    }

    private static class available_color {
        public static int available_color(EVAAActivityEuro activity, String color, String point, boolean itemselected) {
            // Maps a status keyword (full, open, half, stop or close) to the text or background
            // colour in its plain or selected variant. A null colour, an unknown keyword or an
            // unknown target gives available_white. Example: half for text, not selected, gives
            // available_textcolor_half.
            int ret = R.color.available_white;
            if (color != null) {
                if (color.equals("full")) {
                    if (point.equals("text")) {
                        if (itemselected == false) {
                            ret = R.color.available_textcolor_full;
                        } else {
                            ret = R.color.available_textcolor_full_selected;
                        }
                    }
                    if (point.equals("background")) {
                        if (itemselected == false) {
                            ret = R.color.available_backgroundcolor_full;
                        } else {
                            ret = R.color.available_backgroundcolor_full_selected;
                        }
                    }
                }
                if (color.equals("open")) {
                    if (point.equals("text")) {
                        if (itemselected == false) {
                            ret = R.color.available_textcolor_open;
                        } else {
                            ret = R.color.available_textcolor_open_selected;
                        }
                    }
                    if (point.equals("background")) {
                        if (itemselected == false) {
                            ret = R.color.available_backgroundcolor_open;
                        } else {
                            ret = R.color.available_backgroundcolor_open_selected;
                        }
                    }
                }
                if (color.equals("half")) {
                    if (point.equals("text")) {
                        if (itemselected == false) {
                            ret = R.color.available_textcolor_half;
                        } else {
                            ret = R.color.available_textcolor_half_selected;
                        }
                    }
                    if (point.equals("background")) {
                        if (itemselected == false) {
                            ret = R.color.available_backgroundcolor_half;
                        } else {
                            ret = R.color.available_backgroundcolor_half_selected;
                        }
                    }
                }
                if (color.equals("stop")
                        || color.equals("close")) {
                    if (point.equals("text")) {
                        if (itemselected == false) {
                            ret = R.color.available_textcolor_stop;
                        } else {
                            ret = R.color.available_textcolor_stop_selected;
                        }
                    }
                    if (point.equals("background")) {
                        if (itemselected == false) {
                            ret = R.color.available_backgroundcolor_stop;
                        } else {
                            ret = R.color.available_backgroundcolor_stop_selected;
                        }
                    }
                }

            }
            return activity.getResources().getColor(ret);
        }
    }

    public @interface ViewType {
    }

    public static class CarListItemViewHolder extends RecyclerView.ViewHolder {
        public ImageView mImageView_spotlist_item_icon;
        public TextView mTextView_spotname;
        public TextView mTextView_closed;
        public TextView mTextView_distance;
        public TextView mTextView_Availability1_1;
        public TextView mTextView_Availability2_1;

        public LinearLayout mLinearLayout_Availability1;
        public LinearLayout mLinearLayout_Availability2;

        public ImageView mImageView_spotlist_item_info_icon;
        public ImageView mImageView_spotlist_item_arrow_icon;
        public TextView mTextView_spotlist_item_info_text;
        public LinearLayout mLinearLayout_spotlist_item_info;

        public LinearLayout mLLayout;
        public LinearLayout mLLayout2;

        public CarListItemViewHolder(View itemView) {
            super(itemView);
            // Both the spot layout and the no-spot layout are wrapped in this holder; a view that
            // findViewById does not find comes back as null.
            mImageView_spotlist_item_icon = (ImageView) itemView.findViewById(R.id.ImageView_spotlist_item_icon);

            mTextView_spotname = (TextView) itemView.findViewById(R.id.TextView_spotname);
            mTextView_distance = (TextView) itemView.findViewById(R.id.TextView_distance);

            mTextView_closed = (TextView) itemView.findViewById(R.id.TextView_closed);

            mLinearLayout_Availability1 = (LinearLayout) itemView.findViewById(R.id.LinearLayout_Availability1);
            mLinearLayout_Availability2 = (LinearLayout) itemView.findViewById(R.id.LinearLayout_Availability2);

            mTextView_Availability1_1 = (TextView) itemView.findViewById(R.id.TextView_Availability1_1);
            mTextView_Availability2_1 = (TextView) itemView.findViewById(R.id.TextView_Availability2_1);


            mLLayout = (LinearLayout) itemView.findViewById(R.id.LLayout);
            mLLayout2 = (LinearLayout) itemView.findViewById(R.id.LLayout2);

            mImageView_spotlist_item_info_icon = (ImageView) itemView.findViewById(R.id.ImageView_spotlist_item_info_icon);
            mImageView_spotlist_item_arrow_icon = (ImageView) itemView.findViewById(R.id.ImageView_spotlist_item_arrow_icon);

            mTextView_spotlist_item_info_text = (TextView) itemView.findViewById(R.id.TextView_spotlist_item_info_text);
            mLinearLayout_spotlist_item_info = (LinearLayout) itemView.findViewById(R.id.LinearLayout_spotlist_item_info);

            itemView.setAlpha(1.0F);
        }
    }

    /**
     * Adapter for the car's paged list. It reaches its activity through mActivity to update the
     * pin fields and the map.
     *
     * Static adapter for the spot list, so it holds no hidden reference to the activity. Every
     * read and UI change goes through mActivity, which must be set before the first bind.
     *
     * Adapter for the spot list. It keeps the last highlighted holder and its position so the next
     * selection can undo that highlight.
     */
    private static class pagedlistviewAdapter extends RecyclerView.Adapter<CarListItemViewHolder> implements PagedListView.ItemCap {
        /**
         * Stored by setMaxItems with the count from getItemCount.
         */
        private int mMaxItemCount;
        private Context mContext;
        private EVAAActivityEuro mActivity;
        private int totalcnt;
        /**
         * Set when datas_spot turns out to be empty, by getItemCount and by onBindViewHolder.
         */
        private boolean no_spot;

        /**
         * The highlighted row and its holder, so setPrev_holder_color_reset and updateList can
         * later restore that row's plain colours.
         */
        public int prev_position;
        public CarListItemViewHolder prev_holder;

        public pagedlistviewAdapter(Context context, EVAAActivityEuro activity) {
            this.mContext = context;
            this.mActivity = activity;
            this.totalcnt = 0;
            this.no_spot = false;
            // Starts with no row selected.
            this.mActivity.clicked_pos = -1;
        }

        @Override
        public int getItemViewType(int position) {
            // When datas_spot has length zero, every position gets the no-spot view type.
            // Otherwise every position gets the spot type.
            return mActivity.datas_spot.length() == 0 ? VIEW_TYPE_NOSPOT : VIEW_TYPE_SPOT;
        }

        @Override
        public CarListItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            utilities.INSTANCE.msg("evsupport onCreateViewHolder");

            LayoutInflater layoutInflater =
                    LayoutInflater.from(parent.getContext());
            View itemView;
            CarListItemViewHolder carListItemViewHolder;

            // The no-spot view type must stay in step with getItemViewType, which returns it only
            // for an empty spot list.
            if (viewType == VIEW_TYPE_NOSPOT) {
                itemView = layoutInflater
                        .inflate(R.layout.car_spotlist_item_nospot, parent, false);

                carListItemViewHolder = new CarListItemViewHolder(itemView);

            } else {
                itemView = layoutInflater
                        .inflate(R.layout.car_spotlist_itemeuro, parent, false);

                carListItemViewHolder = new CarListItemViewHolder(itemView);

            }
            return carListItemViewHolder;
        }

        void setData() {

            // Resets the old highlight before the data changes, then rebinds every row on the main
            // thread. With clicked_pos back at -1, the next bind of row 0 selects it again.
            if (mActivity.clicked_pos != -1) {
                setPrev_holder_color_reset();
            }
            mActivity.clicked_pos = -1;
            mActivity.mHandler.post(new Runnable() {
                @Override
                public void run() {
                    notifyDataSetChanged();
                }
            });
        }


        void mapspot(String postal, String name, Double latSpot, Double longSpot, int pointID, String comment, JSONArray jPoiReviews, String IconURL){
            utilities.INSTANCE.msg("mapspot",pointID);
            ((LinearLayout) mActivity.findViewById(R.id.LinearLayout_navi_disabler)).setVisibility(View.GONE);
            mActivity.pin_Postal=postal;
            mActivity.pin_Spotname=name;
            mActivity.pin_SpotLatitude = latSpot;
            mActivity.pin_SpotLognitude = longSpot;
            mActivity.pin_SpotPointID = pointID;

            // A positive calc_Latitude means the spot is south of the current position; a positive
            // calc_Longitude means it is west.
            Double calc_Latitude =mActivity.now_position_Latitude - latSpot;
            Double calc_Longitude =mActivity.now_position_Longitude - longSpot;
            utilities.INSTANCE.msg("evsupport loc", "now_position: " + mActivity.now_position_Latitude + " " + mActivity.now_position_Longitude);
            utilities.INSTANCE.msg("evsupport loc", "SpotLatitude: " + latSpot + " " + longSpot);
            utilities.INSTANCE.msg("evsupport loc", "calc_Latitude_calc_Longitude:pre: " + calc_Latitude + " " + calc_Longitude);
            utilities.INSTANCE.msg("evsupport loc", "calc_Latitude calc_Longitude: " + calc_Latitude + " " + calc_Longitude);

            // 現在地と地点の差から縦・横それぞれのズームレベルを求め、小さい方を採用する
            Double calc_lat = mActivity.mapView.getHeight() / (double) 418;
            // リスト表示分を除いた地図の横幅
            Double calc_lng = (mActivity.mapView.getWidth() - (mActivity.findViewById(R.id.list_view).getWidth() - 80 - 20) * 2) / (double) 300;

            // Each axis starts at zoom 2, and each threshold the distance is below raises it. The
            // thresholds halve at every step, so the last test that holds gives the closest fit.
            // The north case scales thresholds by 0.45, the south case by 1.0, and both longitude
            // cases by 0.85.
            int w_lat_zoom = 2;
            int w_lng_zoom = 2;
            // Example: an 836-pixel-high map gives calc_lat 2.0. A spot 0.5 degrees south is below
            // 2.0*0.32 = 0.64 but not below 2.0*0.16 = 0.32, so w_lat_zoom becomes 9.
            if (calc_Latitude > 0) {
                if (calc_Latitude < calc_lat * 40.96 * 1.0) w_lat_zoom = 2;
                if (calc_Latitude < calc_lat * 20.48 * 1.0) w_lat_zoom = 3;
                if (calc_Latitude < calc_lat * 10.24 * 1.0) w_lat_zoom = 4;
                if (calc_Latitude < calc_lat * 5.12 * 1.0) w_lat_zoom = 5;
                if (calc_Latitude < calc_lat * 2.56 * 1.0) w_lat_zoom = 6;
                if (calc_Latitude < calc_lat * 1.28 * 1.0) w_lat_zoom = 7;
                if (calc_Latitude < calc_lat * 0.64 * 1.0) w_lat_zoom = 8;
                if (calc_Latitude < calc_lat * 0.32 * 1.0) w_lat_zoom = 9;
                if (calc_Latitude < calc_lat * 0.16 * 1.0) w_lat_zoom = 10;
                if (calc_Latitude < calc_lat * 0.08 * 1.0) w_lat_zoom = 11;
                if (calc_Latitude < calc_lat * 0.04 * 1.0) w_lat_zoom = 12;
                if (calc_Latitude < calc_lat * 0.02 * 1.0) w_lat_zoom = 13;
                if (calc_Latitude < calc_lat * 0.01 * 1.0) w_lat_zoom = 14;
                if (calc_Latitude < calc_lat * 0.005 * 1.0) w_lat_zoom = 15;
                if (calc_Latitude < calc_lat * 0.0025 * 1.0) w_lat_zoom = 16;
                if (calc_Latitude < calc_lat * 0.00125 * 1.0) w_lat_zoom = 17;
                utilities.INSTANCE.msg("evsupport loc", "縦　下方向 w_lat_zoom" + w_lat_zoom);
            }
            if (calc_Latitude <= 0) {
                calc_Latitude = calc_Latitude * (-1);
                if (calc_Latitude < calc_lat * 40.96 * 0.45) w_lat_zoom = 2;
                if (calc_Latitude < calc_lat * 20.48 * 0.45) w_lat_zoom = 3;
                if (calc_Latitude < calc_lat * 10.24 * 0.45) w_lat_zoom = 4;
                if (calc_Latitude < calc_lat * 5.12 * 0.45) w_lat_zoom = 5;
                if (calc_Latitude < calc_lat * 2.56 * 0.45) w_lat_zoom = 6;
                if (calc_Latitude < calc_lat * 1.28 * 0.45) w_lat_zoom = 7;
                if (calc_Latitude < calc_lat * 0.64 * 0.45) w_lat_zoom = 8;
                if (calc_Latitude < calc_lat * 0.32 * 0.45) w_lat_zoom = 9;
                if (calc_Latitude < calc_lat * 0.16 * 0.45) w_lat_zoom = 10;
                if (calc_Latitude < calc_lat * 0.08 * 0.45) w_lat_zoom = 11;
                if (calc_Latitude < calc_lat * 0.04 * 0.45) w_lat_zoom = 12;
                if (calc_Latitude < calc_lat * 0.02 * 0.45) w_lat_zoom = 13;
                if (calc_Latitude < calc_lat * 0.01 * 0.45) w_lat_zoom = 14;
                if (calc_Latitude < calc_lat * 0.005 * 0.45) w_lat_zoom = 15;
                if (calc_Latitude < calc_lat * 0.0025 * 0.45) w_lat_zoom = 16;
                if (calc_Latitude < calc_lat * 0.00125 * 0.45) w_lat_zoom = 17;
                utilities.INSTANCE.msg("evsupport loc", "縦　上方向 w_lat_zoom" + w_lat_zoom);
            }

            if (calc_Longitude > 0) {
                if (calc_Longitude < calc_lng * 40.96 * 0.85) w_lng_zoom = 2;
                if (calc_Longitude < calc_lng * 20.48 * 0.85) w_lng_zoom = 3;
                if (calc_Longitude < calc_lng * 10.24 * 0.85) w_lng_zoom = 4;
                if (calc_Longitude < calc_lng * 5.12 * 0.85) w_lng_zoom = 5;
                if (calc_Longitude < calc_lng * 2.56 * 0.85) w_lng_zoom = 6;
                if (calc_Longitude < calc_lng * 1.28 * 0.85) w_lng_zoom = 7;
                if (calc_Longitude < calc_lng * 0.64 * 0.85) w_lng_zoom = 8;
                if (calc_Longitude < calc_lng * 0.32 * 0.85) w_lng_zoom = 9;
                if (calc_Longitude < calc_lng * 0.16 * 0.85) w_lng_zoom = 10;
                if (calc_Longitude < calc_lng * 0.08 * 0.85) w_lng_zoom = 11;
                if (calc_Longitude < calc_lng * 0.04 * 0.85) w_lng_zoom = 12;
                if (calc_Longitude < calc_lng * 0.02 * 0.85) w_lng_zoom = 13;
                if (calc_Longitude < calc_lng * 0.01 * 0.85) w_lng_zoom = 14;
                if (calc_Longitude < calc_lng * 0.005 * 0.85) w_lng_zoom = 15;
                if (calc_Longitude < calc_lng * 0.0025 * 0.85) w_lng_zoom = 16;
                if (calc_Longitude < calc_lng * 0.00125 * 0.85) w_lng_zoom = 17;
                utilities.INSTANCE.msg("evsupport loc", "横 左方向 w_lng_zoom" + w_lng_zoom);
            }
            // Example: a 1000-pixel map with a 400-pixel list gives calc_lng (1000-600)/300 =
            // 1.333. A spot 0.1 degrees east is below 1.333*0.16*0.85 = 0.181 but not below
            // 0.0907, so w_lng_zoom becomes 10.
            if (calc_Longitude <= 0) {
                calc_Longitude = calc_Longitude * (-1);
                if (calc_Longitude < calc_lng * 40.96 * 0.85) w_lng_zoom = 2;
                if (calc_Longitude < calc_lng * 20.48 * 0.85) w_lng_zoom = 3;
                if (calc_Longitude < calc_lng * 10.24 * 0.85) w_lng_zoom = 4;
                if (calc_Longitude < calc_lng * 5.12 * 0.85) w_lng_zoom = 5;
                if (calc_Longitude < calc_lng * 2.56 * 0.85) w_lng_zoom = 6;
                if (calc_Longitude < calc_lng * 1.28 * 0.85) w_lng_zoom = 7;
                if (calc_Longitude < calc_lng * 0.64 * 0.85) w_lng_zoom = 8;
                if (calc_Longitude < calc_lng * 0.32 * 0.85) w_lng_zoom = 9;
                if (calc_Longitude < calc_lng * 0.16 * 0.85) w_lng_zoom = 10;
                if (calc_Longitude < calc_lng * 0.08 * 0.85) w_lng_zoom = 11;
                if (calc_Longitude < calc_lng * 0.04 * 0.85) w_lng_zoom = 12;
                if (calc_Longitude < calc_lng * 0.02 * 0.85) w_lng_zoom = 13;
                if (calc_Longitude < calc_lng * 0.01 * 0.85) w_lng_zoom = 14;
                if (calc_Longitude < calc_lng * 0.005 * 0.85) w_lng_zoom = 15;
                if (calc_Longitude < calc_lng * 0.0025 * 0.85) w_lng_zoom = 16;
                if (calc_Longitude < calc_lng * 0.00125 * 0.85) w_lng_zoom = 17;
                utilities.INSTANCE.msg("evsupport loc", "横 右方向 w_lng_zoom" + w_lng_zoom);
            }
            utilities.INSTANCE.msg("evsupport loc", "calc_Latitude_calc_Longitude:aft: " + calc_Latitude + " " + calc_Longitude);
            utilities.INSTANCE.msg("evsupport loc", "w_lat_zoom " + w_lat_zoom + "  w_lng_zoom " + w_lng_zoom);
            // The smaller of the two zooms wins so that both axes fit; both branches overwrite the
            // preset 15. Example: 9 and 10 give 9.
            mActivity.map_zoom = 15;
            if (w_lat_zoom > w_lng_zoom) {
                mActivity.map_zoom = w_lng_zoom;
                utilities.INSTANCE.msg("evsupport loc", "map_zoom calc_Latitude " + mActivity.map_zoom);
            } else {
                mActivity.map_zoom = w_lat_zoom;
                utilities.INSTANCE.msg("evsupport loc", "map_zoom calc_Longitude " + mActivity.map_zoom);
            }

            // Starts loading the icon named by IconURL in map mode at the spot's coordinates.
            new AsyncLoadPinIconTaskAAEuro(mActivity, mActivity.serverurl, IconURL, latSpot, longSpot, "map", null).execute();

            // The camera centres on the current position, not on the spot, at the computed zoom.
            LatLng now_latlng = new LatLng(mActivity.now_position_Latitude, mActivity.now_position_Longitude);
            CameraUpdate update = CameraUpdateFactory.newLatLngZoom(now_latlng, mActivity.map_zoom);
            mActivity.map.animateCamera(update);


        }


        @Override
        public void onBindViewHolder(final CarListItemViewHolder holder, final int finalPosition) {
            totalcnt++;
            try {
                utilities.INSTANCE.msg("evsupport onBindViewHolder",finalPosition , ( mActivity.datas_spot.length() > 0 ? mActivity.datas_spot.getJSONObject(finalPosition).getString("Name") : "null" ));
            }catch (Exception ex){
            }

            String description = "";//description
            String fuku_description = "";//sub_description
            // For a non-empty list, the values read here feed only the name and status labels. A
            // missing key is printed, and the defaults stay in place.
            if (mActivity.datas_spot.length() > 0) {
                no_spot = false;
                try {
                    description = mActivity.datas_spot.getJSONObject(finalPosition).getString("Name");//description
                    int ncsid = mActivity.datas_spot.getJSONObject(finalPosition).getInt("ID");//ncsid
                    // The spot's open-or-closed status key is translated with L.
                    fuku_description = mActivity.L(mActivity.datas_spot.getJSONObject(finalPosition).getString("stationnowopenclose"));//sub_description
                    int SpotType = mActivity.datas_spot.getJSONObject(finalPosition).getInt("SpotType");
                    utilities.INSTANCE.msg("evsupport SpotType", "onBindViewHolder: SpotType: " + SpotType);

                    JSONArray phonesArray = mActivity.datas_spot.getJSONObject(finalPosition).getJSONArray("Phones");
                    if (phonesArray.length() > 0) {
                        String phoneNumber = phonesArray.getJSONObject(0).getString("Number");
                        utilities.INSTANCE.msg("evsupport Phones Number", "onBindViewHolder: Phones Number: " + phoneNumber);
                    }

                    String NCSBusinessID = mActivity.datas_spot.getJSONObject(finalPosition).getString("NCSBusinessID");

                    JSONArray plugjson = mActivity.datas_spot.getJSONObject(finalPosition).getJSONArray("Plugs");//plugs情報

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                no_spot = true;
            }


            // Empty list: getItemCount reports a single row 0. That row shows the not-found text
            // for the mode, clears the pin and centres the map on the current position at zoom 13.
            if (no_spot == true) {
                if (finalPosition == 0) {
                    LinearLayout LinearLayout_nospot = mActivity.findViewById(R.id.LinearLayout_nospot);
                    LinearLayout_nospot.setVisibility(View.GONE);
                    if (mActivity.datamode == 1) {
                        /*notfound*/
                        holder.mTextView_spotname.setText(mActivity.L("Station not found."));
                        holder.mTextView_distance.setText("");
                        mActivity.mHandler.post(new Runnable() {
                            @Override
                            public void run() {TextView TextView_nospot = mActivity.findViewById(R.id.TextView_nospot);TextView_nospot.setText(mActivity.L("Station not found."));}
                        });
                    }
                    if (mActivity.datamode == 2) {
                        /*notfoundfavorite*/
                        holder.mTextView_spotname.setText(mActivity.L("Favourite station not found"));
                        holder.mTextView_distance.setText("");
                        mActivity.mHandler.post(new Runnable() {
                            @Override
                            public void run() {TextView TextView_nospot = mActivity.findViewById(R.id.TextView_nospot);TextView_nospot.setText(mActivity.L("Favourite station not found"));}
                        });
                    }
                    if (mActivity.datamode == 3){
                        /*notfound*/
                        holder.mTextView_spotname.setText(mActivity.L("Station not found."));
                        holder.mTextView_distance.setText("");
                        mActivity.mHandler.post(new Runnable() {
                            @Override
                            public void run() {TextView TextView_nospot = mActivity.findViewById(R.id.TextView_nospot);TextView_nospot.setText(mActivity.L("Station not found."));}
                        });
                    }

                    if (mActivity.datamode == 4) {
                        /*notfoundroute*/
                        holder.mTextView_spotname.setText(mActivity.L("Station not found."));
                        holder.mTextView_distance.setText("");
                        mActivity.mHandler.post(new Runnable() {
                            @Override
                            public void run() {TextView TextView_nospot = mActivity.findViewById(R.id.TextView_nospot);TextView_nospot.setText(mActivity.L("Station not found."));}
                        });
                    }


                    mActivity.mapspot_clear();

                    // No spots: centre the map on the current position
                    CameraUpdate yourLocation= CameraUpdateFactory.newLatLngZoom(new LatLng(mActivity.now_position_Latitude, mActivity.now_position_Longitude), 13);
                    mActivity.map.animateCamera(yourLocation);

                }
            } else {

                LinearLayout LinearLayout_nospot = mActivity.findViewById(R.id.LinearLayout_nospot);
                LinearLayout_nospot.setVisibility(View.GONE);
                PagedListView pagedlistview = mActivity.findViewById(R.id.list_view);
                pagedlistview.setVisibility(View.VISIBLE);
                holder.mTextView_spotname.setText(description);
                holder.mTextView_closed.setText(fuku_description);
utilities.INSTANCE.msg("evsupport position",">>>>"+finalPosition);
                // Use the cached distance when there is one, otherwise fetch it
                if(mActivity.datas_distance[finalPosition] != null){
                    utilities.INSTANCE.msg("evsupport datas_distance","no server load",finalPosition,mActivity.datas_distance[finalPosition]);
                    String message = mActivity.datas_distance[finalPosition];

                    TextView TextView_distance=null;
                    TextView_distance = holder.mTextView_distance;
                    TextView_distance.setText(message);
                }else{
                    utilities.INSTANCE.msg("evsupport datas_distance","load");
                    try {
                        holder.mTextView_distance.setText("");
                        // The fetch writes into datas_distance and then rebinds this row, and that
                        // bind takes the cached branch above. The start point is
                        // mActivity.location.
                        new getDistance(mActivity,finalPosition,holder.mTextView_distance,mActivity.location.getLatitude(),mActivity.location.getLongitude(),mActivity.datas_spot.getJSONObject(finalPosition).getDouble("Latitude"),mActivity.datas_spot.getJSONObject(finalPosition).getDouble("Longitude"));

                    }catch (JSONException e) {e.printStackTrace();utilities.INSTANCE.msg("evsupport Exception","getDistance");}
                }

                utilities.INSTANCE.msg("evsupport datas_getAvailabEuro","load");
                try {
                    // Fills both availability badges from the spot's own stationmanku data. The
                    // selected branches below do it again with the selected colours.
                    new getAvailabilityEuro(mActivity, finalPosition, mActivity.datas_spot.getJSONObject(finalPosition).getInt("ID"), mActivity.datas_spot.getJSONObject(finalPosition).getJSONArray("Plugs"), holder.mLinearLayout_Availability1, holder.mLinearLayout_Availability2, holder.mTextView_Availability1_1, holder.mTextView_Availability2_1, false);
                } catch (JSONException e) {e.printStackTrace();utilities.INSTANCE.msg("evsupport Exception","getAvailabilityEuro");}
                utilities.INSTANCE.msg("evsupport datas_getAvailaEuro","load end");

                try {
                    // Pin icon of the spot
                    String spot_chademo_img = "";
                    try {
                        spot_chademo_img = mActivity.datas_spot.getJSONObject(finalPosition).getJSONObject("eurommcpinsetter").getString("pinname");
                    }catch (JSONException e) {e.printStackTrace();utilities.INSTANCE.msg("evsupport Exception","mmcpinsetter_pinname");}

                    // Loads the row's pin icon into the row image; an unreadable pin name passes
                    // an empty name.
                    new AsyncLoadPinIconTaskAAEuro(mActivity, mActivity.serverurl, spot_chademo_img, 0.0, 0.0, "spotlist", holder.mImageView_spotlist_item_icon).execute();


                    // The selected row gets the selected panel colour, selected text colour and
                    // light icon tint. Other rows get the plain colours and the icon tint for the
                    // current day or night mode.
                    if(mActivity.clicked_pos != -1 && mActivity.clicked_pos == finalPosition) {
                        holder.mLLayout2.setBackgroundColor(mActivity.getResources().getColor(R.color.spotlist_item_panel_selected));
                        holder.mTextView_spotname.setTextColor(mActivity.getResources().getColor(R.color.spotlist_item_text_selected));
                        holder.mTextView_distance.setTextColor(mActivity.getResources().getColor(R.color.spotlist_item_text_selected));
                        holder.mTextView_closed.setTextColor(mActivity.getResources().getColor(R.color.spotlist_item_text_selected));
                        holder.mTextView_spotlist_item_info_text.setTextColor(mActivity.getResources().getColor(R.color.spotlist_item_text_selected));
                        holder.mImageView_spotlist_item_info_icon.setColorFilter(mActivity.getResources().getColor(android.support.car.ui.R.color.car_tint_light), PorterDuff.Mode.SRC_IN);
                        holder.mImageView_spotlist_item_arrow_icon.setColorFilter(mActivity.getResources().getColor(android.support.car.ui.R.color.car_tint_light), PorterDuff.Mode.SRC_IN);
                        utilities.INSTANCE.msg("evsupport datas_getAvailabEuro","load");
                        try {
                            new getAvailabilityEuro(mActivity, finalPosition, mActivity.datas_spot.getJSONObject(finalPosition).getInt("ID"), mActivity.datas_spot.getJSONObject(finalPosition).getJSONArray("Plugs"), holder.mLinearLayout_Availability1, holder.mLinearLayout_Availability2, holder.mTextView_Availability1_1, holder.mTextView_Availability2_1, true);
                        } catch (JSONException e) {e.printStackTrace();utilities.INSTANCE.msg("evsupport Exception","getAvailabilityEuro");}
                        utilities.INSTANCE.msg("evsupport datas_getAvailaEuro","load end");
                    } else {
                        holder.mLLayout2.setBackgroundColor(mActivity.getResources().getColor(R.color.spotlist_item_panel));
                        holder.mTextView_spotname.setTextColor(mActivity.getResources().getColor(R.color.spotlist_item_text));
                        holder.mTextView_distance.setTextColor(mActivity.getResources().getColor(R.color.spotlist_item_text));
                        holder.mTextView_closed.setTextColor(mActivity.getResources().getColor(R.color.spotlist_item_text));
                        holder.mTextView_spotlist_item_info_text.setTextColor(mActivity.getResources().getColor(R.color.spotlist_item_text));
                        int nightModeFlags =
                                mActivity.getResources().getConfiguration().uiMode &
                                        Configuration.UI_MODE_NIGHT_MASK;
                        if (nightModeFlags == Configuration.UI_MODE_NIGHT_YES) {
                            holder.mImageView_spotlist_item_info_icon.setColorFilter(mActivity.getResources().getColor(android.support.car.ui.R.color.car_tint_light), PorterDuff.Mode.SRC_IN);
                            holder.mImageView_spotlist_item_arrow_icon.setColorFilter(mActivity.getResources().getColor(android.support.car.ui.R.color.car_tint_light), PorterDuff.Mode.SRC_IN);
                        } else {
                            holder.mImageView_spotlist_item_info_icon.setColorFilter(mActivity.getResources().getColor(android.support.car.ui.R.color.car_tint_dark), PorterDuff.Mode.SRC_IN);
                            holder.mImageView_spotlist_item_arrow_icon.setColorFilter(mActivity.getResources().getColor(android.support.car.ui.R.color.car_tint_dark), PorterDuff.Mode.SRC_IN);
                        }
                        utilities.INSTANCE.msg("evsupport datas_getAvailabEuro","load");
                        try {
                            new getAvailabilityEuro(mActivity, finalPosition, mActivity.datas_spot.getJSONObject(finalPosition).getInt("ID"), mActivity.datas_spot.getJSONObject(finalPosition).getJSONArray("Plugs"), holder.mLinearLayout_Availability1, holder.mLinearLayout_Availability2, holder.mTextView_Availability1_1, holder.mTextView_Availability2_1, false);
                        } catch (JSONException e) {e.printStackTrace();utilities.INSTANCE.msg("evsupport Exception","getAvailabilityEuro");}
                        utilities.INSTANCE.msg("evsupport datas_getAvailaEuro","load end");
                    }

                    // This is also where prev_holder first gets a value, which
                    // setPrev_holder_color_reset later relies on.
                    if(mActivity.clicked_pos == -1 && finalPosition == 0) {
                        mActivity.clicked_pos = finalPosition;
                        holder.mLLayout2.setBackgroundColor(mActivity.getResources().getColor(R.color.spotlist_item_panel_selected));
                        holder.mTextView_spotname.setTextColor(mActivity.getResources().getColor(R.color.spotlist_item_text_selected));
                        holder.mTextView_distance.setTextColor(mActivity.getResources().getColor(R.color.spotlist_item_text_selected));
                        holder.mTextView_closed.setTextColor(mActivity.getResources().getColor(R.color.spotlist_item_text_selected));
                        holder.mTextView_spotlist_item_info_text.setTextColor(mActivity.getResources().getColor(R.color.spotlist_item_text_selected));
                        holder.mImageView_spotlist_item_info_icon.setColorFilter(mActivity.getResources().getColor(android.support.car.ui.R.color.car_tint_light), PorterDuff.Mode.SRC_IN);
                        holder.mImageView_spotlist_item_arrow_icon.setColorFilter(mActivity.getResources().getColor(android.support.car.ui.R.color.car_tint_light), PorterDuff.Mode.SRC_IN);
                        utilities.INSTANCE.msg("evsupport datas_getAvailabEuro","load");
                        try {
                            new getAvailabilityEuro(mActivity, finalPosition, mActivity.datas_spot.getJSONObject(finalPosition).getInt("ID"), mActivity.datas_spot.getJSONObject(finalPosition).getJSONArray("Plugs"), holder.mLinearLayout_Availability1, holder.mLinearLayout_Availability2, holder.mTextView_Availability1_1, holder.mTextView_Availability2_1, true);
                        } catch (JSONException e) {e.printStackTrace();utilities.INSTANCE.msg("evsupport Exception","getAvailabilityEuro");}
                        utilities.INSTANCE.msg("evsupport datas_getAvailaEuro","load end");

                        // First item is selected by default: put its spot on the map
                        prev_position = finalPosition;
                        prev_holder = holder;
                        utilities.INSTANCE.msg("evsupport mTextView_spotname","holder mTextView_spotname4706:"+prev_holder.mTextView_spotname.getText().toString());


                        try {
                            Double Latitude = mActivity.datas_spot.getJSONObject(finalPosition).getDouble("Latitude");
                            Double Longitude = mActivity.datas_spot.getJSONObject(finalPosition).getDouble("Longitude");
                            String Postal = mActivity.datas_spot.getJSONObject(finalPosition).getString("Postal");
                            String Name = mActivity.datas_spot.getJSONObject(finalPosition).getString("Name");//Name
                            int ID = mActivity.datas_spot.getJSONObject(finalPosition).getInt("ID");
                            String mmcpinsetter_plug_img = mActivity.datas_spot.getJSONObject(finalPosition).getJSONObject("eurommcpinsetter").getString("pinname");

                            mapspot(Postal, Name, Latitude, Longitude, ID, mActivity.datas_spot.getJSONObject(finalPosition).getString("NCSBusinessID"), mActivity.datas_spot.getJSONObject(finalPosition).getJSONArray("Plugs"), mmcpinsetter_plug_img);
                        } catch (JSONException e) {e.printStackTrace();}
                    }

                    // The first tap on a row selects it: the old row is rebound to drop its
                    // highlight, this row is highlighted, and its spot is pinned. A tap on the row
                    // already selected opens the detail page. Example: with row 0 selected,
                    // tapping row 2 selects it, and tapping row 2 again opens its details.
                    holder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            utilities.INSTANCE.msg("evsupport onclick", " clicked_pos"+mActivity.clicked_pos+"position:"+finalPosition);
                                if(mActivity.clicked_pos != finalPosition) {
                                    if(mActivity.clicked_pos != -1) {
                                        //全体リストを再更新
                                        mActivity.updateList(prev_position);

                                    }
                                    holder.mLLayout2.setBackgroundColor(mActivity.getResources().getColor(R.color.spotlist_item_panel_selected));
                                    holder.mTextView_spotname.setTextColor(mActivity.getResources().getColor(R.color.spotlist_item_text_selected));
                                    holder.mTextView_distance.setTextColor(mActivity.getResources().getColor(R.color.spotlist_item_text_selected));
                                    holder.mTextView_closed.setTextColor(mActivity.getResources().getColor(R.color.spotlist_item_text_selected));
                                    holder.mTextView_spotlist_item_info_text.setTextColor(mActivity.getResources().getColor(R.color.spotlist_item_text_selected));
                                    holder.mImageView_spotlist_item_info_icon.setColorFilter(mActivity.getResources().getColor(android.support.car.ui.R.color.car_tint_light), PorterDuff.Mode.SRC_IN);
                                    holder.mImageView_spotlist_item_arrow_icon.setColorFilter(mActivity.getResources().getColor(android.support.car.ui.R.color.car_tint_light), PorterDuff.Mode.SRC_IN);
                                    utilities.INSTANCE.msg("evsupport datas_getAvailabEuro","load");
                                    try {
                                        new getAvailabilityEuro(mActivity, finalPosition, mActivity.datas_spot.getJSONObject(finalPosition).getInt("ID"), mActivity.datas_spot.getJSONObject(finalPosition).getJSONArray("Plugs"), holder.mLinearLayout_Availability1, holder.mLinearLayout_Availability2, holder.mTextView_Availability1_1, holder.mTextView_Availability2_1, true);
                                    } catch (JSONException e) {e.printStackTrace();utilities.INSTANCE.msg("evsupport Exception","getAvailabilityEuro");}
                                    utilities.INSTANCE.msg("evsupport datas_getAvailaEuro","load end");

                                    prev_position = finalPosition;
                                    prev_holder = holder;
                                    utilities.INSTANCE.msg("evsupport mTextView_spotname","holder mTextView_spotname4821:"+holder.mTextView_spotname.getText().toString());

                                    Double latitude = 0.0;
                                    Double longitude = 0.0;
                                    JSONArray plugArray = new JSONArray();

                                    try {
                                            latitude = mActivity.datas_spot.getJSONObject(finalPosition).getDouble("Latitude");
                                            longitude = mActivity.datas_spot.getJSONObject(finalPosition).getDouble("Longitude");
                                            String postal = mActivity.datas_spot.getJSONObject(finalPosition).getString("Postal");
                                            String description = mActivity.datas_spot.getJSONObject(finalPosition).getString("Name");//Name
                                            int ID = mActivity.datas_spot.getJSONObject(finalPosition).getInt("ID");
                                            String NCSBusinessID = mActivity.datas_spot.getJSONObject(finalPosition).getString("NCSBusinessID");
                                            plugArray = mActivity.datas_spot.getJSONObject(finalPosition).getJSONArray("Plugs");//Plugs
                                            String eurommcpinsetter_pinname = mActivity.datas_spot.getJSONObject(finalPosition).getJSONObject("eurommcpinsetter").getString("pinname");

                                        // A spot without coordinates is not put on the map
                                        if(latitude != 0.0 && longitude != 0.0) {
                                            mapspot(postal, description, latitude, longitude, ID, NCSBusinessID, plugArray, eurommcpinsetter_pinname);
                                        }
                                    } catch (JSONException e) {e.printStackTrace();}

                                    // Rebinds this row so that the colours the adapter applies
                                    // match the new selection.
                                    mActivity.updateList(finalPosition);

                                } else{
                                    // Second tap on the selected item opens its details
                                    show_desc(finalPosition);

                                    mActivity.mHandler.post(new Runnable() {
                                        @Override
                                        public void run() {TextView TextView_descclose = mActivity.findViewById(R.id.TextView_descclose);TextView_descclose.setText(mActivity.L("Return to results"));utilities.INSTANCE.msg("evsupport desc_title", "検索結果に戻る+2");}
                                    });
                                }
// Updated after either branch, so the next tap on this row opens its details.
mActivity.clicked_pos = finalPosition;

                        }
                    });


                    // The info area opens the detail page directly, without changing clicked_pos,
                    // after redrawing the badges in unselected colours.
                    holder.mLinearLayout_spotlist_item_info.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            utilities.INSTANCE.msg("evsupport datas_getAvailaEuro","load onclick info to desc");
                            try {
                                new getAvailabilityEuro(mActivity, finalPosition, mActivity.datas_spot.getJSONObject(finalPosition).getInt("ID"), mActivity.datas_spot.getJSONObject(finalPosition).getJSONArray("Plugs"), holder.mLinearLayout_Availability1, holder.mLinearLayout_Availability2, holder.mTextView_Availability1_1, holder.mTextView_Availability2_1, false);
                            } catch (JSONException e) {e.printStackTrace();utilities.INSTANCE.msg("evsupport Exception","getAvailabilityEuro");}
                            utilities.INSTANCE.msg("evsupport datas_getAvailaEuro","load end  onclick info to desc");


                            String description = "";
                            int ncsid = 0;
                            try {
                                description = mActivity.datas_spot.getJSONObject(finalPosition).getString("Name");
                                ncsid = mActivity.datas_spot.getJSONObject(finalPosition).getInt("ID");
                            } catch (JSONException e) {e.printStackTrace();}
                            show_desc(finalPosition);

                            mActivity.updateList(finalPosition);
                            mActivity.mHandler.post(new Runnable() {
                                @Override
                                public void run() {TextView TextView_descclose = mActivity.findViewById(R.id.TextView_descclose);TextView_descclose.setText(mActivity.L("Return to results"));utilities.INSTANCE.msg("evsupport desc_title", "検索結果に戻る+3");}
                            });
                        }
                    });
                    holder.itemView.setAlpha(1);
                } catch (NullPointerException e) {}
            }
        }


		public void setPrev_holder_color_reset(){
			utilities.INSTANCE.msg("setPrev_holder_color_reset");
			// Needs prev_holder, which the first selection sets. Paints the old row with the plain
			// colours and rebuilds its badges, reading datas_spot at prev_position.
			utilities.INSTANCE.msg("evsupport mTextView_spotname", "mTextView_spotname:" + prev_holder.mTextView_spotname.getText().toString());
			prev_holder.mLLayout2.setBackgroundColor(mActivity.getResources().getColor(R.color.spotlist_item_panel));
			prev_holder.mTextView_spotname.setTextColor(mActivity.getResources().getColor(R.color.spotlist_item_text));
			prev_holder.mTextView_distance.setTextColor(mActivity.getResources().getColor(R.color.spotlist_item_text));
			prev_holder.mTextView_closed.setTextColor(mActivity.getResources().getColor(R.color.spotlist_item_text));
			prev_holder.mTextView_spotlist_item_info_text.setTextColor(mActivity.getResources().getColor(R.color.spotlist_item_text));
			final int nightModeFlags = mActivity.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
			if(nightModeFlags == Configuration.UI_MODE_NIGHT_YES) {
				int white = mActivity.getResources().getColor(android.support.car.ui.R.color.car_tint_light);
				prev_holder.mImageView_spotlist_item_info_icon.setColorFilter(white, PorterDuff.Mode.SRC_IN);
				prev_holder.mImageView_spotlist_item_arrow_icon.setColorFilter(white, PorterDuff.Mode.SRC_IN);
			}else{
				int black = mActivity.getResources().getColor(android.support.car.ui.R.color.car_tint_dark);
				prev_holder.mImageView_spotlist_item_info_icon.setColorFilter(black, PorterDuff.Mode.SRC_IN);
				prev_holder.mImageView_spotlist_item_arrow_icon.setColorFilter(black, PorterDuff.Mode.SRC_IN);
			}
			utilities.INSTANCE.msg("evsupport datas_getAvailabEuro", "load");

			try {

				new getAvailabilityEuro(mActivity, prev_position, mActivity.datas_spot.getJSONObject(prev_position).getInt("ID"), mActivity.datas_spot.getJSONObject(prev_position).getJSONArray("Plugs"),
						prev_holder.mLinearLayout_Availability1, prev_holder.mLinearLayout_Availability2, prev_holder.mTextView_Availability1_1, prev_holder.mTextView_Availability2_1, false);
			} catch (JSONException e) {
				e.printStackTrace();
				utilities.INSTANCE.msg("evsupport Exception", "getAvailabilityEuro");
			}
			utilities.INSTANCE.msg("evsupport datas_getAvailaEuro", "load end");


		}

		public void show_desc(int position){
			try {
				// Stores the spot's ID in spotID so a reload can reopen it. On failure this is
				// logged and spotID keeps its old value.
				mActivity.spotID = mActivity.datas_spot.getJSONObject(position).getInt("ID");
			}catch(Exception E){
				utilities.INSTANCE.msg("evsupport Error: failed to get ID", position+" "+mActivity.datas_spot);
			}

			mActivity.findViewById(R.id.ImageView_prevdescbutton).setVisibility(View.GONE);
			mActivity.findViewById(R.id.ImageView_info).setVisibility(View.VISIBLE);

			mActivity.webView_loadafter_show_desc = -1;
			Calendar now = Calendar.getInstance();
			if(mActivity.webView_loadafter_show_desc >= 0){
				return;
			}
			// Marks the detail page as open and starts it in the preview state.
			mActivity.descriotion_display = true;
			mActivity.print_desc_mode="prev";


			((FrameLayout)mActivity.findViewById(R.id.FrameLayout_cautionmessage)).setVisibility(View.INVISIBLE);

			try {
				utilities.INSTANCE.msg("evsupport onclick", "json:" + mActivity.datas_spot.getJSONObject(position).toString());
				String NCSBusinessID = mActivity.datas_spot.getJSONObject(position).getString("NCSBusinessID");
				JSONArray plugs = mActivity.datas_spot.getJSONObject(position).getJSONArray("Plugs");

				final int nightModeFlags = mActivity.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
				if(nightModeFlags == Configuration.UI_MODE_NIGHT_YES) {
					utilities.INSTANCE.msg("evsupport daynight", "night");
				}else{
					utilities.INSTANCE.msg("evsupport daynight", "day");
				}


				// The preview section takes the whole body, and the main section is collapsed to
				// height 0.
				LinearLayout ll_menu_body = (LinearLayout)mActivity.findViewById(R.id.linearLayout_desc_body);
				LinearLayout ll_prev = (LinearLayout)mActivity.findViewById(R.id.linearLayout_desc_prev);
				LinearLayout ll_main = (LinearLayout)mActivity.findViewById(R.id.linearLayout_desc_main);
				ll_prev.setLayoutParams(new LinearLayout.LayoutParams(ll_menu_body.getWidth(),ll_menu_body.getHeight()));
				ll_main.setLayoutParams(new LinearLayout.LayoutParams(ll_menu_body.getWidth(),0));
				mActivity.findViewById(R.id.LinearLayout_desc_next).setVisibility(View.VISIBLE);


				String Name = mActivity.datas_spot.getJSONObject(position).getString("Name");
				String Postal = mActivity.datas_spot.getJSONObject(position).getString("Postal");
				String ClosedNotes = mActivity.datas_spot.getJSONObject(position).getString("ClosedNotes");
				String PricingNotes = mActivity.datas_spot.getJSONObject(position).getString("PricingNotes");
				String stationnowopenclose = mActivity.L(mActivity.datas_spot.getJSONObject(position).getString("stationnowopenclose"));
				String OpenCloseText = mActivity.datas_spot.getJSONObject(position).getString("OpenCloseText");
				Double Latitude  = mActivity.datas_spot.getJSONObject(position).getDouble("Latitude");
				Double Longitude = mActivity.datas_spot.getJSONObject(position).getDouble("Longitude");
				mActivity.desc_selected_Latitude = Latitude;
				mActivity.desc_selected_Longitude = Longitude;
				mActivity.desc_selected_Name = Name;
				mActivity.desc_selected_Postal = Postal;
				mActivity.desc_selected_PointId = mActivity.datas_spot.getJSONObject(position).getInt("ID");

				// A spot without a creditcard object throws here, and the catch at the end skips
				// the rest of the page setup.
				boolean accept = mActivity.datas_spot.getJSONObject(position).getJSONObject("creditcard").getBoolean("accept");
				JSONArray TypeArray = mActivity.datas_spot.getJSONObject(position).getJSONObject("creditcard").getJSONArray("type");

				// Only the first phone number is used. An empty list leaves an empty string, which
				// hides the call button and makes phoneintent do nothing.
				JSONArray phones = mActivity.datas_spot.getJSONObject(position).getJSONArray("Phones");
				mActivity.desc_selected_phone_number="";
				if(phones.length()>0) {
					mActivity.desc_selected_phone_number = phones.getJSONObject(0).getString("Number");
					utilities.INSTANCE.msg("evsupport Phones Number", "onBindViewHolder: Phones Number: " + mActivity.desc_selected_phone_number);
				}
				LinearLayout LinearLayout_tel = (LinearLayout)mActivity.findViewById(R.id.LinearLayout_tel);
				if(mActivity.desc_selected_phone_number.equals("")){
					LinearLayout_tel.setVisibility(View.INVISIBLE);
				}else{
					LinearLayout_tel.setVisibility(View.VISIBLE);
				}

				ImageView indicator_icon = (ImageView)mActivity.findViewById(R.id.ImageView_closednotesextindicatoricon);
				ImageView indicator_icon_under = (ImageView)mActivity.findViewById(R.id.ImageView_closednotesextindicatoricon_under);

				//title
				((TextView)mActivity.findViewById(R.id.TextView_descspotname)).setText(Name);
				((TextView)mActivity.findViewById(R.id.TextView_descspotpostal)).setText(Postal);

				int descOpenCloseTextVisibilty;
				TextView tv = (TextView)mActivity.findViewById(R.id.TextView_descOpenCloseText);
				ImageView IV = (ImageView)mActivity.findViewById(R.id.ImageView_desOpenCloseText);


				ImageView imageView_descspoticon = (ImageView)mActivity.findViewById(R.id.ImageView_descspoticon);

				String pinname = mActivity.datas_spot.getJSONObject(position).getJSONObject("eurommcpinsetter").getString("pinname");
				new AsyncLoadPinIconTaskAAEuro( mActivity, mActivity.serverurl, pinname, 0.0, 0.0, "spotlist", imageView_descspoticon).execute();


				// Opening-hours text and closed notes are combined. If both are empty (notes equal
				// to the literal "null" count as empty), the row is hidden; if only one is
				// present, it is shown alone; if both are present, they are joined with a line
				// break. The same rule fills the list item below.
				if(OpenCloseText.equals("") && (ClosedNotes.equals("") || ClosedNotes.equals("null"))){
					descOpenCloseTextVisibilty = View.GONE;
					tv.setVisibility(descOpenCloseTextVisibilty);
					IV.setVisibility(descOpenCloseTextVisibilty);
				}else {
					descOpenCloseTextVisibilty = View.VISIBLE;
					tv.setVisibility(descOpenCloseTextVisibilty);
					IV.setVisibility(descOpenCloseTextVisibilty);
					if (!OpenCloseText.equals("") && (ClosedNotes.equals("") || ClosedNotes.equals("null"))) {
						tv.setText(OpenCloseText);
					}
					if (OpenCloseText.equals("") && !ClosedNotes.equals("") && !ClosedNotes.equals("null")) {
						tv.setText(ClosedNotes);
					}
					if (!OpenCloseText.equals("") && !ClosedNotes.equals("") && !ClosedNotes.equals("null")) {
						tv.setText(OpenCloseText+"\n"+ClosedNotes);
					}
				}
				LinearLayout listitemll = (LinearLayout)mActivity.findViewById(R.id.LinearLayout_descClosedNotes);
				TextView listitemCNtv = (TextView)mActivity.findViewById(R.id.TextView_descClosedNotes);
				if(OpenCloseText.equals("") && (ClosedNotes.equals("") || ClosedNotes.equals("null"))){
					descOpenCloseTextVisibilty = View.GONE;
					listitemll.setVisibility(descOpenCloseTextVisibilty);
				}else {
					descOpenCloseTextVisibilty = View.VISIBLE;
					listitemll.setVisibility(descOpenCloseTextVisibilty);
					if (!OpenCloseText.equals("") && (ClosedNotes.equals("") || ClosedNotes.equals("null"))) {
						listitemCNtv.setText(OpenCloseText);
					}
					if (OpenCloseText.equals("") && !ClosedNotes.equals("") && !ClosedNotes.equals("null")) {
						listitemCNtv.setText(ClosedNotes);
					}
					if (!OpenCloseText.equals("") && !ClosedNotes.equals("") && !ClosedNotes.equals("null")) {
						listitemCNtv.setText(OpenCloseText+"\n"+ClosedNotes);
					}
				}

				((TextView)mActivity.findViewById(R.id.TextView_descpostal)).setText(Postal);

				LinearLayout ll = (LinearLayout)mActivity.findViewById(R.id.LinearLayout_descpriceeuro);
				// Pricing notes are hidden when empty or equal to the literal "null".
				if(PricingNotes.equals("") || PricingNotes.equals("null")){
					ll.setVisibility(View.GONE);
				}else {
					ll.setVisibility(View.VISIBLE);
					((TextView) mActivity.findViewById(R.id.TextView_descpriceeuro)).setText(PricingNotes);
				}

				LinearLayout ll2 = (LinearLayout)mActivity.findViewById(R.id.LinearLayout_desccreditcard);
				// Card types are joined with " , ". Example: ["A","B"] gives "A , B".
				if(accept && TypeArray.length()>0) {
					ll2.setVisibility(View.VISIBLE);
					String Type = "";
					for (int j = 0; j <= TypeArray.length() -1; j++) {
						if (j >= 1) {
							Type += " , ";
						}
						Type += TypeArray.getString(j);
					}
					((TextView) mActivity.findViewById(R.id.TextView_desccreditcard)).setText(Type);
				}else{
					ll2.setVisibility(View.GONE);
				}


				// Eight fixed connector slots are filled from the first eight plugs, and the rest
				// are hidden. Example: three plugs show slots 1 to 3 and hide 4 to 8. With no
				// plugs the loop does not run, so the slots keep whatever visibility they already
				// had.
				if(plugs.length()>0){
					for(int i=0; i <= 7;i++){
						// Each pass starts from slot 1's view ids and replaces them for i from 1
						// to 7.
						int layoutID = R.id.LinearLayout_connector1;
						int connectoriconID = R.id.ImageView_connector1;
						int connectortextID = R.id.TextView_connector1_connectorname;
						int countID  = R.id.TextView_connector1_1;
						int countID2 = R.id.TextView_connector1_2;
						int outofserviceIID = R.id.ImageView_connector1_outofservice;
						int outofservicetID = R.id.TextView_connector1_outofservice;

						if(i == 1){
							layoutID = R.id.LinearLayout_connector2;
							connectoriconID = R.id.ImageView_connector2;
							connectortextID = R.id.TextView_connector2_connectorname;
							countID  = R.id.TextView_connector2_1;
							countID2 = R.id.TextView_connector2_2;
							outofserviceIID = R.id.ImageView_connector2_outofservice;
							outofservicetID = R.id.TextView_connector2_outofservice;
						}
						if(i == 2){
							layoutID = R.id.LinearLayout_connector3;
							connectoriconID = R.id.ImageView_connector3;
							connectortextID = R.id.TextView_connector3_connectorname;
							countID  = R.id.TextView_connector3_1;
							countID2 = R.id.TextView_connector3_2;
							outofserviceIID = R.id.ImageView_connector3_outofservice;
							outofservicetID = R.id.TextView_connector3_outofservice;
						}
						if(i == 3){
							layoutID = R.id.LinearLayout_connector4;
							connectoriconID = R.id.ImageView_connector4;
							connectortextID = R.id.TextView_connector4_connectorname;
							countID  = R.id.TextView_connector4_1;
							countID2 = R.id.TextView_connector4_2;
							outofserviceIID = R.id.ImageView_connector4_outofservice;
							outofservicetID = R.id.TextView_connector4_outofservice;
						}
						if(i == 4){
							layoutID = R.id.LinearLayout_connector5;
							connectoriconID = R.id.ImageView_connector5;
							connectortextID = R.id.TextView_connector5_connectorname;
							countID  = R.id.TextView_connector5_1;
							countID2 = R.id.TextView_connector5_2;
							outofserviceIID = R.id.ImageView_connector5_outofservice;
							outofservicetID = R.id.TextView_connector5_outofservice;
						}
						if(i == 5){
							layoutID = R.id.LinearLayout_connector6;
							connectoriconID = R.id.ImageView_connector6;
							connectortextID = R.id.TextView_connector6_connectorname;
							countID  = R.id.TextView_connector6_1;
							countID2 = R.id.TextView_connector6_2;
							outofserviceIID = R.id.ImageView_connector6_outofservice;
							outofservicetID = R.id.TextView_connector6_outofservice;
						}
						if(i == 6){
							layoutID = R.id.LinearLayout_connector7;
							connectoriconID = R.id.ImageView_connector7;
							connectortextID = R.id.TextView_connector7_connectorname;
							countID  = R.id.TextView_connector7_1;
							countID2 = R.id.TextView_connector7_2;
							outofserviceIID = R.id.ImageView_connector7_outofservice;
							outofservicetID = R.id.TextView_connector7_outofservice;
						}
						if(i == 7){
							layoutID = R.id.LinearLayout_connector8;
							connectoriconID = R.id.ImageView_connector8;
							connectortextID = R.id.TextView_connector8_connectorname;
							countID  = R.id.TextView_connector8_1;
							countID2 = R.id.TextView_connector8_2;
							outofserviceIID = R.id.ImageView_connector8_outofservice;
							outofservicetID = R.id.TextView_connector8_outofservice;
						}

						LinearLayout ll3 = (LinearLayout)mActivity.findViewById(layoutID);
						if(i <= plugs.length()-1){
							String Type = plugs.getJSONObject(i).getString("Type");
							int Count = plugs.getJSONObject(i).getInt("Count");

							String connectorTypeID_euro = plugs.getJSONObject(i).getString("Type_euro");
							String connectortypeid = plugs.getJSONObject(i).getString("connectorType_id");
							String connectorname = plugs.getJSONObject(i).getString("DisplayConnectorname");
							int connectoriconnumber = plugs.getJSONObject(i).getInt("Iconnumber");

							boolean useManku		= plugs.getJSONObject(i).getJSONObject("manku").getBoolean("usemanku");
							int useNum  			= plugs.getJSONObject(i).getJSONObject("manku").getJSONObject("count").getInt("use");
							int avaNum  			= plugs.getJSONObject(i).getJSONObject("manku").getJSONObject("count").getInt("available");
							int stopNum 			= plugs.getJSONObject(i).getJSONObject("manku").getJSONObject("count").getInt("outofservices");
							int reserve 			= plugs.getJSONObject(i).getJSONObject("manku").getJSONObject("count").getInt("reserved");

							TextView tv1 = (TextView)mActivity.findViewById(countID);
							TextView tv2 = (TextView)mActivity.findViewById(countID2);
							TextView tv3 = (TextView)mActivity.findViewById(connectortextID);
							TextView tv4 = (TextView)mActivity.findViewById(outofservicetID);

							tv3.setText(connectorname);
							tv3.setTextColor(mActivity.getResources().getColor(R.color.spotlist_item_text));

							ImageView iconview = (ImageView) mActivity.findViewById(connectoriconID);

							// Loads the connector icon named after its icon number, so icon number
							// 3 gives ic_aacharger_3.
							new AsyncLoadPinIconTaskAAEuro( mActivity, mActivity.serverurl, String.format("ic_aacharger_%d",connectoriconnumber), 0.0, 0.0, "charger", iconview).execute();

							// With live counts the slot shows available / total, in the open
							// colour when at least one is free and in the full colour otherwise.
							// If every connector is out of service the stop colour is used, and
							// the out-of-service count shows when it is non-zero. Example: Count
							// 4, available 0, out of service 4 shows "0" and "/ 4" in the plain
							// text colour, a stop-coloured icon and 4 out of service.
							if(useManku){
								tv1.setText(String.format("%d",avaNum));
								tv2.setText(String.format("/ %d",Count));
								if(avaNum >= 1){
									tv1.setTextColor(mActivity.getResources().getColor(R.color.available_textcolor_open));
									iconview.setColorFilter(mActivity.getResources().getColor(R.color.available_textcolor_open),  PorterDuff.Mode.SRC_IN);
								}else{
									tv1.setTextColor(mActivity.getResources().getColor(R.color.available_textcolor_full));
									iconview.setColorFilter(mActivity.getResources().getColor(R.color.available_textcolor_full),  PorterDuff.Mode.SRC_IN);
								}
								tv1.setVisibility(View.VISIBLE);
								tv2.setVisibility(View.VISIBLE);

								if(stopNum == Count){
									tv1.setTextColor(mActivity.getResources().getColor(R.color.spotlist_item_text));
									iconview.setColorFilter(mActivity.getResources().getColor(R.color.available_textcolor_stop), PorterDuff.Mode.SRC_IN);
								}

								if(stopNum == 0){
									mActivity.findViewById(outofserviceIID).setVisibility(View.GONE);
									tv4.setVisibility(View.GONE);
								}else{
									mActivity.findViewById(outofserviceIID).setVisibility(View.VISIBLE);
									tv4.setVisibility(View.VISIBLE);
									tv4.setText(String.format("%d",stopNum));
								}


							}else{
								// Without live counts only the total is shown, in plain colours.
								tv1.setText(String.format("%d",Count));
								tv2.setText("");
								tv1.setTextColor(mActivity.getResources().getColor(R.color.spotlist_item_text));
								iconview.setColorFilter(mActivity.getResources().getColor(R.color.chargericon), PorterDuff.Mode.SRC_IN);
								tv1.setVisibility(View.VISIBLE);
								tv2.setVisibility(View.VISIBLE);

								mActivity.findViewById(outofserviceIID).setVisibility(View.GONE);
								tv4.setVisibility(View.GONE);

							}

							ll3.setVisibility(View.VISIBLE);

						}else{
							ll3.setVisibility(View.GONE);
						}

					}
				}


				LinearLayout ll_menu_list = (LinearLayout)mActivity.findViewById(R.id.linearLayout_list);
				final LinearLayout ll_menu_desc = (LinearLayout)mActivity.findViewById(R.id.linearLayout_desc);

				// Coming from the list, it hides the list and slides the detail body in over 250
				// ms; otherwise it goes back to the list.
				if(ll_menu_list.getVisibility() == View.VISIBLE){
					ll_menu_list.setVisibility(View.INVISIBLE);

					LinearLayout ll_menu_desc_body = (LinearLayout)mActivity.findViewById(R.id.linearLayout_desc_body);
					// The body is placed at -400 and animated by +400, so it ends in its normal
					// place, where onAnimationEnd resets the translation to 0.
					ll_menu_desc_body.setTranslationX(-400);
					TranslateAnimation anime = new TranslateAnimation(0, 400, 0, 0);
					anime.setDuration(250);
					anime.setAnimationListener(new Animation.AnimationListener() {
						@Override
						public void onAnimationStart(Animation animation) {
						}
						@Override
						public void onAnimationEnd(Animation animation) {

							LinearLayout ll_menu_desc_body = (LinearLayout) mActivity.findViewById(R.id.linearLayout_desc_body);
							ll_menu_desc_body.setAnimation(null);
							ll_menu_desc_body.setTranslationX(0);


							ScrollView sv = (ScrollView) mActivity.findViewById(R.id.ScrollView_descpage);
							LinearLayout ll = (LinearLayout) mActivity.findViewById(R.id.linearLayout_desc_main_descwrap);
							LinearLayout ll2 = (LinearLayout) mActivity.findViewById(R.id.linearLayout_desc_main);
							// Scrolls to the top and sizes the scroll bar once the body is in
							// place.
							sv.post(new Runnable() {
								@Override
								public void run() {
									((ScrollView) mActivity.findViewById(R.id.ScrollView_descpage)).scrollTo(0, 0);
								}
							});
							utilities.INSTANCE.msg("evsupport sv ll ",""+ll.getMeasuredHeight()+" "+ll_menu_desc_body.getHeight());

							EVAAPagedScrollBarView scrollbar = (EVAAPagedScrollBarView) mActivity.findViewById(R.id.EVAAPagedScrollBarView_descpage);

							int height = ll.getMeasuredHeight();
							if(ll.getMeasuredHeight()-ll_menu_desc_body.getHeight()<=0){
								height = 0;
							}
							int num = ll.getMeasuredHeight() - ll_menu_desc_body.getHeight()-1;

							scrollbar.setParameters(num, sv.getScrollY(), height, true);
						}
						@Override
						public void onAnimationRepeat(Animation animation) {
						}
					});
					anime.setFillEnabled(true);
					anime.setFillAfter(false);
					anime.setFillBefore(false);
					ll_menu_desc.setVisibility(View.VISIBLE);
					ll_menu_desc_body.startAnimation(anime);

					// Hides the menu button and clears the title while the detail page is shown.
					mActivity.setMenuControllerVisibility(false);
					{
						CarUiController carUiController = mActivity.getCarUiController();
						StatusBarController controller = carUiController.getStatusBarController();
						controller.setTitle("");
					}
				}else{
					ll_menu_list.setVisibility(View.VISIBLE);
					ll_menu_desc.setVisibility(View.INVISIBLE);
					mActivity.setTitle(mActivity.datamode);
				}


				AlphaTracker.trackEvent("AAeuro", "spot_select/"+mActivity.desc_selected_PointId+"/"+mActivity.desc_selected_Name, mActivity.getComponentinfo, 0L);
				AlphaTracker.trackScreen("AAeuro/spotdesc_prev/"+mActivity.desc_selected_PointId+"/"+mActivity.desc_selected_Name);

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}


        @Override
        public int getItemCount() {

            // An empty list still reports one row so that the no-spot row gets bound; setMaxItems
            // stores the same count.
            int length = mActivity.datas_spot.length();

            if (length == 0) {
                no_spot = true;
                length = 1;
                utilities.INSTANCE.msg("evsupport no_spot","no_spot");
            }
            setMaxItems(length);
            return length;
        }

        @Override
        public void setMaxItems(int maxItemCount) {
            mMaxItemCount = maxItemCount;
        }
    }


    private static class getAvailability {


        /**
         * Fetches live availability for one spot on a new thread, and writes the result into the
         * per-row availability caches and the two text views.
         */
        public getAvailability(EVAAActivityEuro mActivity, int position, int pointid, JSONArray Plugs, TextView textview_Availability1, TextView textview_Availability2, boolean clicked_pos_is) {
            new Thread(setParam(mActivity,position, pointid,Plugs, textview_Availability1, textview_Availability2, clicked_pos_is)).start();
        }

        /**
         * Copies the arguments into the fields that run_sub reads, then returns run_sub for the
         * thread to run.
         */
        private Runnable setParam(EVAAActivityEuro mActivity, int position, int pointid, JSONArray Plugs, TextView textview_Availability1, TextView textview_Availability2, boolean clicked_pos_is) {
            this.mActivity = mActivity;
            this.pointid = pointid;
            this.position = position;
            this.Plugs = Plugs;
            this.textview_Availability1 = textview_Availability1;
            this.textview_Availability2 = textview_Availability2;
            this.selected = clicked_pos_is;

            return (this.run_sub);
        }

        EVAAActivityEuro mActivity;
        int pointid;
        int position;
        JSONArray Plugs;
        TextView textview_Availability1;
        TextView textview_Availability2;
        boolean selected;

        int PlugID;

        String manku_text;
        String manku_text_highspeed;
        String manku_text_normalspeed;
        String manku_textcolor_highspeed;
        String manku_textcolor_normalspeed;
        String manku_textcolor;

        private Runnable run_sub = new Runnable() {

            @Override
            public void run() {

                    // Tags both views with this spot's ID. When a later bind retags a recycled
                    // view, the updates posted below skip it.
                    textview_Availability1.setTag(pointid);
                    textview_Availability2.setTag(pointid);

                    InputStream is = null;
                    HttpURLConnection con = null;
                    try {


                        //前もって表示
                          mActivity.mHandler.post(new Runnable() {
                            @Override
                            public void run() {

                                try {
                                    mActivity.datas_spot.getJSONObject(position).getInt("ID");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                                utilities.INSTANCE.msg("evsupport !!!availability", "mActivity.datas_Availability1_pointid[position]:" + mActivity.datas_Availability1_pointid[position]
                                        + " pointid:" + pointid);

                                // The selected colours apply when this row is clicked_pos at the
                                // moment the post runs.
                                if (mActivity.clicked_pos == position) {
                                    selected = true;
                                }

                                // Shows the cached text only when the cache slot was filled for
                                // this point and holds a real status; otherwise the view stays
                                // hidden until the fetch finishes.
                                if (mActivity.datas_Availability1_pointid[position] == pointid &&
                                        (mActivity.datas_Availability1[position] != null) &&
                                        !mActivity.datas_Availability1[position].equals("") &&
                                        !mActivity.datas_Availability1_textcolor[position].equals("noplug") &&
                                        !mActivity.datas_Availability1_textcolor[position].equals("nonstatus")
                                        ) {

                                    if (textview_Availability1 != null) {
                                        // 0 is View.VISIBLE.
                                        textview_Availability1.setVisibility(0);
                                        textview_Availability1.setText("急速：" + mActivity.datas_Availability1[position]);

                                        if (mActivity.datas_Availability1_textcolor[position] != null &&
                                                !mActivity.datas_Availability1_textcolor[position].equals("noplug") &&
                                                !mActivity.datas_Availability1_textcolor[position].equals("nonstatus")
                                                ) {
                                            textview_Availability1.setTextColor(available_color.available_color(mActivity, mActivity.datas_Availability1_textcolor[position], "text", selected));
                                            textview_Availability1.setBackgroundColor(available_color.available_color(mActivity, mActivity.datas_Availability1_textcolor[position], "background", selected));
                                        }
                                    }
                                } else {
                                    if (textview_Availability1 != null) {
                                        textview_Availability1.setVisibility(View.INVISIBLE);
                                    }
                                }

                                if (mActivity.datas_Availability2_pointid[position] == pointid &&
                                        (mActivity.datas_Availability2[position] != null) &&
                                        !mActivity.datas_Availability2[position].equals("") &&
                                        !mActivity.datas_Availability2_textcolor[position].equals("noplug") &&
                                        !mActivity.datas_Availability2_textcolor[position].equals("nonstatus")
                                        ) {

                                    if (textview_Availability2 != null) {
                                        textview_Availability2.setVisibility(0);
                                        textview_Availability2.setText("普通：" + mActivity.datas_Availability2[position]);

                                        if (mActivity.datas_Availability2_textcolor[position] != null &&
                                                !mActivity.datas_Availability2_textcolor[position].equals("noplug") &&
                                                !mActivity.datas_Availability2_textcolor[position].equals("nonstatus")

                                                ) {
                                            textview_Availability2.setTextColor(available_color.available_color(mActivity, mActivity.datas_Availability2_textcolor[position], "text", selected));
                                            textview_Availability2.setBackgroundColor(available_color.available_color(mActivity, mActivity.datas_Availability2_textcolor[position], "background", selected));
                                        }
                                    }
                                } else {
                                    if (textview_Availability2 != null) {
                                        textview_Availability2.setVisibility(View.INVISIBLE);
                                    }
                                }

                            }
                        });


                        // URL
                        String manku_url = mActivity.serverurl + "/api/manku/get/?id=" + pointid + "&mmc=mmc&mmcaa";

                        // Requests the spot's availability by its ID.
                        utilities.INSTANCE.msg("evsupport !!!availability", manku_url);
                        URL url = new URL(manku_url);


                        // 接続先
                        con = (HttpURLConnection) url.openConnection();
                        con.setRequestProperty("Accept", "text/html, application/xhtml+xml, */*");
                        // Sends the user ID in the x-mmcuser header.
                        con.setRequestProperty("x-mmcuser", mActivity.nick_mmcUserID);

                        is = con.getInputStream();

                        String result = InputStreamToString(is);
                        utilities.INSTANCE.msg("evsupport !!!availability", result + " " + pointid);

                        try {

                            // The raw response is kept for the row before parsing.
                            mActivity.datas_manku_json[position] = result;

                            JSONObject dataJSONObject = new JSONObject(result);

                            // Only responses with usemanku true update the caches. The two colour
                            // lookups below only check that their keys exist; a missing key throws
                            // and skips every plug.
                            if (dataJSONObject.getBoolean("usemanku") == true) {
                                int manku_pointid = dataJSONObject.getJSONObject("basedata").getJSONObject("point").getInt("ID");

                                String mankuindicator_highspeed = dataJSONObject.getJSONObject("mankuindicator").getString("highspeed");
                                String mankuindicator_normal = dataJSONObject.getJSONObject("mankuindicator").getString("normal");

                                String mankuindicator_ja_highspeed = dataJSONObject.getJSONObject("mankuindicator_ja").getString("highspeed");
                                String mankuindicator_ja_normal = dataJSONObject.getJSONObject("mankuindicator_ja").getString("normal");

                                dataJSONObject.getJSONObject("mankuindicator_color").getString("highspeed");
                                dataJSONObject.getJSONObject("mankuindicator_color").getString("normal");

                                utilities.INSTANCE.msg("evsupport !!!manku", "pointid:" + pointid
                                        + " mankuindicator_highspeed:" + mankuindicator_highspeed
                                        + " mankuindicator_normal:" + mankuindicator_normal

                                );

                                // Each plug updates the high-speed or the normal cache according
                                // to its type. Several plugs of one type write the same values
                                // again.
                                if (Plugs.length() > 0) {
                                    for (int i = 0; i <= Plugs.length() - 1; i++) {
                                        try {
                                            String Type = Plugs.getJSONObject(i).getString("Type");

                                            utilities.INSTANCE.msg("evsupport !!!availa Type", " " + pointid + " " + Type);

                                            if (Type.equals("Chademo")) {
                                                //急速
                                                mActivity.datas_Availability1[position] = mankuindicator_ja_highspeed;
                                                mActivity.datas_Availability1_pointid[position] = manku_pointid;
                                                mActivity.datas_Availability1_textcolor[position] = mankuindicator_highspeed;

                                                // A real status shows the badge, provided the view
                                                // still carries this point's tag. An empty, noplug
                                                // or nonstatus value hides it.
                                                if (!mankuindicator_highspeed.equals("") &&
                                                        !mankuindicator_highspeed.equals("noplug") &&
                                                        !mankuindicator_highspeed.equals("nonstatus")

                                                ) {

                                                    mActivity.mHandler.post(new Runnable() {
                                                        @Override
                                                        public void run() {

                                                            if (mActivity.clicked_pos == position) {
                                                                selected = true;
                                                            }

                                                            int cur_ID = (int) textview_Availability1.getTag();

                                                            if (textview_Availability1 != null && cur_ID == pointid) {
                                                                textview_Availability1.setText("急速：" + mActivity.datas_Availability1[position]);
                                                                textview_Availability1.setTextColor(available_color.available_color(mActivity, mActivity.datas_Availability1_textcolor[position], "text", selected));
                                                                textview_Availability1.setBackgroundColor(available_color.available_color(mActivity, mActivity.datas_Availability1_textcolor[position], "background", selected));

                                                                textview_Availability1.setVisibility(0);
                                                                utilities.INSTANCE.msg("evsupport !!!availa Type", " textview_Availability1" + " --" + pointid + " " + PlugID + " " + mActivity.datas_Availability1[position] + " " + mActivity.datas_Availability1_textcolor[position]);

                                                            }

                                                            if (cur_ID != pointid) {
                                                                utilities.INSTANCE.msg("evsupport !!!availa Type", "why? 急速print??"+" now pointid" + cur_ID + " <= printdata:" + pointid + " " + PlugID + " " + mActivity.datas_Availability1[position] + " " + mActivity.datas_Availability1_textcolor[position]);

                                                            }
                                                        }
                                                    });

                                                } else {

                                                    mActivity.mHandler.post(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            if (textview_Availability1 != null) {
                                                                textview_Availability1.setVisibility(View.INVISIBLE);
                                                                textview_Availability1.setText("");
                                                                utilities.INSTANCE.msg("evsupport !!!availa Type", " textview_Availability1" + " --" + pointid + " " + PlugID + " " + mActivity.datas_Availability1[position] + " " + mActivity.datas_Availability1_textcolor[position]);

                                                            }
                                                        }
                                                    });
                                                }
                                            }


                                            // These three type strings count as normal charging.
                                            if (Type.equals("AC200V_JP") || Type.equals("AC100V_JP") || Type.equals("J1772")) {

                                                //普通
                                                mActivity.datas_Availability2[position] = mankuindicator_ja_normal;
                                                mActivity.datas_Availability2_pointid[position] = manku_pointid;
                                                mActivity.datas_Availability2_textcolor[position] = mankuindicator_normal;

                                                if (!mankuindicator_normal.equals("") &&
                                                        !mankuindicator_normal.equals("noplug") &&
                                                        !mankuindicator_normal.equals("nonstatus")

                                                ) {

                                                    mActivity.mHandler.post(new Runnable() {
                                                        @Override
                                                        public void run() {

                                                            if (mActivity.clicked_pos == position) {
                                                                selected = true;
                                                            }

                                                            int cur_ID = (int) textview_Availability2.getTag();
                                                            if (textview_Availability2 != null && cur_ID == pointid) {
                                                                textview_Availability2.setText("普通：" + mActivity.datas_Availability2[position]);
                                                                textview_Availability2.setTextColor(available_color.available_color(mActivity, mActivity.datas_Availability2_textcolor[position], "text", selected));
                                                                textview_Availability2.setBackgroundColor(available_color.available_color(mActivity, mActivity.datas_Availability2_textcolor[position], "background", selected));

                                                                textview_Availability2.setVisibility(0);
                                                                utilities.INSTANCE.msg("evsupport !!!availa Type", " textview_Availability2" + " --" + pointid + " " + PlugID + " " + mActivity.datas_Availability2[position] + " " + mActivity.datas_Availability2_textcolor[position]);

                                                            }
                                                            if (cur_ID != pointid) {
                                                                utilities.INSTANCE.msg("evsupport !!!availa Type", "why? 普通print??"+" now pointid" + cur_ID + " <= printdata:" + pointid + " " + PlugID + " " + mActivity.datas_Availability2[position] + " " + mActivity.datas_Availability2_textcolor[position]);

                                                            }


                                                        }
                                                    });

                                                } else {

                                                    mActivity.mHandler.post(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            if (textview_Availability2 != null) {
                                                                textview_Availability2.setVisibility(View.INVISIBLE);
                                                                textview_Availability2.setText("");
                                                                utilities.INSTANCE.msg("evsupport !!!availa Type", " textview_Availability2" + " --" + pointid + " " + PlugID + " " + mActivity.datas_Availability2[position] + " " + mActivity.datas_Availability2_textcolor[position]);
                                                            }
                                                        }
                                                    });

                                                }
                                            }

                                        } catch (Exception e) {
                                            utilities.INSTANCE.msg("evsupport exception!!! setText", "setText textview_Availability");
                                            e.printStackTrace();
                                        }
                                    }
                                }

                            } else {
                                utilities.INSTANCE.msg("evsupport !!!manku", "usemanku false");

                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            utilities.INSTANCE.msg("evsupport !!!availability", "JSONException " + pointid + " " + position + ")");
                        }
                        utilities.INSTANCE.msg("evsupport !!!availability", pointid + " " + result);


                        utilities.INSTANCE.msg("evsupport getFavorite run", "7 " + pointid);
                        utilities.INSTANCE.msg("evsupport HTTP", result);

                    } catch (Exception e) {
                        System.out.println(e);
                    } finally {

                        // The stream and connection are closed whether or not the request
                        // succeeded.
                        if (is != null) {
                            try {
                                is.close();
                            } catch (IOException e) {
                                AlphaDebug.log(
                                        3,
                                        "AsyncLoadPinIconTaskAAEuro.doInBackground finally IOException",
                                        e.getLocalizedMessage());
                            }
                        }
                        if (con != null) {
                            con.disconnect();
                        }
                    }
            }

        };


    }


    private static class getDistance {
        /**
         * Fetches a distance text between two coordinates on a new thread, stores it for the row
         * and rebinds the row.
         */
        public getDistance(EVAAActivityEuro mActivity, int position, TextView textview, Double nowlat, Double nowlng, Double targetlat, Double targetlng){
            ((new Thread(new Runnable() {
                EVAAActivityEuro mActivity = null;
                int pointid = 0;
                int position = 0;
                TextView textview = null;
                double now_lat = 0;
                double now_lng = 0;
                double target_lat = 0;
                double target_lng = 0;
                String[] distances = null;
                public Runnable setParam(EVAAActivityEuro _mActivity, int _position, TextView _textview, double _now_lat, double _now_lng, double _target_lat, double _target_lng) {
                    this.mActivity = _mActivity;
                    this.textview = _textview;
                    this.position = _position;
                    this.now_lat = _now_lat;
                    this.now_lng = _now_lng;
                    this.target_lat = _target_lat;
                    this.target_lng = _target_lng;
                    // Captures the datas_distance array that is current at start; the result is
                    // written into that array.
                    this.distances = _mActivity.datas_distance;
                    return this;
                }

                public void run() {
                    // Without a text view, nothing is fetched.
                    if (textview != null) {
                        //距離テキスト設定（一旦リセットして適用）
                        try {
                            // Clears the view first, through mHandler.
                            mActivity.mHandler.post(() -> textview.setText(""));
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            utilities.INSTANCE.msg("evsupport exception!!! setText","setText default");
                        }

                        int retry_cnt = 0;
                        do {
                            boolean retry = false;
                            InputStream in = null;
                            HttpURLConnection con = null;
                            try {
                                // The query carries both coordinate pairs.
                                String urlathadd = "/api/point/getDistance?now_lat=" + now_lat + "&now_lon=" + now_lng + "&target_lat=" + target_lat + "&target_lon=" + target_lng;
                                String urlat = mActivity.serverurl + urlathadd;
                                utilities.INSTANCE.msg("evsupport httpurl",urlat);
                                URL url;
                                url = new URL(urlat);
                                con = (HttpURLConnection) url.openConnection();
                                con.setRequestProperty("Accept", "text/html, application/xhtml+xml, */*");
                                in = con.getInputStream();
                                final String jsonstr = EVAAActivityEuro.InputStreamToString(in);
                                utilities.INSTANCE.msg("evsupport getDistance run getjson", urlat + " " + jsonstr);
                                JSONObject jobj = new JSONObject(jsonstr);

                                //距離テキスト
                                try {
                                    // Stores distance_text and then rebinds the row, so
                                    // onBindViewHolder shows the cached text. A missing key is
                                    // printed, and the attempt still counts as done.
                                    distances[position] = jobj.getString("distance_text");
                                    mActivity.mHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            try {
                                                String s = mActivity.datas_distance[position];
                                                utilities.INSTANCE.msg("evsupport distance!!!", " " + position + " " +
                                                                mActivity.datas_distance[position] + " " +
                                                                textview.getText()
                                                        , mActivity.mCarListAdapter.getItemCount());
                                                mActivity.updateList(position);
                                            } catch (Exception ex) {
                                                ex.printStackTrace();
                                                utilities.INSTANCE.msg("evsupport exception!!!","datas_distance[position] distance");
                                            }
                                        }
                                    });
                                } catch (Exception e) {
                                    try {
                                        e.printStackTrace();
                                        utilities.INSTANCE.msg("evsupport exception!!! setText","setText duration_text");
                                    } catch (Exception ex) {
                                        throw ex;
                                    }
                                }
                                utilities.INSTANCE.msg("evsupport getFavorite run","6");
                                // Success leaves the loop at once.
                                break;//ループを抜ける
                            } catch (Exception e) {
                                System.out.println(e);
                                retry = true;//例外エラー時は再実施
                            } finally {
                                if (in != null) {
                                    try {
                                        in.close();
                                    } catch (IOException e) {
                                        AlphaDebug.log(Log.DEBUG, "AsyncLoadPinIconTaskAAEuro.doInBackground finally IOException", e.getLocalizedMessage());
                                    }
                                }
                                if (con != null) {
                                    con.disconnect();
                                }
                            }
                            // At most 11 attempts: retry_cnt reaches 11 on the eleventh failure,
                            // and the loop condition then fails.
                            retry_cnt++;//リトライ回数を+1にする
                            if(!retry){
                                break;//再実施フラグがないのでループを抜ける
                            }
                        } while(retry_cnt <= 10);//リトライ処理。10回以上の場合は無限ループを回避するためここで無限ループ停止
                    }
                }
            }.setParam(mActivity,position,textview,nowlat,nowlng,targetlat,targetlng)))).start();
        }
    }

    private static class getAvailabilityEuro {
        public getAvailabilityEuro(EVAAActivityEuro mActivity, int position,int colorid, JSONArray datas, LinearLayout ll_badge1, LinearLayout ll_badge2, TextView tv_badge1, TextView tv_badge2,boolean badge){
            // Runs synchronously inside the constructor, on the caller's thread. It reads the
            // spot's stationmanku data and sets the text, colours and visibility of both badges.
            Boolean AvailabilityBooleanHigh = false , AvailabilityBooleanNormal = false;
            // These defaults are used when a key is missing. The lowercase colour string does not
            // equal the uppercase strings that available_coloreuro compares, so it maps to the
            // "other" colours.
            String AvailabilityColortext_color_badge1 = "#ff0000";
            String AvailabilityColortext_color_badge2 = "#ff0000";
            String AvailabilityColortext_badge1 = "";
            String AvailabilityColortext_badge2 = "";
            try {
                AvailabilityBooleanHigh = mActivity.datas_spot.getJSONObject(position).getJSONObject("stationmanku").getJSONObject("highspeed").getBoolean("usemanku");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                AvailabilityBooleanNormal = mActivity.datas_spot.getJSONObject(position).getJSONObject("stationmanku").getJSONObject("normal").getBoolean("usemanku");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                AvailabilityColortext_color_badge1 = mActivity.datas_spot.getJSONObject(position).getJSONObject("stationmanku").getJSONObject("highspeed").getString("callouttext_color");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                AvailabilityColortext_badge1 = mActivity.datas_spot.getJSONObject(position).getJSONObject("stationmanku").getJSONObject("highspeed").getString("callouttext");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            tv_badge1.setText(AvailabilityColortext_badge1);
            tv_badge1.setTextColor(available_coloreuro.available_coloreuro(mActivity, AvailabilityColortext_color_badge1,"text" , badge));
            ll_badge1.setBackgroundColor(available_coloreuro.available_coloreuro(mActivity, AvailabilityColortext_color_badge1,"background" , badge));
            // The badge is shown when usemanku is true or the callout text is not "0"; it is
            // hidden only when usemanku is false and the text is "0". Example: usemanku false with
            // text "2" stays visible, as does the default empty text.
            if(!AvailabilityBooleanHigh && !(!AvailabilityBooleanHigh && !AvailabilityColortext_badge1.equals("0"))){
                ll_badge1.setVisibility(View.GONE);
            }else{
                ll_badge1.setVisibility(View.VISIBLE);
            }
            try {
                AvailabilityColortext_color_badge2 = mActivity.datas_spot.getJSONObject(position).getJSONObject("stationmanku").getJSONObject("normal").getString("callouttext_color");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                AvailabilityColortext_badge2 = mActivity.datas_spot.getJSONObject(position).getJSONObject("stationmanku").getJSONObject("normal").getString("callouttext");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            tv_badge2.setText(AvailabilityColortext_badge2);
            tv_badge2.setTextColor(available_coloreuro.available_coloreuro(mActivity, AvailabilityColortext_color_badge2,"text",badge));
            ll_badge2.setBackgroundColor(available_coloreuro.available_coloreuro(mActivity, AvailabilityColortext_color_badge2,"background",badge));
            // Same visibility rule as the first badge, applied to the normal-speed data.
            if(!AvailabilityBooleanNormal && !(!AvailabilityBooleanNormal && !AvailabilityColortext_badge2.equals("0"))){
                ll_badge2.setVisibility(View.GONE);
            }else{
                ll_badge2.setVisibility(View.VISIBLE);
            }
        }
    }

	// Carries a list mode to the main-thread steps. doInBackground does no real work, and
	// onPostExecute sets the title, resets the adapter, attaches it and shows the list.
	class AsyncAppTask_PagedListview extends AsyncTask<Void, Void, String> {
		int mode = 0;
		public AsyncAppTask_PagedListview(int _mode){
			this.mode = _mode;
		}

		@Override
		protected String doInBackground(Void... params) {
			return "Thread Samples";
		}

		@Override
		protected void onPostExecute(String str) {
			setTitle(mode);
			// The adapter's setData clears the selection and posts a full rebind.
			mCarListAdapter.setData();
			mPagedListView = (PagedListView) findViewById(R.id.list_view);
			mPagedListView.setAdapter(mCarListAdapter);
			mPagedListView.removeDefaultItemDecoration();

            ll_list.setVisibility(View.VISIBLE);
            ll_loading.setVisibility(View.INVISIBLE);

            //スポット選択
            utilities.INSTANCE.msg("evsupport savedSpot", " " + spotID);
            // A saved spot is reselected: the first row whose ID matches spotID is found, and its
            // view is clicked after 500 ms. Example: a match at row 2 makes row 2 selected; a
            // match at row 0, which the bind already selected, opens its detail page. A row with
            // no view at that moment is only logged.
            if (-1 != spotID) {
                int spotPositionSelect = -1;
                try {
                    for (int i = 0; i < datas_spot.length() && -1 == spotPositionSelect; i++) {
                        if (datas_spot.getJSONObject(i).optInt("ID") == spotID) {
                            spotPositionSelect = i;
                        }
                    }
                } catch (Exception ex) {
                    utilities.INSTANCE.msg("evsupport savedspotID", ex.getMessage());
                }
                utilities.INSTANCE.msg("evsupport savedSpot", " " + spotPositionSelect + " " + mPagedListView.getChildCount() + " " + ((null != mPagedListView.findViewByPosition(spotPositionSelect)) ? "1" : "0"));
                final int spotPositionSelect2 = spotPositionSelect;
                if (-1 != spotPositionSelect) {
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            utilities.INSTANCE.msg("evsupport spot reload run", " " + mPagedListView.findViewByPosition(spotPositionSelect2));
                            View v2 = mPagedListView.findViewByPosition(spotPositionSelect2);
                            if (null != v2) {
                                v2.performClick();
                            } else {
                                utilities.INSTANCE.msg("evsupport evtag", "Error: cannot find view for " + spotPositionSelect2 + " " + spotID);
                            }
                        }
                    }, 500L);
                }
            }
		}

		@Override
		protected void onPreExecute() {
		}
	}
}
