/*
 * Caches EVPoint objects by ID and evicts them by generation. Each add call starts a new
 * generation, stamps every given point with it and records first-seen points in newPoints.
 * removeExpireItem then moves whole old generations into expirePoints while the cache exceeds
 * maxCacheSize.
 */
package jp.evvitor.evsmart.model;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

public class EVPointList {

	public int maxCacheSize = 400;

	public long currentGeneration = 0;
	
	public long oldestGeneration = 0;

	public HashMap<Integer, EVPoint> cache = new HashMap<Integer, EVPoint>();
	
	public HashMap<Integer, Long> cacheGeneration = new HashMap<Integer, Long>();

	public List<EVPoint> newPoints = new ArrayList<EVPoint>();
	public List<EVPoint> expirePoints = new ArrayList<EVPoint>();

	/**
	 * Eviction stops once oldestGeneration reaches currentGeneration, so points from the latest
	 * add are never dropped and the cache can stay above the limit. Example: limit 400 and
	 * generations 1 to 3 holding 500 points; step one removes nothing, step two removes generation
	 * 1, and step three removes generation 2 if the cache is still over.
	 */
	protected void removeExpireItem() {
		
		// キャッシュが満杯で、かつ世代が進んでいる間、古い世代から順に廃棄する
		while (this.oldestGeneration < this.currentGeneration
		&& this.maxCacheSize < this.cache.size()) {
			++this.oldestGeneration;

			// SpotIDの配列を作成
			List<Integer> spotIDArray = new ArrayList<Integer>();

			// 世代が古いアイテムを取得
			for (HashMap.Entry<Integer, Long> kv : this.cacheGeneration.entrySet()) {
				if (kv.getValue() < this.oldestGeneration) {
					spotIDArray.add(kv.getKey());
				}
			}

			// 世代が古いアイテムを削除
			for (Integer spotID : spotIDArray) {
				this.expirePoints.add(this.cache.remove(spotID));
				this.cacheGeneration.remove(spotID);
			}
		}
	}

	// 追加とキャッシュ廃棄(いる場合)。
	public void add(List<EVPoint> ai) {
		// 世代の更新
		++this.currentGeneration;
		
		for (EVPoint a : ai) {
			// put returns null only for an unseen ID, so a re-sent point replaces the cached one
			// and refreshes its generation without entering newPoints.
			if (this.cache.put(a.ID, a) == null) {
				this.newPoints.add(a);
			}

			this.cacheGeneration.put(a.ID, this.currentGeneration);
		}

		this.removeExpireItem();
	}

	/**
	 * 保持している EVPointをすべて返す
	 * @return
	 */
	public Collection<EVPoint> getList() {
		return this.cache.values();
	}

	// EVPointをIDを指定して参照する。
	public EVPoint get(int spotID) {
		return this.cache.get(spotID);
	}

	// コンストラクタ
	public EVPointList() {
	}
}
