package jp.co.cyvolor.evsupportAA_eu;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.text.format.Time;
import android.widget.CheckBox;
import android.widget.TextView;

import com.google.android.apps.auto.sdk.CarActivity;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import java.util.Date;
import jp.evvitor.android.AlphaTracker;
import jp.co.cyvolor.evsupport_eu.R;
import jp.co.cyvolor.evsupport_eu.models.EVService;
import jp.co.cyvolor.evsupport_eu.other.utilities;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings({"ConstantConditions", "MissingOverride"})
public class EVAAActivityEuro
		extends CarActivity
		implements OnMapReadyCallback {

	public GoogleMap map;

	// datas_spot holds the spot list chosen by setData. The String and int arrays beside it are
	// parallel, with 100 slots each.
	public JSONArray datas_spot;
	public String[] datas_distance;
	public String[] datas_manku_json;
	public String[] datas_Availability1;
	public String[] datas_Availability2;
	public int[] datas_Availability1_pointid;
	public int[] datas_Availability2_pointid;
	public String[] datas_Availability1_textcolor;
	public String[] datas_Availability2_textcolor;
	Marker myLocationMarker;
	// Selects the JSON source in setData: 1 for near_json, 2 to 4 for the favorite, navigation and
	// activity log JSON.
	public int datamode = 0;

	String agreed_ver;

	public int nick_id;
	public int nick_salt;
	public String nick_mmcUserID;
	public String nick_name;

	public boolean spot_highspeed_only; //false
	public boolean spot_use_card; //false

	String serverurl;

	public String getComponentinfo;
	Location location;

	public int getGPSlocation_requestcnt = 0;

	public JSONObject near_json;
	public JSONObject favorite_navitospoint_activityLog_json;

	//==========================================================
	@SuppressWarnings("MissingPermission")
	public void getGPSlocation() {
		int failcnt = 0;

		boolean proceed = true;
		// Counts calls to this method, not retries within one call.
		getGPSlocation_requestcnt++;
		while (proceed) {

			LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

			boolean isEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);

			if (!isEnabled) {
				utilities.INSTANCE.msg("evsupport getGPSlocation", "isProviderEnabled diable");
			}

			// 最も適した位置プロバイダ取得
			Criteria criteria = new Criteria();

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

			tv1.setText("-");
			tv2.setText("-");
			tv3.setText("-");
			tv4.setText("-");
			tv5.setText("-");
			tv6.setText("-");

			location = null;

			Location gpslocation = null;
			long gpstime = 0;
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
					// An empty provider leaves the time at 0, so the logged time is the epoch.
					baseTime.set(gpstime);

					utilities.INSTANCE.msg("evsupport getGPSlocation", "現在位置を取得できた GPS_PROVIDER時刻：" + baseTime.format2445());
					tv2.setText(tv2.getText() + " " + baseTime.format2445());
				} catch (SecurityException e) {
					e.printStackTrace();
				}
			}

			Location coarse_location = null;
			long coarse_time = 0;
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

			if (gpslocation == null && coarse_location == null && passive_location == null) {
				utilities.INSTANCE.msg("evsupport getGPSlocation", "全てで位置情報取得できず");
				tv5.setText("全てで位置情報取得できず");
			}

			String tmp = "";
			if (gpslocation != null) {
				location = gpslocation;
				utilities.INSTANCE.msg("evsupport getGPSlocation", "GPS_PROVIDERの位置情報を採用");
				tmp = "GPS";
			} else {
				// An absent GPS fix counts as time 0, so any network fix with a positive time
				// replaces it.
				gpstime = 0;
			}

			// Each later provider wins only with a strictly newer fix, and every else branch
			// carries the winning time forward. For example, with GPS at 1000, network at 800 and
			// passive at 1200, coarse_time becomes 1000 and passive wins. Either way, passive_time
			// ends up holding the chosen fix's time.
			if (coarse_location != null && gpstime < coarse_time) {
				location = coarse_location;
				utilities.INSTANCE.msg("evsupport getGPSlocation", "NETWORK_PROVIDERの位置情報を採用");
				tmp = "NETWORK";
			} else {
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

				Time baseTime = new Time();
				baseTime.set(passive_time);

				utilities.INSTANCE.msg("evsupport getGPSlocation", "現在位置を取得できた " + tmp + " 時刻：" + baseTime.format2445());

				utilities.INSTANCE.msg("evsupport getGPSlocation", "Latitude " + location.getLatitude());
				utilities.INSTANCE.msg("evsupport getGPSlocation", "Latitude " + location.getLongitude());
				utilities.INSTANCE.msg("evsupport getGPSlocation", "speed " + speed + "");
				// Converts m/s to km/h by multiplying by 3.6, so 10 m/s shows as 36 km/h.
				tv7.setText("Latitude " + location.getLatitude() + " Longitude " + location.getLongitude() + "\n" + " speed " + speed + " m/s " + (speed * 3600 / 1000) + " km/h");

				tv6.setText("現在位置を取得 " + tmp + " 時刻：" + baseTime.format2445());


				SharedPreferences pref = getSharedPreferences("evsmart", 0);
				SharedPreferences.Editor editor = pref.edit();
				// These key spellings must match the reads in the fallback branch. Values are
				// narrowed to float, so some precision is lost.
				editor.putFloat("AALatutude",(float)location.getLatitude());
				editor.putFloat("AALognitude",(float)location.getLongitude());
				editor.commit();

				//------------------------------------------------------------------------------------------------------

				LatLng latlng = new LatLng(location.getLatitude(), location.getLongitude());
				// The marker is created once and only moved afterwards. If map is still null, no
				// marker is made and a later call tries again.
				if (myLocationMarker != null) {
					// マーカーをセット
					myLocationMarker.setPosition(latlng);
				} else {
					int icon = getResources().getIdentifier("icon_mylocation", "drawable", getPackageName());
					Bitmap bitmap = BitmapFactory.decodeResource(getResources(), icon);

					if (bitmap == null) {
						utilities.INSTANCE.msg("Error: failed to get mylocation icon");
						// A missing icon ends the call here, without the freshness check, the
						// retries or the tracking event.
						return;
					}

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

					// The loop ends only when the chosen fix is under 10000 ms old. A staler fix
					// is still stored and shown, but another pass follows.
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

				SharedPreferences pref = getSharedPreferences("evsmart", 0);
				// The default coordinates apply only when nothing was ever saved under these keys.
				location = new Location("dummyprovider");
				location.setLatitude(pref.getFloat("AALatutude",35.6781f));
				location.setLongitude(pref.getFloat("AALognitude",139.7694f));
				tv0.setText("Latitude " + pref.getFloat("AALatutude",35.6781f) + " Latitude " + pref.getFloat("AALognitude",139.7694f));
				// The stored fallback is never accepted as final. It is left in location only if
				// every pass fails.
				proceed = true;
			}
			if(!proceed)
			{
				return;
			}

			// A pass that does not return counts as a failure, so there are at most 31 passes. The
			// tracking event below is reached only after the last one, not after a fresh fix.
			failcnt++;
			if (failcnt > 30) {
				break;
			}
			utilities.INSTANCE.msg("evsupport getGPSlocation", "retry cnt" + failcnt);

			utilities.INSTANCE.msg("evsupport getGPSlocation", "retry sleep start " + 500 + "msec");
		}

		AlphaTracker.trackEvent("AAeuro", "GPS locatio data acquisition", getComponentinfo, 0L);
	}

	//==========================================================
	void setData(int mode) {
		datamode = mode;

		try {
			// The parallel arrays are always reallocated with 100 slots, even if the JSON lookup
			// below fails and datas_spot keeps its previous value.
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

			// Mode 1 reads from near_json and modes 2 to 4 read from
			// favorite_navitospoint_activityLog_json. Any other mode leaves datas_spot unchanged.
			// The two filter flags pick one of four arrays. The key casing ("result_All_Card"
			// against "result_ALL_ALL") must match the JSON exactly.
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
			e.printStackTrace();
		}
		utilities.INSTANCE.msg("evsupport setData", " setData");
	}

	void getNickAndSalt(){
		utilities.INSTANCE.msg("evsupport getNickAndSalt","getNickAndSalt");
		nick_id = getNick();
		nick_salt=getSalt();
		// The user ID is always reset to an empty string. nick_name is null when nothing was
		// saved.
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

			// This flag is only logged and has no effect on the filters.
			boolean filter_master_switch = pref.getBoolean(getResources().getString(R.string.filter_key_master), false);
			utilities.INSTANCE.msg("evsupport preferences_setting", "filter_master_switch2 " + filter_master_switch);

			spot_highspeed_only = getSettingRapidChargerFilter();//急速充電器のみ true
			utilities.INSTANCE.msg("evsupport preferences_setting", "spot_highspeed_only2 " + spot_highspeed_only);

			// Card filtering is always off here, so setData never picks the card arrays after this
			// runs.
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
			// On failure serverurl keeps its previous value, which may be null, and that value is
			// what gets logged.
			serverurl = EVService.getInstanceOrMake(this).getServer();
		} catch (Exception e) {
			utilities.INSTANCE.msg("evsupport getserverurl", "EVService.getInstanceOrMake Exception");
			e.printStackTrace();
		}
		utilities.INSTANCE.msg("evsupport serverurl!!!!!", serverurl);
		utilities.INSTANCE.msg("evsupport serverurl", serverurl);
	}

	private boolean isLoggedin() {
		// A user counts as logged in only when both the nick and the salt are positive.
		return (getNick() > 0 && getSalt() > 0);
	}

	boolean checkagree() {
		try {
			SharedPreferences pref = getSharedPreferences("evsmart", 0);
			agreed_ver = pref.getString("agreed_ver", null);
			utilities.INSTANCE.msg("evsupport agreed_ver", agreed_ver);

			// A missing preference makes equals throw. The catch block then returns false, so null
			// and empty both count as not agreed.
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
}
