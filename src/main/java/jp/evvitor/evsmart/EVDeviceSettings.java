/*
 * Static helpers that read the device's clock format through a ContentResolver stored by init, and
 * its language and region from the default Locale.
 */
package jp.evvitor.evsmart;

import android.content.ContentResolver;
import android.content.Context;
import android.provider.Settings;

import java.util.Locale;

/**
 * 時刻を表示するために端末の設定をみる。
 *
 */
public class EVDeviceSettings {

    /** context経由でContentResolverを取得し、今後の設定に使う。 */
    private static ContentResolver contentResolver = null;

    /**
     * 各静的メソッドの前に呼び出すこと。
     */
    public static void init(Context context) {
        // Keeps only the resolver, not the context; is24hour reads through it, so init must run
        // first.
        contentResolver = context.getContentResolver();
    }

    /**
     * 端末に設定されている時刻が24時間になっているかをしらべる。
     * @return 24であればtrue それ以外はfalse
     */
    public static boolean is24hour() {
        // Only the exact value "24" counts; a missing setting (null) or "12" gives false.
        return "24".equals(Settings.System.getString(contentResolver, Settings.System.TIME_12_24));
    }


    /**
     * 端末の言語設定を取得する。
     */
    public static String getDeviceLangSetting() {
        // Language code of the default locale, for example "ja".
        return Locale.getDefault().getLanguage();
    }


    /**
     * Country code of the default locale, for example "JP", or an empty string when the locale has
     * none.
     */
    public static String getDeviceRegion() {
        return Locale.getDefault().getCountry();
    }
}
