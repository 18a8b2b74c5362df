package jp.co.cyvolor.evsupportAA_eu;

import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.apps.auto.sdk.CarActivity;
import com.google.android.gms.car.support.PagedListView;
import com.google.android.gms.maps.OnMapReadyCallback;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import jp.evvitor.android.AlphaDebug;
import jp.co.cyvolor.evsupport_eu.R;
import jp.co.cyvolor.evsupport_eu.other.utilities;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EVAAActivityEuro extends CarActivity
        implements OnMapReadyCallback {

	/**
	 * Posted Runnables run on the thread that constructed the activity.
	 */
	public final Handler mHandler = new Handler();
	String serverurl = null;
    int spotID = -1;
    public JSONArray datas_spot;
    public String[] datas_distance;
	private PagedListView mPagedListView;
	private pagedlistviewAdapter mCarListAdapter;
	private LinearLayout ll_loading = null, ll_list = null;

    private static class getDistance {
        /**
         * Each instance starts its own thread that fetches the distance for one list position.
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
                // Copies the constructor arguments into the Runnable's own fields and returns it,
                // so it can be handed straight to the Thread.
                public Runnable setParam(EVAAActivityEuro _mActivity, int _position, TextView _textview, double _now_lat, double _now_lng, double _target_lat, double _target_lng) {
                    this.mActivity = _mActivity;
                    this.textview = _textview;
                    this.position = _position;
                    this.now_lat = _now_lat;
                    this.now_lng = _now_lng;
                    this.target_lat = _target_lat;
                    this.target_lng = _target_lng;
                    return this;
                }

                public void run() {
                    // With no TextView, no request is made at all.
                    if (textview != null) {
                        //距離テキスト設定（一旦リセットして適用）
                        try {
                            // Clears the old distance text before the new value arrives.
                            textview.setText("");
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
                                    mActivity.datas_distance[position] = jobj.getString("distance_text");
                                    // datas_distance is written on the worker thread, then read
                                    // and the row refreshed on the thread that created mHandler.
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
        /**
         * Fills both availability badges of one row from the "stationmanku" object of datas_spot
         * at that position.
         */
        public getAvailabilityEuro(EVAAActivityEuro mActivity, int position,int colorid, JSONArray datas, LinearLayout ll_badge1, LinearLayout ll_badge2, TextView tv_badge1, TextView tv_badge2,boolean badge){
            Boolean AvailabilityBooleanHigh = false , AvailabilityBooleanNormal = false;
            String AvailabilityColortext_color_badge1 = "#ff0000";
            String AvailabilityColortext_color_badge2 = "#ff0000";
            String AvailabilityColortext_badge1 = "";
            String AvailabilityColortext_badge2 = "";
            // Each field is read in its own try, so one missing key leaves only that value at its
            // default ("#ff0000" for colours, "" for text, false for flags).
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
            // This reduces to !AvailabilityBooleanHigh && callouttext equals "0", so the badge is
            // hidden only in that case. For example, usemanku false with "0" hides it, usemanku
            // false with "2" shows it, and usemanku true always shows it. A missing callouttext
            // stays "" and keeps the badge visible.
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
            // Same rule as the high-speed badge, applied to the "normal" entry: hidden only when
            // usemanku is false and callouttext is exactly "0".
            if(!AvailabilityBooleanNormal && !(!AvailabilityBooleanNormal && !AvailabilityColortext_badge2.equals("0"))){
                ll_badge2.setVisibility(View.GONE);
            }else{
                ll_badge2.setVisibility(View.VISIBLE);
            }
        }
    }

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
			mCarListAdapter.setData();
			mPagedListView = (PagedListView) findViewById(R.id.list_view);
			mPagedListView.setAdapter(mCarListAdapter);
			mPagedListView.removeDefaultItemDecoration();

            ll_list.setVisibility(View.VISIBLE);
            ll_loading.setVisibility(View.INVISIBLE);

            //スポット選択
            utilities.INSTANCE.msg("evsupport savedSpot", " " + spotID);
            // spotID of -1 means no saved spot, and no selection is attempted.
            if (-1 != spotID) {
                int spotPositionSelect = -1;
                try {
                    // Stops at the first item whose "ID" matches. optInt gives 0 for a missing or
                    // non-numeric "ID", so such items never match a positive spotID.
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
                    // The row view is looked up only after 500 ms. If the list has no view for
                    // that position by then, the click is skipped and only logged.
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
