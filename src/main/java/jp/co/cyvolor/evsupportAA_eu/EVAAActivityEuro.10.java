package jp.co.cyvolor.evsupportAA_eu;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.android.apps.auto.sdk.CarActivity;
import com.google.android.gms.car.support.PagedListView;
import com.google.android.gms.maps.OnMapReadyCallback;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import jp.evvitor.android.AlphaDebug;
import jp.co.cyvolor.evsupport_eu.other.utilities;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EVAAActivityEuro extends CarActivity
        implements OnMapReadyCallback {

    /**
     * These parallel arrays are indexed by list position and must be at least as long as
     * datas_spot; slot 1 holds the fast charger status and slot 2 the normal one.
     */
    public String[] datas_Availability1_textcolor;
    public String[] datas_Availability2_textcolor;
    public String[] datas_Availability1;
    public String[] datas_Availability2;
    /**
     * The point ID each cached status belongs to, checked before a cached status is shown on a
     * recycled row.
     */
    public int[] datas_Availability1_pointid;
    public int[] datas_Availability2_pointid;

    /**
     * The last raw availability response for each list position.
     */
    public String[] datas_manku_json;

    public String nick_mmcUserID;
    public JSONArray datas_spot;

    /**
     * List position compared against each row's position to pick the selected colour variant.
     */
    public int clicked_pos;

    String serverurl;

    static private class pagedlistviewAdapter extends RecyclerView.Adapter<CarListItemViewHolder> implements PagedListView.ItemCap {

        private EVAAActivityEuro mActivity;
        private int mMaxItemCount;
        private boolean no_spot = false;

        @Override
        public int getItemCount() {

            // With no spots the adapter still reports one row and sets no_spot, so a single
            // placeholder row can be bound instead of an empty list.
            int length = mActivity.datas_spot.length();

            if (length == 0) {
                no_spot = true;
                length = 1;
                utilities.INSTANCE.msg("evsupport no_spot","no_spot");
            }
            // The reported count is kept as the maximum item count, so the two always agree.
            setMaxItems(length);
            return length;
        }

        @Override
        public void setMaxItems(int maxItemCount) {
            mMaxItemCount = maxItemCount;
        }

    }
    /**
     * Created without an explicit looper, so it runs posted work on the looper of the thread that
     * constructs the activity; the worker thread posts all view changes through it.
     */
    public final Handler mHandler = new Handler();

    /**
     * Fetches one charging point's availability on a new thread, shows the cached values first,
     * then refreshes the two labels when the response arrives.
     */
    private static class getAvailability {


        public getAvailability(EVAAActivityEuro mActivity, int position, int pointid, JSONArray Plugs, TextView textview_Availability1, TextView textview_Availability2, boolean clicked_pos_is) {
            // setParam fills every field before the thread starts, so the runnable sees them all.
            new Thread(setParam(mActivity,position, pointid,Plugs, textview_Availability1, textview_Availability2, clicked_pos_is)).start();
        }

        /**
         * Copies the arguments into fields and hands back the runnable that reads them.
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

                    // The tag records which charging point these recycled views were last asked to
                    // show; the callbacks posted later compare it with their own pointid and skip
                    // the update when the row has since been rebound to another point.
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

                                if (mActivity.clicked_pos == position) {
                                    selected = true;
                                }

                                // All of these must hold to show the cached status: same point, a
                                // non-empty value, and a colour key other than noplug or
                                // nonstatus.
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

                        utilities.INSTANCE.msg("evsupport !!!availability", manku_url);
                        URL url = new URL(manku_url);


                        // 接続先
                        con = (HttpURLConnection) url.openConnection();
                        con.setRequestProperty("Accept", "text/html, application/xhtml+xml, */*");
                        // Sends the activity's user ID in the x-mmcuser request header with every
                        // availability request.
                        con.setRequestProperty("x-mmcuser", mActivity.nick_mmcUserID);

                        is = con.getInputStream();

                        String result = InputStreamToString(is);
                        utilities.INSTANCE.msg("evsupport !!!availability", result + " " + pointid);

                        try {

                            // The raw response is cached per position before parsing, so it is
                            // stored even when it turns out not to be valid JSON or lacks a key.
                            mActivity.datas_manku_json[position] = result;

                            JSONObject dataJSONObject = new JSONObject(result);

                            // Only a response with usemanku true changes the cached values or the
                            // labels; otherwise the early display stays as it was.
                            if (dataJSONObject.getBoolean("usemanku") == true) {
                                int manku_pointid = dataJSONObject.getJSONObject("basedata").getJSONObject("point").getInt("ID");

                                String mankuindicator_highspeed = dataJSONObject.getJSONObject("mankuindicator").getString("highspeed");
                                String mankuindicator_normal = dataJSONObject.getJSONObject("mankuindicator").getString("normal");

                                String mankuindicator_ja_highspeed = dataJSONObject.getJSONObject("mankuindicator_ja").getString("highspeed");
                                String mankuindicator_ja_normal = dataJSONObject.getJSONObject("mankuindicator_ja").getString("normal");

                                // These results are not used, but getString throws when
                                // mankuindicator_color or one of its keys is missing, which sends
                                // the whole update to the JSONException handler below.
                                dataJSONObject.getJSONObject("mankuindicator_color").getString("highspeed");
                                dataJSONObject.getJSONObject("mankuindicator_color").getString("normal");

                                utilities.INSTANCE.msg("evsupport !!!manku", "pointid:" + pointid
                                        + " mankuindicator_highspeed:" + mankuindicator_highspeed
                                        + " mankuindicator_normal:" + mankuindicator_normal

                                );

                                // Each plug is checked on its own, so a point with several plugs
                                // of one kind writes the same slot and posts the same update once
                                // per plug.
                                if (Plugs.length() > 0) {
                                    for (int i = 0; i <= Plugs.length() - 1; i++) {
                                        try {
                                            String Type = Plugs.getJSONObject(i).getString("Type");

                                            utilities.INSTANCE.msg("evsupport !!!availa Type", " " + pointid + " " + Type);

                                            // Chademo plugs feed slot 1, shown with the 急速 prefix;
                                            // the AC and J1772 types below feed slot 2, shown with
                                            // the 普通 prefix. Any other type leaves both slots
                                            // unchanged.
                                            if (Type.equals("Chademo")) {
                                                //急速
                                                mActivity.datas_Availability1[position] = mankuindicator_ja_highspeed;
                                                // The cached point ID comes from the response's
                                                // basedata.point.ID, not from the request, so the
                                                // early display for this row shows it only when the
                                                // two IDs are equal.
                                                mActivity.datas_Availability1_pointid[position] = manku_pointid;
                                                mActivity.datas_Availability1_textcolor[position] = mankuindicator_highspeed;

                                                // An empty, noplug or nonstatus indicator hides the
                                                // label and clears its text instead of showing a
                                                // status.
                                                if (!mankuindicator_highspeed.equals("") &&
                                                        !mankuindicator_highspeed.equals("noplug") &&
                                                        !mankuindicator_highspeed.equals("nonstatus")

                                                ) {

                                                    mActivity.mHandler.post(new Runnable() {
                                                        @Override
                                                        public void run() {

                                                            // Once this row matches the clicked position,
                                                            // selected stays true for the rest of this request
                                                            // and the selected colour variant is used.
                                                            if (mActivity.clicked_pos == position) {
                                                                selected = true;
                                                            }

                                                            // The tag is re-read when this runs on the handler
                                                            // thread, not when it was posted, so a row scrolled
                                                            // to a different point in the meantime keeps that
                                                            // point's text.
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

                                                    // Hides and clears the fast label so no earlier text
                                                    // for this row remains.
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

                                                    // Hides and clears the normal label so no earlier
                                                    // text for this row remains.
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

                        // The stream and connection are released on every path, including a failed
                        // request.
                        if (is != null) {
                            try {
                                is.close();
                            } catch (IOException e) {
                                // A failure to close is only logged and does not stop the
                                // disconnect below.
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
}
