package jp.co.cyvolor.evsupportAA_eu;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.android.apps.auto.sdk.CarActivity;
import com.google.android.gms.car.support.PagedListView;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.VisibleRegion;
import java.util.Calendar;
import java.util.Date;
import jp.evvitor.android.AlphaTracker;
import jp.co.cyvolor.evsupport_eu.EVTracker;
import jp.co.cyvolor.evsupport_eu.R;
import jp.co.cyvolor.evsupport_eu.other.utilities;

/**
 * Android Auto screen that shows a map, a list of charging spots and a spot detail page. It
 * receives the map through onMapReady, because getMapAsync is called with this activity.
 */
public class EVAAActivityEuro extends CarActivity implements OnMapReadyCallback {

	// Binding
	EVAAPagedScrollBarView mEVAAPagedScrollBarView_descpage;
	Button mButton_spotdatareload;
	ProgressBar mProgressBar_loading;
	TextView mTextView_loading;
	CheckBox mCheckBox_Rapid_Only;
	ScrollView mScrollView_descpage;

	// For value
	public int menuposition;
	public boolean debugmode;
	private long mLastClickTime = 0;
	public GoogleMap map;
	public MapView mapView;
	public boolean onexecflg;
	public int datamode;
	public boolean flg_day_night ;
	public boolean flg_parkingbrake ;
	public int map_zoom;
	public boolean spot_use_card;
	public boolean spot_highspeed_only;
	public int desc_selected_PointId;
	public String desc_selected_Name;
	public String desc_selected_Postal;
	public double desc_selected_Latitude;
	public double desc_selected_Longitude;
	public boolean tonavi_return_resume;
	public String getComponentinfo;
	public int getGPSlocation_requestcnt;
	public boolean[] nearAA_run_flg;
	public double pin_SpotLognitude;
	public double pin_SpotLatitude;
	public String pin_Spotname;
	public String pin_Postal;
	public int pin_SpotPointID;

	boolean descriotion_display;
	String print_desc_mode;
	int spotdatareloadmode;
	boolean speedcaution_flg;
	long speedcaution_flg_getgpstime;
	long speedcaution_flg_getgpstime_date;
	int speedcaution_displaycount;

	private LinearLayout ll_list ;
	private LinearLayout ll_loading ;
	private LinearLayout ll_desc ;
	private LinearLayout ll_debuginfo ;

	private Button button_gpsrefresh;

	private pagedlistviewAdapter mCarListAdapter;

	int spotID = -1;
	String savedMenuPositionKey = "savedMenuPositionKey";
	String savedSpotIDKey = "savedSpotIDKey";



	@Override
	public void onCreate(Bundle savedInstanceState) {
		utilities.INSTANCE.msg("evsupport LifeCycle","onCreate");
		super.onCreate(savedInstanceState);
		EVTracker.boot(this);


		///////Restore saved property
		if(savedInstanceState != null){
			utilities.INSTANCE.msg("evsupport onCreate", "" + savedInstanceState.getInt(savedMenuPositionKey) + " " + savedInstanceState.getInt(savedSpotIDKey));
			menuposition = savedInstanceState.getInt(savedMenuPositionKey);
			spotID = savedInstanceState.getInt(savedSpotIDKey);
		}

		///////View setting
		setContentView(getLayoutInflater().inflate(R.layout.car_activity_maineuro, null));

		// Set up the title in the status bar.
		getCarUiController().getStatusBarController().setTitle(getString(
				android.support.car.ui.R.string.app_name));

		// This string is only used as the label argument of AlphaTracker events.
		getComponentinfo = "ComponentInfo{"+ getPackageName() + "/EVAAActivity2}";

		//uimode
		int uimode;
		uimode = getResources().getConfiguration().uiMode;
		utilities.INSTANCE.msg("evsupport uiMode", "uiMode" + uimode);

		SharedPreferences.Editor editor = getPreferenceEditor();
		editor.putBoolean("startaa", true);
		// apply() writes asynchronously, while the tutorial handler below uses commit(), which
		// writes before it returns.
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
		findViewById(R.id.linearLayout_main).setVisibility(View.VISIBLE);
		findViewById(R.id.linearLayout_debuginfo).setVisibility(View.INVISIBLE);


		///////
		if(onexecflg ==true){
			utilities.INSTANCE.msg("evsupport !!!onCreate", "onexecflg=true");
		}
		onexecflg = true;
		descriotion_display = false;
		speedcaution_flg = false;
		speedcaution_flg_getgpstime = 0;
		speedcaution_flg_getgpstime_date = 0;
		speedcaution_displaycount = 0;
		getGPSlocation_requestcnt = 0;

		// Ten flags, all false after creation.
		nearAA_run_flg = new boolean[10];

		debugmode = false;
		// If reading the preference throws, debugmode keeps the false set just above.
		try {//debug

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
		getserverurl();
		getNickAndSalt();



		spot_use_card=false;
		spot_highspeed_only=false;

		preferences_setting();

		utilities.INSTANCE.msg("evsupport oncreate", "tonavi_return_resume false");
		tonavi_return_resume = false;


		///////Location setting
		(mapView = (MapView) findViewById(R.id.map2)).onCreate(savedInstanceState);
		mapView.getMapAsync(this);

		ll_list = (LinearLayout) findViewById(R.id.linearLayout_list) ;
		ll_loading = (LinearLayout) findViewById(R.id.linearLayout_loading) ;
		ll_desc = (LinearLayout) findViewById(R.id.linearLayout_desc) ;
		ll_debuginfo = (LinearLayout) findViewById(R.id.linearLayout_debuginfo) ;


		//現在地取得
		now_location();

		//CheckBox_Rapid_Only
		findViewById(R.id.CheckBox_Rapid_Only).post(new Runnable() {
			// mCheckBox_Rapid_Only is assigned only in this posted runnable, and the click handler
			// below reads it. Taps before it runs would find the field null.
			@Override
			public void run() {
				mCheckBox_Rapid_Only = (CheckBox) findViewById(R.id.CheckBox_Rapid_Only);

				//preferenceから読み出し
				mCheckBox_Rapid_Only.setChecked(spot_highspeed_only);
				// An empty label leaves only the box visible.
				mCheckBox_Rapid_Only.setText("");//非表示にする

			}
		});
		findViewById(R.id.CheckBox_Rapid_Only).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				((LinearLayout) findViewById(R.id.LinearLayout_nospot)).setVisibility(View.GONE);
				((PagedListView) findViewById(R.id.list_view)).setVisibility(View.VISIBLE);

				// The filter is saved first, then the data and the list are rebuilt with it.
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
				getGPSlocation();
			}
		});
		findViewById(R.id.linearLayout_desc_main_descwrap).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				utilities.INSTANCE.msg("evsupport time", " " + ((new Date()).getTime()/1000 - speedcaution_flg_getgpstime_date/1000));
				// Both times are cut to whole seconds before subtracting. For example, now =
				// 10,500 ms and the GPS time = 7,900 ms gives 10 - 7 = 3, which still shows the
				// caution.
				if(speedcaution_flg && ((new Date()).getTime()/1000 - speedcaution_flg_getgpstime_date/1000)<=3) {
					// Adding 3 and capping at 3 leaves the count at exactly 3 whenever it started
					// at 0 or more.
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
					// Scrolling up never goes above 0. For example, scrollY 80 gives -40, which is
					// clamped to 0.
					by_yscroll = ScrollView_descpage2.getScrollY()-120;
					if(ScrollView_descpage2.getScrollY() < 120){
						by_yscroll = 0;
					}
				} else if (direction == 1) {
					// Scrolling down stops at the maximum scroll, content height minus viewport
					// height. For example, content 1000, viewport 400 and scrollY 550 gives 670,
					// clamped to 600.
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

				// by_yscroll is reassigned above, so the anonymous class cannot capture it.
				// setParam copies the value into the runnable instead. Posting applies the scroll
				// after pending layout.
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

				// The track height stays 0 while the content fits inside the viewport (difference
				// ≤ 0).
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

				// mLastClickTime is shared by the close, return, previous and next handlers. A tap
				// on any of them blocks the others for 600 ms.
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
				System.gc();
				reflesh_labels();
				listreload();
			}
		});

		//to_nav_detail
		((LinearLayout)findViewById(R.id.LinearLayout_navi)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The postDelayed runnable reads the desc_selected_ fields when it runs, 250 ms
				// after the tap, not at the moment of the tap.
				AlphaTracker.trackEvent("AAeuro", "to_navigation_from_desc", getComponentinfo, 0l);
				final Handler mHandler = new Handler();
				mHandler.postDelayed(new Runnable() {
					public void run() {
						to_navi(desc_selected_Postal, desc_selected_Name, desc_selected_Latitude, desc_selected_Longitude, desc_selected_PointId);
					}
				}, 250);
			}
		});
		//to_nav
		((LinearLayout)findViewById(R.id.LinearLayout_map_navi)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// This handler and the phone handler use the pin_ fields, which come from the main
				// map, not the desc_selected_ fields.
				AlphaTracker.trackEvent("AAeuro", "to_navigation_from_main/" + pin_SpotPointID + "/" + pin_Spotname, getComponentinfo, 0l);
				final Handler mHandler = new Handler();
				mHandler.postDelayed(new Runnable() {
					public void run() {
						to_navi(pin_Postal, pin_Spotname, pin_SpotLatitude, pin_SpotLognitude, pin_SpotPointID);
					}
				}, 250);
			}
		});
		//tel
		((LinearLayout)findViewById(R.id.LinearLayout_tel)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AlphaTracker.trackEvent("AAeuro", "call_phone_from_desc/" + pin_SpotPointID + "/" + pin_Spotname, getComponentinfo, 0l);
				// This is set before the delayed phone intent starts. The spot reload button
				// clears it again.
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

				// "prev" switches to main mode. Any other value sets "prev" and closes the page.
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
			// An empty listener still makes the view clickable, so taps on the caution area stop
			// here and do not reach the views underneath.
			@Override
			public void onClick(View view) {

			}
		});

		//loading
		mTextView_loading = (TextView) findViewById(R.id.textView_loading);
		mProgressBar_loading = (ProgressBar) findViewById(R.id.progressBar_loading);

		//spotreload_button
		mButton_spotdatareload = (Button) findViewById(R.id.button_spotdatareload);
		mButton_spotdatareload.setText(L("Reload"));
		mButton_spotdatareload.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				tonavi_return_resume = false;
				AlphaTracker.trackEvent("AAeuro", "retry_get_now_location", getComponentinfo, 0l);

				Calendar c = Calendar.getInstance();

				// Modes 1 to 4 each retry their own load. Any other value makes the button do
				// nothing.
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

		findViewById(R.id.LinearLayout_map_zoom_in).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The zoom is truncated before stepping. For example, 14.7 becomes 14, then 15.
				// The result never goes above 21.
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


				// animateCamera returns before the animation ends, so these bounds still describe
				// the view from before the zoom.
				VisibleRegion region = map.getProjection().getVisibleRegion();
				double lat1 = region.latLngBounds.northeast.latitude;
				double lat2 = region.latLngBounds.southwest.latitude;
				// lng1 is the southwest edge, so this difference is the negative of the visible
				// width. For example, a width of 0.01° logs as -10000.
				double lng1 = region.latLngBounds.southwest.longitude;
				double lng2 = region.latLngBounds.northeast.longitude;


				// Multiplying by 1E6 gives microdegrees, cut to int.
				utilities.INSTANCE.msg("evsupport map_zoom", "lat"+(int)((lat1 - lat2) * 1E6) );
				utilities.INSTANCE.msg("evsupport map_zoom", "lng"+(int)((lng1 - lng2) * 1E6) );

				((TextView) findViewById(R.id.textView_debugtext0000)).setText("mapview height" + mapView.getHeight()+"\n" + "mapview width" + mapView.getWidth());

			}
		});

		// An empty listener consumes taps on the divider between the zoom buttons.
		findViewById(R.id.LinearLayout_map_zoom_kugiri).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

			}
		});


		findViewById(R.id.LinearLayout_map_zoom_out).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The zoom is truncated, then lowered by one. For example, 3.9 becomes 3, then 2.
				// It never goes below 2.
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



		// The list adapter is created after all views and handlers are set up.
		mCarListAdapter = new pagedlistviewAdapter(this, this);
		cautionmessagetimer_start();
	}
}
