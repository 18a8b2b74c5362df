/*
 * Small numeric helpers: integer parsing with a fallback, and dp/px conversion using the display
 * density.
 */
package jp.evvitor.util;

import android.content.Context;

public class Number {
	/**
	 * Any parse failure, including null or "4.2", returns the default, while "42" returns 42.
	 */
	public static int ParseInt(final String s, final int _default) {
		try {
			return Integer.parseInt(s);
		} catch (Exception e) {
		}
		return _default;
	}

	/**
	 * DpからPxに変換
	 */
	static public float convertDp2Px(final float dp, final Context context) {
		// At density 2.0, 16 dp gives 32 px; in the inverse, 30 px at density 1.5 gives 20 dp.
		final float scale = context.getResources().getDisplayMetrics().density;
		return dp * scale;
	}

	/**
	 * PxからDpに変換
	 */
	static public float convertPx2Dp(final int px, final Context context) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return px / scale;
	}
}
