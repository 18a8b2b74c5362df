package jp.co.cyvolor.evsupportAA_eu;

import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.PorterDuff;
import android.os.Handler;
import android.support.v4.app.NotificationManagerCompat;
import android.view.View;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.apps.auto.sdk.CarActivity;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import java.util.Timer;
import java.util.TimerTask;
import jp.evvitor.android.AlphaTracker;
import jp.co.cyvolor.evsupport_eu.R;
import jp.co.cyvolor.evsupport_eu.other.utilities;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * Android Auto screen that shows spot lists, a spot detail page and a map, and sends the chosen
 * spot to the server when navigating there.
 */
public class EVAAActivityEuro extends CarActivity
        implements OnMapReadyCallback {

    String serverurl;
    String print_desc_mode;
    public String getComponentinfo;
    boolean descriotion_display;

    /**
     * Created with the activity, so its posts run on the main thread.
     */
    public final Handler mHandler = new Handler();
    public GoogleMap map;
    public MapView mapView;

    public int menuposition;
    public int nick_id;
    public String nick_mmcUserID;
    public int nick_salt;
    public int datamode;
    int spotID = -1;
    public int desc_selected_PointId;
    public String desc_selected_Name;
    public int ClosedNotesExtflg;
    public boolean tonavi_return_resume;
    boolean speedcaution_flg;
    int speedcaution_displaycount;

    public boolean spot_highspeed_only;
    public boolean spot_use_card;

    Timer cautionmessagetimer;

    EVAAPagedScrollBarView mEVAAPagedScrollBarView_descpage;
    TextView mRapidOnlyTextView;

    public void cautionmessagetimer_start() {

        TimerTask cautionmessagetimerTask = new TimerTask() {
            @Override
            public void run() {
                // Views may only be touched on the main thread, so the timer thread hands each
                // tick to mHandler.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        speedcaution_displaycount--;
                        // The countdown drops by one per tick, so it counts seconds. Once it
                        // reaches zero the caution frame is hidden and the count is pinned at 0 so
                        // later ticks keep it there.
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
                            // The width is 0 until the first layout pass, and sizing the map from
                            // unmeasured views would collapse it. For example, with main 800 and
                            // list 400, the map becomes 1100 wide.
                            if (findViewById(R.id.linearLayout_main).getWidth() > 0){
                                findViewById(R.id.map2).getLayoutParams().width = findViewById(R.id.linearLayout_main).getWidth() + findViewById(R.id.list_view).getWidth() - 100;
                                // Equal left and right padding of the list width minus 100 (300 in
                                // the example) keeps the camera centre in the middle of the map
                                // view.
                                map.setPadding(findViewById(R.id.list_view).getWidth() - 100, 0, findViewById(R.id.list_view).getWidth() - 100, 0);
                            }
                        }catch (Exception e){
                        }
                    }
                });
            }
        };
        cautionmessagetimer = new Timer();
        // The task runs at once and then every second on the Timer's own thread, and each tick
        // only posts work to mHandler.
        cautionmessagetimer.schedule(cautionmessagetimerTask, 0, 1000);
    }

    public void listreload() {
        utilities.INSTANCE.msg("evsupport listreload", "I");

        Handler hdl = new Handler();
        // The 250 ms delay runs the reload after pending UI work. menuposition is read when the
        // delay ends, not when it is scheduled, and a value outside 0 to 3 reloads nothing.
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
        // Both strings are always overwritten below, giving one of four event names, such as
        // "optionselect_highonly_allcard".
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
        // Only the night bit of uiMode is tested. Night gives the light tint and the white marker
        // icon for a dark background, and day gives the dark ones.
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

        // The checkbox tint comes from its own resource and stays the same in day and night.
        int checktint = getResources().getColor(R.color.checkbutton_color);
        CheckBox _CheckBox = (CheckBox) findViewById(R.id.CheckBox_Rapid_Only);
        _CheckBox.setButtonTintList(ColorStateList.valueOf(checktint));

        ImageView _ImageView;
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

        // MapView needs the activity's lifecycle calls passed on, or the map stops drawing.
        mapView.onResume();

        NotificationManagerCompat mgrNavi = NotificationManagerCompat.from(this);
        // Clears any notification posted under id 999 once the activity is in front again.
        mgrNavi.cancel(999);

        cautionmessagetimer_start();

        reflesh_labels();

        speedcaution_flg = false;
        utilities.INSTANCE.msg("evsupport onResume frag", "frag onResume " + tonavi_return_resume);

        preferences_setting();

        // to_navi sets this flag before it leaves for navigation. On return the current list and
        // detail are kept instead of searching from the current location again, and the flag is
        // cleared so only that one resume is skipped.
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

        cautionmessagetimer.cancel();
        utilities.INSTANCE.msg("evsupport onResume", " " + menuposition + " " + spotID);
    }

    public void descclose() {
        utilities.INSTANCE.msg("evsupport descclose", "" + spotID);

        // -1 marks that no spot is selected, the same as the field's starting value.
        spotID = -1;

        Runnable _descclose = new Runnable() {
            @Override
            public void run() {
                // This toggles between the two panes. If the list is showing, the detail page
                // comes back; otherwise the list returns and the title follows datamode.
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

        // print_desc_mode must be set before this is called, since equals on a null value throws.
        // "main" switches the detail page to its "prev" view, and any other value closes the
        // detail page after a 100 ms delay.
        if (print_desc_mode.equals("main")) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    findViewById(R.id.ImageView_prevdescbutton).setVisibility(View.GONE);
                    findViewById(R.id.ImageView_info).setVisibility(View.VISIBLE);

                    ImageView _ClosedNotesExtIconImageView = (ImageView) findViewById(R.id.ImageView_closednotesextindicatoricon);
                    ImageView _ClosedNotesExtIconImageView_under = (ImageView) findViewById(R.id.ImageView_closednotesextindicatoricon_under);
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

                    // The prev pane takes the full measured size of the body and main gets height
                    // 0, which hides it. If the body is not laid out yet, both sizes are 0.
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
            descriotion_display = false;
            mHandler.postDelayed(_descclose, 100);
        }
    }

    public void to_navi(String tgt_name, String tgt_address, double tgt_lat, double tgt_long, int PointID) {
        // The request runs on its own thread because Android refuses network calls on the main
        // thread. Navigation starts below without waiting for it.
        new Thread(

                new Runnable() {
                    int PointID;
                    EVAAActivityEuro mActivity;

                    // Copies PointID into the Runnable. serverurl and the nick fields are read
                    // from the activity only when the thread runs.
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
                            String params = "Nick_id=" + nick_id + "&" + "salt=" + nick_salt + "&" + "MMCUserID=" + nick_mmcUserID + "&" + "Point_id=" + PointID;
                            utilities.INSTANCE.msg("evsupport params", params);

                            StringEntity myEntity = new StringEntity(params);
                            myEntity.setChunked(false);
                            myEntity.setContentType("application/x-www-form-urlencoded");
                            httpRequest.setEntity(myEntity);

                            HttpResponse httpResponse = httpClient.execute(httpRequest);
                            int status = httpResponse.getStatusLine().getStatusCode();
                            // Any status other than 200 ends in the catch below, where it is only
                            // printed, so the caller never sees the failure.
                            if (status != HttpStatus.SC_OK) {
                                throw new Exception("");
                            }
                            if (status == HttpStatus.SC_OK) {
                                String jsonString = EntityUtils.toString(httpResponse.getEntity());
                                // Only on the first call, while nick_id is still 0, are the nick
                                // and salt from the reply kept. They are saved to preferences so
                                // later requests send them back.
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
                            EntityUtils.toString(httpResponse.getEntity(), "UTF-8");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }.setParam(this, PointID)
        ).start();

        // This is set before the map intent starts so that onResume can tell the return from
        // navigation apart from a fresh start.
        tonavi_return_resume = true;
        mapintent(tgt_name, tgt_address, tgt_lat, tgt_long);
    }

    private void reflesh_labels() {
        // Posting to the view delays the text change until the view's own queued work has run on
        // the main thread.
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

}
