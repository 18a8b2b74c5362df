/*
 * Starts the app's shared services when the map screen initialises, activates the map license, and
 * after login posts a one-time tap-to-start notification for the car display. onInit boots the
 * services in a fixed order and then calls activateHereLicense. activateHereLicense stores an
 * activation id on first install; on later launches it re-activates with that stored id, plus the
 * nick id when one exists. onResume records the screen and calls postAANotification, which returns
 * early unless the user is logged in with an agreed version. It also returns early when either of
 * two preference flags is set, and it sets its own flag before posting. onLoginReachable removes
 * the offline fragment and sends the user to help or login as needed.
 */
package jp.co.cyvolor.evsupport_eu;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.support.car.Car;
import android.support.v4.app.Fragment;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.util.Log;
import android.view.Menu;

import com.google.android.apps.auto.sdk.notification.CarNotificationExtender;

import java.util.List;

import jp.evvitor.android.AlphaDebug;
import jp.evvitor.evsmart.EVDeviceSettings;
import jp.evvitor.evsmart.EVFirstMapsActivityBase;
import jp.evvitor.evsmart.api.EVApi;
import jp.evvitor.evsmart.model.EVNick;
import jp.evvitor.evsmart.model.EVServiceBase;
import jp.evvitor.util.CallbackFunction;
import jp.co.cyvolor.evsupportAA_eu.EVAAService;
import jp.co.cyvolor.evsupport_eu.api.EVHereLicenseApi;
import jp.co.cyvolor.evsupport_eu.fragments.EVUnreachable;
import jp.co.cyvolor.evsupport_eu.models.EVFilter;
import jp.co.cyvolor.evsupport_eu.models.EVGcmService;
import jp.co.cyvolor.evsupport_eu.models.EVHereLicense;
import jp.co.cyvolor.evsupport_eu.models.EVResource;
import jp.co.cyvolor.evsupport_eu.models.EVService;

public class EVFirstMapsActivity extends EVFirstMapsActivityBase
        implements EVUnreachable.OnFragmentInteractionListener {

    private Car mCar;
    private boolean mIsCarConnected = false;
    private boolean isDisplay = false;

    @Override
    protected void onInit() {
        EVDeviceSettings.init(this);

        // An IllegalStateException here means the resource store was already booted. It is logged
        // and ignored so the rest of onInit still runs; the same applies to EVService below.
        try {
            EVResource.boot();
        } catch (IllegalStateException e) {
            AlphaDebug.log(Log.INFO, "EVResourceは既に初期化されています");
        }

        try {
            EVService.boot(this);
        } catch (IllegalStateException e) {
            AlphaDebug.log(Log.INFO, "EVServiceは既に初期化されています");
        }

        // WebViewの初期化
        EVFirstDetailsFragment.bootWebView(this);
        EVRouteDetailsFragment.bootWebView(this);

        EVDeepLinkDispatcher.boot(this);
        EVFilter.PreferenceValues.boot();

        // new Handler() binds to the Looper of the calling thread, so this line must run on the UI
        // thread for API callbacks to be delivered there.
        EVApi.setUiThreadHandler(new Handler());

        EVGcmService.makeSureInitializeGcm();
        EVGcmService.createNotificationChannel();
        EVTracker.boot(this);

        // This runs last because it reads EVServiceBase and its SharedPreferences, which the boots
        // above prepare.
        activateHereLicense();
    }

    /**
     * FLAG_ACTIVITY_CLEAR_TOP brings an existing map activity to the front and closes the
     * activities above it. Other screens call this when EVServiceBase is missing, so that startup
     * runs again.
     */
    static public void reboot(Context context) {
        Intent it = new Intent(context, EVFirstMapsActivity.class);
        it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(it);
    }


    @Override
    protected void onResume() {
        super.onResume();
        EVTracker.trackScreen("map");
        postAANotification();
    }


    @Override
    public boolean onMenuOpened(int featureId, Menu menu) {
        // onMenuOpened can be called with a null menu; the screen is tracked only when a real menu
        // is shown.
        if (menu != null) {
            EVTracker.trackScreen("info");
        }
        return super.onMenuOpened(featureId, menu);
    }


    /**
     * here ライセンスのアクティベート
     */
    private void activateHereLicense() {
        // When offline, a toast is shown and activation is skipped until this method runs again;
        // no retry is scheduled here.
        if (!EVServiceBase.getInstance().isNetworkConnection()) {
            EVServiceBase.showToastNoNetworkConnection();
            return;
        }

        // Whether the "activateid" key is present decides between a first-install activation and a
        // re-activation with the stored id.
        if (!EVServiceBase.getInstance().getSharedPreferences().contains("activateid")) {
            // 新規インストール
            EVHereLicenseApi.activateLicense(
                    new CallbackFunction<EVHereLicense>() {
                        @Override
                        public void run(EVHereLicense license) {
                            // Only a non-null license with a positive id is stored. Otherwise the
                            // key stays absent, so the next run takes the first-install branch
                            // again.
                            if (license != null && license.activateid > 0) {
                                int id = license.activateid;
                                SharedPreferences.Editor editor = EVServiceBase.getInstance().getSharedPreferences().edit();
                                editor.putInt("activateid", id);
                                editor.apply();
                            }
                        }
                    });
        } else {
            int id = EVServiceBase.getInstance().getSharedPreferences().getInt("activateid", 0);
            int nickid = EVNick.load().id;
            // A positive nick id marks a registered user and is sent along with the license id; 0
            // means no registered nick.
            if(nickid > 0) {
                EVHereLicenseApi.activateLicense(
                        id,
                        nickid,
                        new CallbackFunction<EVHereLicense>() {
                            @Override
                            public void run(EVHereLicense license) {
                                AlphaDebug.log(Log.INFO, "Lisense Activate Complete");
                            }
                        });
            } else {
                EVHereLicenseApi.activateLicense(
                        id,
                        new CallbackFunction<EVHereLicense>() {
                            @Override
                            public void run(EVHereLicense license) {
                                AlphaDebug.log(Log.INFO, "Lisense Activate Complete");
                            }
                        });
            }
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }


    //******************************************************************************************************************
    //******************************************************************************************************************
    //
    //  On Login Reachable
    //
    //******************************************************************************************************************
    //******************************************************************************************************************
    @Override
    public void onLoginReachable() {
        // 初回登録を促す場合
        EVFirstDetailsFragment.bootWebView(this);
        boolean flg = false;
        // Untagged fragments are skipped. Every fragment whose tag matches the unreachable
        // screen's tag is removed, so the offline screen disappears once the server is reachable.
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        for( int i = 0; i < fragments.size(); i++) {
            if(fragments.get(i).getTag() == null) continue;
            if (EVUnreachable.Companion.getTag().equals(fragments.get(i).getTag()) ) {
                getSupportFragmentManager().beginTransaction().remove(fragments.get(i)).commit();
            }
        }

        int nickid = EVNick.load().id;
        // If the nick id is 0 and the user is also logged out, both activities start; the login
        // screen starts second and so sits above help.
        flg = nickid == 0;
        Log.d("evsupport", "onLoginReachable "+flg + " " + EVService.isLoggedIn() );
        if (flg) {
            Intent intent = new Intent(this, EVHelpActivity.class);
            startActivity(intent);
        }
        if (!EVService.isLoggedIn()) {
            Intent intent = new Intent(this, EVFirstDetailsActivity.class);
            startActivity(intent);
        }
    }

    @Override
    protected int getMapActivityId() {
        return R.layout.activity_maps;
    }

    // Android Auto 用の「Tap to Start!」通知を一度だけ作成する
    public void postAANotification() {
        // Nothing is posted unless EVServiceBase exists, the user is logged in and has a non-empty
        // agreed version.
        EVServiceBase base = EVServiceBase.getInstance();
        if (base != null) {
            boolean isLogin = EVService.isLoggedIn();
            if (isLogin == false) {
                return;
            }

            String agreedVersion = base.getAgreedVersion();
            if (agreedVersion == null || agreedVersion.equals("")) {
                return;
            }
        } else {
            return;
        }

        // This flag is set just before posting, so the notification is built at most once while it
        // stays true.
        boolean isSetANntification = getSharedPreferences("evsmart", Context.MODE_PRIVATE).getBoolean("setaanortification", false);
        if (isSetANntification) {
            return;
        }

        // A true "startaa" value in the same "evsmart" preferences also suppresses the
        // notification.
        boolean isStartaa= getSharedPreferences("evsmart", Context.MODE_PRIVATE).getBoolean("startaa", false);
        if (isStartaa) {
            return;
        }



        // The flag is written before the notification is built, so a failure while building does
        // not cause a repost on the next resume; apply() saves asynchronously.
        SharedPreferences.Editor editor = getSharedPreferences("evsmart", Context.MODE_PRIVATE).edit();
        editor.putBoolean("setaanortification", true);
        editor.apply();


        // This intent starts the car service with "taptostart" set; it becomes the car
        // notification's action intent.
        Intent intent = new Intent(this, EVAAService.class);
        intent.putExtra("taptostart", true);

        Resources res = getResources();
        int thumbnailSize = res.getDimensionPixelSize(R.dimen.thumbnail_size);
        int thumbnailMargin = res.getDimensionPixelSize(R.dimen.thumbnail_margin);
        // The thumbnail is a square of thumbnail_size pixels. The icon is drawn unscaled at the
        // top-left, so any part beyond that size is clipped and a smaller icon leaves transparent
        // space.
        Bitmap canvasBitmap = Bitmap.createBitmap(thumbnailSize,
                thumbnailSize,
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(canvasBitmap);
        Paint paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);

        Bitmap pngBitmap = BitmapFactory.decodeResource(getResources(),R.drawable.icon160);
        canvas.drawBitmap(pngBitmap,0,0,paint);



        // Title and subtitle are looked up by key in the merged language table, so they follow the
        // user's language.
        CarNotificationExtender carNotificationExtender = new CarNotificationExtender.Builder()
                .setTitle(EVServiceBase.getInstance().getMergedLang().get("Tap to Start!"))
                .setSubtitle(EVServiceBase.getInstance().getMergedLang().get("ApplicationName"))
                .setThumbnail(canvasBitmap)
                .setActionIntent(intent)
                .setActionIconResId(R.drawable.ic_aaeuro_charger_high_green)
                .setShouldShowAsHeadsUp(true)
                .build();


        String NotificationChannelId = base.getNotificationChannelId();
        // Build the notification object as usual
        Notification notification = new NotificationCompat.Builder(EVFirstMapsActivity.this, NotificationChannelId)
                .setSmallIcon(R.drawable.icon)
                .setContentTitle("Connect to SDA!")
                .setContentText(getResources().getString(R.string.app_name))
                .setAutoCancel(true)
                .extend(carNotificationExtender)
                .setPriority(Notification.PRIORITY_MIN)
                .build();
        // The fixed id 999 means any repost replaces the earlier notification instead of adding
        // another one.
        NotificationManagerCompat.from(this).notify(999, notification);

    }


}
