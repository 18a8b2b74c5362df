package jp.co.cyvolor.evsupportAA_eu;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.VectorDrawable;
import android.location.Location;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.apps.auto.sdk.CarActivity;
import com.google.android.apps.auto.sdk.MenuController;
import com.google.android.apps.auto.sdk.notification.CarNotificationExtender;
import com.google.android.gms.car.support.PagedListView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.Marker;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import jp.evvitor.android.AlphaDebug;
import jp.evvitor.evsmart.model.EVServiceBase;
import jp.co.cyvolor.evsupport_eu.R;
import jp.co.cyvolor.evsupport_eu.models.EVService;
import jp.co.cyvolor.evsupport_eu.other.utilities;
import org.json.JSONObject;

public class EVAAActivityEuro extends CarActivity implements OnMapReadyCallback {

    /**
     * An empty string means that no number is selected for dialling.
     */
    public String desc_selected_phone_number;

    /**
     * While true, setTitle does not touch the menu button.
     */
    boolean descriotion_display;

    private LinearLayout ll_list;
    private LinearLayout ll_loading;
    private LinearLayout ll_desc;
    private LinearLayout ll_debuginfo;

    private pagedlistviewAdapter mCarListAdapter;

    // 最後に選択した SpotID
    int spotID = -1;

    ProgressBar mProgressBar_loading;
    TextView mTextView_loading;
    Button mButton_spotdatareload;

    /**
     * Set to 2, 3 or 4 by the list fetch for the mode being loaded.
     */
    int spotdatareloadmode;

    // GPS情報
    Location location;

    //モードごとの実行フラグ
    public boolean [] nearAA_run_flg;

    /** 地図によるピン指定 */
    public Marker mMarker;
    /**
     * Reset to 0 or empty by mapspot_clear.
     */
    public int pin_SpotPointID;
    public double pin_SpotLatitude;
    public double pin_SpotLognitude;
    public String pin_Spotname;

    public final Handler mHandler = new Handler();

    public boolean tonavi_return_resume;

    //サーバからのJSONを保存する変数
    public JSONObject favorite_navitospoint_activityLog_json ;
    /**
     * Written from the download thread together with the parsed object above.
     */
    public String favorite_navitospoint_activityLog_json_string ;

    //ユーザ情報
    public int nick_id;
    public int nick_salt;
    public String nick_mmcUserID;
    //サーバURL
    String serverurl;

    /**
     * spotID -1 means that no spot is selected. The pin fields go back to empty and zero.
     */
    void mapspot_clear(){
        //どのスポットも選択されていない
        spotID = -1;

        //ポイント
        pin_Spotname = "";
        pin_SpotLatitude = 0;
        pin_SpotLognitude = 0;
        pin_SpotPointID = 0;

        // mMarkerはクリアする。
        if ( mMarker != null ){
            mMarker.remove();
        }

        // The visibility change is posted to mHandler, so this method can also be called from a
        // thread other than the one that owns the views.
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
        // Navigation targets the title alone; latitude, longitude and desc appear only in the log
        // line above.
        Uri gmmIntentUri = Uri.parse("google.navigation:q="+title );
        Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
        //それからmapIntentを開く。
        startCarActivity(mapIntent);

    }

    void phoneintent() {

        utilities.INSTANCE.msg("evsupport phoneintent", "phoneintent: "+"0");

        // Must not be null. An empty string means there is no number, and nothing is dialled.
        if  ( !desc_selected_phone_number.equals("") ) {

            // Set before leaving the screen so the return from the dialler can be recognised.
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
        Intent notifyIntent = new Intent(this, EVAAService.class);
        notifyIntent.putExtra("batteryNotification", true);

        // **********************
        // Draw the thumbnail
        final int thumbnailSize = getResources().getDimensionPixelSize(R.dimen.thumbnail_size);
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
        // Id 1 is fixed, so posting again replaces the earlier notification instead of adding a
        // second one.
        notificationManagerCompat.notify(1, notification);
    }

    void updateList(final int position){
        utilities.INSTANCE.msg("updateList" , position);
        // notifyItemChanged has to run on the main thread; posting to the main looper lets
        // updateList be called from any thread.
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
        if ( f ){
            mMenuController.showMenuButton();
        }else{
            mMenuController.hideMenuButton();
        }
    }

    void setTitle(int mode){
        MenuController mMenuController = getCarUiController().getMenuController();

        // While the description is shown, the menu button is left as it is. Otherwise it is shown
        // only when the user is logged in and has agreed.
        if ( !descriotion_display ){
            //非表示
            setMenuControllerVisibility ((isLoggedin() && checkagree()) ? true : false);

            // Modes 1 to 4 all set the same title; any other mode leaves the title unchanged.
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
        final PagedListView listView = (PagedListView) findViewById(R.id.list_view);
        LinearLayout_nospot.setVisibility(View.GONE);
        listView.setVisibility(View.VISIBLE);

        //モードフラグの制御
        for ( int i = 1 ; i <= 4 ; i++ ){
            // Only the flag of the requested mode stays true, so a reply that arrives for a list
            // the user has since left is dropped at the check after download. Indexes 1 to 4 are
            // used, so the array needs at least five slots.
            nearAA_run_flg[i] = (mode==i);
        }

        try {

            //再検索処理ボタンの非表示・プログレスバー表示(スタート時）
            mButton_spotdatareload.setVisibility(View.INVISIBLE);
            mProgressBar_loading.setVisibility(View.VISIBLE);

            //ユーザ情報の取得
            getNickAndSalt();
            //サーバURL取得
            getserverurl();



            //言語のセット
            EVService.getInstanceOrMake(this);
            String Lang = EVServiceBase.getInstance().getLangConfig();

            new Thread(new Runnable() {
                // These fields shadow the activity's fields of the same names inside run().
                // serverurl and the nick values, by contrast, are read from the activity when the
                // URL is built.
                Location location;
                int mode;
                String Lang;
                EVAAActivityEuro mActivity;

                // Copies mode, Lang and the location reference when the thread is created.
                // Reassigning the activity's fields later does not change a fetch that is already
                // running. It returns this so the call can sit inside new Thread(...).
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
                            mButton_spotdatareload.setVisibility(View.INVISIBLE);
                            mProgressBar_loading.setVisibility(View.VISIBLE);

                            String httpurl ="";

                            // Only modes 2, 3 and 4 build a URL here. Each also records the list
                            // being fetched in spotdatareloadmode.
                            if ( mode == 2 ) {
                                //モードのセット
                                spotdatareloadmode = 2;


                                //どのリストを実行中か画面に表示
                                mTextView_loading.setText(L("Loading Favourite List..."));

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
                                mTextView_loading.setText(L("Loading Navigation Station List..."));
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
                                mTextView_loading.setText(L("Loading Used Station List..."));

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
                            // If another mode was chosen while this request was in flight, the
                            // reply is ignored, yet retry is still cleared below, so the dropped
                            // list is not fetched again.
                            if (nearAA_run_flg[mode]) {

                                //モードごとの実行外であれば処理をスキップ

                                // フィールドにJSONを保存 for Activity
                                favorite_navitospoint_activityLog_json_string = result;
                                // The raw text is stored before parsing. If the parse throws, the
                                // string field holds the new reply while the JSONObject keeps the
                                // old one, and the attempt counts as a failure.
                                favorite_navitospoint_activityLog_json = new JSONObject(result);
                                //画面の文言セット
                                setData(mode);

                                utilities.INSTANCE.msg("evsupport getFavorite run", "6 " + result);

                                // A new task is built on every load because an AsyncTask instance
                                // can be executed only once.
                                AsyncAppTask_PagedListview task = new AsyncAppTask_PagedListview(mode);
                                task.execute();
                                utilities.INSTANCE.msg("evsupport getFavorite run", "7" );
                                utilities.INSTANCE.msg("evsupport HTTP", result);
                            }
                            retry = false;
                        } catch (Exception e) {
                            System.out.println(e);
                            //失敗した回数
                            cnt++;
                        } finally {
                            try {
                                if (urlin != null) {
                                    urlin.close();
                                }
                            } catch (java.io.IOException e) {
                                // A failure to close is only logged and does not count towards the
                                // retry limit.
                                AlphaDebug.log(3, "AsyncLoadPinIconTaskAAEuro.doInBackground finally IOException", e.getLocalizedMessage());
                            }
                            if (con != null) {
                                con.disconnect();
                            }
                        }
                        // Each failed attempt adds one, so the loop gives up after the 11th
                        // failure. Attempts follow each other straight away, with no wait in
                        // between.
                        if (cnt > 10) {
                            retry = false;

                            // Posted through mHandler so that the failure text and the reload
                            // button are set outside this worker thread.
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
        // Lines are joined without separators, which leaves JSON intact because its line breaks
        // are only whitespace. Closing the reader also closes the caller's stream.
        StringBuilder sb = new StringBuilder();
        BufferedReader br = new BufferedReader(new InputStreamReader(in));
        for (String line; (line = br.readLine()) != null;) {
            sb.append(line);
        }
        br.close();
        return sb.toString();
    }

    /**
     * Mode 1 is loaded through getspotdata, so its flag is set here rather than by
     * getFavoriteActivityLogdata.
     */
    public void now_location() {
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

    /**
     * Shows only the debug panel; the loading panel is hidden too, unlike the list loaders.
     */
    public void load_debuginfo() {

        ll_list.setVisibility(View.INVISIBLE);
        ll_loading.setVisibility(View.INVISIBLE);
        ll_desc.setVisibility(View.INVISIBLE);
        ll_debuginfo.setVisibility(View.VISIBLE);

        utilities.INSTANCE.msg("evsupport getGPSlocation", "start");
        getGPSlocation();
        utilities.INSTANCE.msg("evsupport getGPSlocation", "end");
    }


}
