/*
 * A key-value cache that stamps each save with the current time. It serves a value only while that
 * stamp is within cacheExpireSeconds, and it drops the oldest-stamped entry once the count exceeds
 * cacheMaxCount. The two maps hold the same keys, since saveCache, eviction and clear update both
 * together. Reads do not remove expired entries; they stay until they are evicted or cleared.
 */
package jp.evvitor.util;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class Cache<TKey, TValue> {
	public int cacheMaxCount = 3000;
	public long cacheExpireSeconds = 90;
	private HashMap<TKey, TValue> cache = new HashMap<>();
	private HashMap<TKey, Long> cacheLastUpdate = new HashMap<>();

	public static Cache create() {
		Cache cache = new Cache();
		return cache;
	}

	public static Cache create(final int cacheMaxCount,
							   final long cacheExpireSeconds) {
		Cache result = Cache.create();
		result.cacheMaxCount = cacheMaxCount;
		result.cacheExpireSeconds = cacheExpireSeconds;
		return result;
	}

	public static Cache createWithMaxCount(final int cacheMaxCount) {
		Cache result = Cache.create();
		result.cacheMaxCount = cacheMaxCount;
		return result;
	}

	public static Cache createWithExpireSeconds(
			final long cacheExpireSeconds) {
		Cache result = Cache.create();
		result.cacheExpireSeconds = cacheExpireSeconds;
		return result;
	}

	public int getCount() {
		return this.cache.size();
	}

	public TValue saveCache(final TKey key, final TValue savingValue) {
		this.cache.put(key, savingValue);
		this.cacheLastUpdate.put(key, new Date().getTime());

		// This runs only after the map grows past the limit, e.g. on the 3001st distinct key with
		// the default of 3000. Re-saving an existing key refreshes its stamp without raising the
		// count.
		if (this.cacheMaxCount < this.getCount()) {
			// 一番古いキーを消す
			TKey deleteKey = null;
			long deleteKeyLastUpdate = Long.MAX_VALUE;

			for
			(Map.Entry<TKey, Long> kv : this.cacheLastUpdate.entrySet()) {
				if (kv.getValue() < deleteKeyLastUpdate) {
					deleteKey = kv.getKey();
					deleteKeyLastUpdate = kv.getValue();
				}
			}

			this.cache.remove(deleteKey);
			this.cacheLastUpdate.remove(deleteKey);
		}

		return savingValue;
	}

	public boolean isExpiredCache(final TKey key){
		Long mills = this.cacheLastUpdate.get(key);
		if (mills == null) {
			return true;
		}
		// With the default 90 seconds, a value saved at t ms is expired once the current time
		// passes t + 90000.
		return mills + 1000 * this.cacheExpireSeconds < new Date().getTime();
	}

	public TValue getCache(final TKey key) {
		// Returns null both for unknown or expired keys and for a stored null value.
		if (this.isExpiredCache(key)) {
			return null;
		}
		return this.cache.get(key);
	}

	public void clear() {
		this.cache.clear();
		this.cacheLastUpdate.clear();
	}
}
