/*
 * Keeps decoded bitmaps in a process-wide LRU memory cache keyed by string, and getInstance
 * creates the single instance on first use. The budget and each entry's weight are both in
 * kilobytes, so the least recently used bitmaps are evicted once their total passes the budget.
 */
package jp.evvitor.util;

import android.graphics.Bitmap;
import android.util.LruCache;

public class BitmapCache {
	private LruCache<String, Bitmap> mMemoryCache;
	static private BitmapCache instance;

	protected BitmapCache() {
		if (instance == null) {
			// The budget is in KB: a 64 MB heap gives 65536 KB, and one eighth of that is 8192 KB.
			final int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);
			// Use 1/8th of the available memory for this memory cache.
			final int cacheSize = maxMemory / 8;

			mMemoryCache = new LruCache<String, Bitmap>(cacheSize) {
				@Override
				protected int sizeOf(String key, Bitmap bitmap) {
					// The weight is in KB with integer division, e.g. a 100x100 ARGB_8888 bitmap
					// has 400 row bytes x 100 rows = 40000 bytes, counted as 39.
					return bitmap.getRowBytes() * bitmap.getHeight() / 1024;
				}
			};
		}
	}

	static public BitmapCache getInstance() {
		if (instance == null) {
			instance = new BitmapCache();
		}
		return instance;
	}

	public Bitmap getBitmap(String key) {
		return mMemoryCache.get(key);
	}

	public void putBitmap(String key, Bitmap bitmap) {
		if (bitmap == null) {
			return;
		}

		// The check and the put run under one lock, so concurrent putBitmap calls cannot both
		// store the same key, and an existing entry is kept rather than replaced.
		synchronized (mMemoryCache) {
			if (mMemoryCache.get(key) == null) {
				Bitmap prevValue = mMemoryCache.put(key, bitmap);
				if (prevValue != null) {
					if (!prevValue.isRecycled()) {
						prevValue.recycle();
					}
				}
			}
		}
	}

	public boolean isInCache(String key) {
		return mMemoryCache.get(key) != null ? true : false;
	}
}
