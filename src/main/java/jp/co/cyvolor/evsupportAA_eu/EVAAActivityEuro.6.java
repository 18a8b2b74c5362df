package jp.co.cyvolor.evsupportAA_eu;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.apps.auto.sdk.CarActivity;
import com.google.android.gms.car.support.PagedListView;
import com.google.android.gms.maps.OnMapReadyCallback;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import jp.evvitor.android.AlphaDebug;
import jp.evvitor.evsmart.model.EVServiceBase;
import jp.co.cyvolor.evsupport_eu.R;
import jp.co.cyvolor.evsupport_eu.models.EVService;
import jp.co.cyvolor.evsupport_eu.other.utilities;
import org.json.JSONObject;

/**
 * Suppresses deprecation warnings such as the one for Resources.getColor(int) used by the color
 * helpers.
 */
@SuppressWarnings("deprecation")
public class EVAAActivityEuro extends CarActivity
        implements
        OnMapReadyCallback {

    public boolean[] nearAA_run_flg;
    private LocationManager mLocationManager;
    Location location;
    public String near_json_string;
    public JSONObject near_json;
    public final Handler mHandler = new Handler();
    /**
     * Both values stay 0.0 until getspotdata obtains a location.
     */
    public double now_position_Latitude = 0.0, now_position_Longitude = 0.0;
    public LocationListener mLocationListener;
    public int clicked_pos;
    String serverurl;
    /**
     * The only assignment shown sets this to 1 when a request starts.
     */
    int spotdatareloadmode;

    Button mButton_spotdatareload;
    TextView mTextView_loading;
    ProgressBar mProgressBar_loading;

    public void getspotdata() {
        utilities.INSTANCE.msg("evsupport evsupport getspotdata", "" + (isLoggedin() && checkagree()));
        LinearLayout mLinearLayout_nospot = (LinearLayout) findViewById(R.id.LinearLayout_nospot);
        // Each load first hides the no-spot panel and shows the list. The adapter then decides per
        // row whether to show the no-spot layout.
        mLinearLayout_nospot.setVisibility(View.GONE);

        PagedListView mPagedListView = (PagedListView) findViewById(R.id.list_view);
        mPagedListView.setVisibility(View.VISIBLE);

        // The flags array must hold at least five entries. Slots 1 to 4 are cleared and only slot
        // 1 is set again. The worker thread below keeps its response only while slot 1 is still
        // true, so clearing it before the download ends discards that result.
        nearAA_run_flg[1] = nearAA_run_flg[2] = nearAA_run_flg[3] = nearAA_run_flg[4] = false;
        nearAA_run_flg[1] = true;

        try {
            EVService.getInstanceOrMake(this);
        } catch (Exception e) {
            utilities.INSTANCE.msg("evsupport getserverurl", "EVService.getInstanceOrMake Exception");
            e.printStackTrace();
        }

        // Loading runs only when the user is logged in and has agreed to the terms. Otherwise the
        // menu is hidden and map spots are cleared.
        if (isLoggedin() && checkagree()) {
            setMenuControllerVisibility(true);

            try {
                mTextView_loading.setText(L("Searching Position"));

                mButton_spotdatareload.setVisibility(View.INVISIBLE);
                mProgressBar_loading.setVisibility(View.VISIBLE);

                getserverurl();
                getGPSlocation();

                // With no fix, this message shows and the else branch below also logs. No request
                // is sent.
                if (location == null) {
                    mTextView_loading.setText(L("Current location not obtained."));
                    mButton_spotdatareload.setVisibility(View.VISIBLE);
                    mProgressBar_loading.setVisibility(View.GONE);
                }

                if (location != null) {
                    // Degrees are scaled to integer microdegrees for logging only, for example
                    // 35.681236 becomes 35681236. Since latitude is at most 90 and longitude at
                    // most 180 in magnitude, the results stay within int range.
                    int latitude = (int) (location.getLatitude() * 1E6);
                    int longitude = (int) (location.getLongitude() * 1E6);
                    utilities.INSTANCE.msg("evsupport getspotdata latitude", String.valueOf(latitude));
                    utilities.INSTANCE.msg("evsupport getspotdata longitude", String.valueOf(longitude));

                    now_position_Latitude = location.getLatitude();
                    now_position_Longitude = location.getLongitude();

                    String Lang = "";
                    EVService.getInstanceOrMake(this);
                    Lang = EVServiceBase.getInstance().getLangConfig();

                    // setParam copies the activity, location and language at start. A later change
                    // to the activity's location field does not alter a request already running.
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
                                    mTextView_loading.setText(L("Loading List..."));
                                    mButton_spotdatareload.setVisibility(View.INVISIBLE);
                                    mProgressBar_loading.setVisibility(View.VISIBLE);

                                    // This is set to 1 on every attempt, before the request is
                                    // built.
                                    spotdatareloadmode = 1;
                                    utilities.INSTANCE.msg("evsupport getspotdata run", "1");

                                    // The coordinates are the double values as Java prints them,
                                    // for example 48.8566 and 2.3522 become
                                    // "lat=48.8566&lon=2.3522". The radius parameter is fixed at
                                    // 0.10.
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

                                    // The flag is checked after the download, not before it
                                    // starts. A reset that happens while the request is in flight
                                    // still stops the old response from replacing near_json and
                                    // the list.
                                    if (nearAA_run_flg[1]) {
                                        near_json_string = jsonstring;
                                        near_json = new JSONObject(near_json_string);

                                        setData(1);

                                        utilities.INSTANCE.msg("evsupport getspotdata run", "6");
                                        new AsyncAppTask_PagedListview(1).execute();
                                        utilities.INSTANCE.msg("evsupport getspotdata run", "7");
                                    }

                                    // This is reached only when no exception was thrown, even if
                                    // the response was discarded by the flag check. Any failure,
                                    // whether connecting, reading or JSON parsing, goes to the
                                    // catch and loops again.
                                    retry = false;

                                } catch (Exception ex) {
                                    System.out.println(ex);
                                    // Only failures increase count, so the loop gives up on the
                                    // eleventh failure, when count becomes 11.
                                    count++;
                                } finally {
                                    // The stream and connection are closed on every pass, so each
                                    // retry opens a fresh connection.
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
                                    // This ends the worker thread. The reload button made visible
                                    // above is then the only way to start another attempt.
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
            // The message is posted through the handler, so it is applied on the handler's thread.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mTextView_loading.setText(L("Before using, please disconnect the USB cable and check the usage conditions of the [EV Charging Station Finder] smartphone application."));
                    mButton_spotdatareload.setVisibility(View.INVISIBLE);
                    mProgressBar_loading.setVisibility(View.INVISIBLE);
                }
            });

            SharedPreferences evsmart = getSharedPreferences("evsmart", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = evsmart.edit();
            // The flag is stored in the "evsmart" preferences. apply() writes it in the
            // background, without waiting.
            editor.putBoolean("startaa", false);
            editor.apply();

            mapspot_clear();
            setMenuControllerVisibility(false);
        }
    }

    /**
     * Either fine or coarse location is enough.
     */
    private boolean isLocationPermitted() {
        return isAccessFineLocationPermitted() || isAccessCoarseLocationPermitted();
    }

    private boolean isAccessFineLocationPermitted() {
        return isPermissionGranted(android.Manifest.permission.ACCESS_FINE_LOCATION);
    }

    private boolean isAccessCoarseLocationPermitted() {
        return isPermissionGranted(android.Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    /**
     * Below API 23 (M), permissions are granted at install time, so this returns true without
     * checking.
     */
    private boolean isPermissionGranted(String permission) {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M ||
                ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED;
    }

    private void requestLocation() {
        try {
            mLocationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
            // This asks for GPS updates at most every 1000 ms and after at least 1 m of movement.
            // mLocationListener must be assigned first. A missing location permission surfaces as
            // the SecurityException caught below.
            mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 1, mLocationListener);
        } catch (java.lang.SecurityException e) {
            utilities.INSTANCE.msg("evsupport evsupportAA_eu", "request location failed");
        }
    }

    private static class pincheck {
        public pincheck() {
        }
    }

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
        /**
         * color and point must not be null. A point other than "text" or "background" returns
         * white. Hex codes are matched exactly and case-sensitively. #FF0000 and #FF6666 map to
         * the "full" colors, #00FF00 and #009966 to the "open" colors, and any other code keeps
         * the "other" colors set first.
         */
        public static int available_coloreuro(EVAAActivityEuro activity, String color, String point, boolean itemselected) {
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
        /**
         * A null color returns white without reading point. Otherwise "full", "open", "half" and
         * "stop" or "close" each pick their own text or background color. Any other keyword, or
         * another point, returns white.
         */
        public static int available_color(EVAAActivityEuro activity, String color, String point, boolean itemselected) {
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

        /**
         * Both list layouts share this holder. Ids missing from the inflated layout, as in the
         * no-spot row, leave the matching fields null.
         */
        public CarListItemViewHolder(View itemView) {
            super(itemView);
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

    private static class pagedlistviewAdapter extends RecyclerView.Adapter<CarListItemViewHolder> implements PagedListView.ItemCap {
        private int mMaxItemCount;
        private Context mContext;
        private EVAAActivityEuro mActivity;
        private int totalcnt;
        private boolean no_spot;

        public int prev_position;
        public CarListItemViewHolder prev_holder;

        public pagedlistviewAdapter(Context context, EVAAActivityEuro activity) {
            this.mContext = context;
            this.mActivity = activity;
            this.totalcnt = 0;
            this.no_spot = false;
            // -1 means no row is selected. A new adapter always starts with no selection.
            this.mActivity.clicked_pos = -1;
        }

        @Override
        public int getItemViewType(int position) {
            // When datas_spot has length zero, every position gets view type 0, the no-spot
            // layout. Otherwise every position gets type 1.
            return mActivity.datas_spot.length() == 0 ? 0 : 1;
        }

        @Override
        public CarListItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            utilities.INSTANCE.msg("evsupport onCreateViewHolder");

            LayoutInflater layoutInflater =
                    LayoutInflater.from(parent.getContext());
            View itemView;
            CarListItemViewHolder carListItemViewHolder;

            // View type 0 must stay in step with getItemViewType, which returns 0 only for an
            // empty spot list.
            if (viewType == 0) {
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

            // The previous row's highlight is reset before the selection index is cleared, while
            // clicked_pos still shows that a row was selected.
            if (mActivity.clicked_pos != -1) {
                setPrev_holder_color_reset();
            }
            mActivity.clicked_pos = -1;
            // The refresh is posted through the activity handler, so setData can be called from
            // the worker thread while the adapter is still notified on the handler's thread.
            mActivity.mHandler.post(new Runnable() {
                @Override
                public void run() {
                    notifyDataSetChanged();
                }
            });
        }
    }
}
