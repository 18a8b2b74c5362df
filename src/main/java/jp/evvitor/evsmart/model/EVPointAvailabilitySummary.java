/*
 * Reduces live per-plug availability to one state for quick chargers and one for normal chargers,
 * then turns those states into display text and an image suffix. make splits the point's plugs
 * with EVPlug.isQuickCharger and runs makeState on each group against the same availability array.
 * getList filters the two states for display, and getDisplayString and getImageSuffix join the
 * filtered list.
 */
package jp.evvitor.evsmart.model;

import java.util.ArrayList;

public class EVPointAvailabilitySummary
{
	public EVAvailabilityState quickChargerAvaiability;
	public EVAvailabilityState normalChargerAvaiability;
	
	public ArrayList<EVAvailabilityState> getList()
	{
		ArrayList<EVAvailabilityState> ret = new ArrayList<EVAvailabilityState>();
		// States equal to Nothing are dropped, which leaves at most the quick state followed by
		// the normal state.
		if (EVAvailabilityState.Nothing != this.quickChargerAvaiability) { ret.add(quickChargerAvaiability); }
		if (EVAvailabilityState.Nothing != this.normalChargerAvaiability) { ret.add(normalChargerAvaiability); }

		{
			// Unknownしかないときは、表示しない
			boolean hasUnknown = false;
			// hasUnknown is set once some entry is not Unknown; when none is, as in [Unknown,
			// Unknown], the list is emptied.
			for (EVAvailabilityState value : ret ) { 
				if (value != EVAvailabilityState.Unknown)
				{
					hasUnknown=true;
					break;
				}
			}
			if (!hasUnknown){ ret.clear(); }
		}

		{
			// OutsiteHoursがある時は、他が何があってもOutsiteHoursだけ表示する
			boolean hasOutsiteHours = false;
			for (EVAvailabilityState value : ret ) { 
				if (value == EVAvailabilityState.OutsiteHours)
				{
					hasOutsiteHours=true;
					break;
				}
			}

			// This runs after the Unknown filter, so [OutsiteHours, Good] collapses to
			// [OutsiteHours].
			if (hasOutsiteHours) { 
				ret.clear();
				ret.add(EVAvailabilityState.OutsiteHours); 
			}
		}
		
		return ret;  
	}
	
	public String getDisplayString()
	{
		ArrayList<EVAvailabilityState> list = this.getList();
		// An empty list gives null rather than an empty string; otherwise the states are joined
		// with "/".
		if (list == null || list.size() <= 0) { return null; }

		String ret = "";
		for (EVAvailabilityState value : this.getList()) {
			if (ret.length()>0){ ret+="/"; }
			ret += value.getDisplayString();
		}
		return ret;  	
	}

	public String getImageSuffix()
	{
		ArrayList<EVAvailabilityState> list = this.getList();
		if (list == null || list.size() <= 0) { return null; }

		String ret = "";
		for (EVAvailabilityState value : this.getList()) {
			// Suffixes are concatenated in list order with no separator.
			ret += value.getImageSuffix();
		}
		return ret;  	
	}
	
	//qry情報からサマリを作る
	public static EVPointAvailabilitySummary make(EVPlug[] Plugs, EVPlugAvailability[] qryPlugsAvailability){
		EVPointAvailabilitySummary ret = new EVPointAvailabilitySummary();
		{
			//普通と急速で分ける
			ArrayList<EVPlug> quickChargerPlugs = new ArrayList<EVPlug>();
			ArrayList<EVPlug> normalChargerPlugs = new ArrayList<EVPlug>();
			// Each group is scored against the full availability array; a group with no plugs sums
			// to a count of 0 and gets Nothing.
			for (EVPlug plug : Plugs) {
				if (plug.isQuickCharger()) { quickChargerPlugs.add(plug); } 
				else {normalChargerPlugs.add(plug); }
			}
			
			ret.quickChargerAvaiability = makeState(quickChargerPlugs.toArray(new EVPlug[quickChargerPlugs.size()]), qryPlugsAvailability);
			ret.normalChargerAvaiability = makeState(normalChargerPlugs.toArray(new EVPlug[normalChargerPlugs.size()]), qryPlugsAvailability);
			
		}
		
		return ret;  
	}
	
	private static EVAvailabilityState makeState(EVPlug[] Plugs, EVPlugAvailability[] qryPlugsAvailability) {
		{
			// One snapshot per plug: count comes from the plug, and the other values come from its
			// matched availability entry, or are zero when nothing matches.
			class PlugSummary
		    {
				int count;
				int availableCount;
				int queryableCount;
				int stopCount;
				int errorCount;
				int busyCount;
				Boolean isOutsiteHours;
		    }

			//全コンセントの状態をコレクションにまとめる
			ArrayList<PlugSummary> summaryList = new ArrayList<PlugSummary>();
			for (EVPlug plug : Plugs) {
				// このコンセントの状態
				PlugSummary ps = new PlugSummary();
				EVPlugAvailability qryAvailability = null;
				if (qryPlugsAvailability != null)
				{
					for (EVPlugAvailability av : qryPlugsAvailability)
					{
						if (av == null) continue;
						// Null entries are skipped, and when several entries share a PlugID the
						// last one wins.
						if (av.PlugID == plug.ID){
							qryAvailability = av;
						}
					}
				}
				ps.count = plug.Count;
				ps.availableCount = qryAvailability == null ? 0 : qryAvailability.AvailableCount;
				ps.stopCount = qryAvailability == null ? 0 : qryAvailability.StopCount;
				ps.errorCount = qryAvailability == null ? 0 : qryAvailability.ErrorCount;
				ps.busyCount = qryAvailability == null ? 0 : qryAvailability.getBusyCount();
				ps.queryableCount = qryAvailability == null ? 0 : qryAvailability.QueryableCount;
				// Without a match this stays null, which the outside-hours check treats as false.
				ps.isOutsiteHours = qryAvailability == null ? null : qryAvailability.IsOutsideHours;
				
				summaryList.add(ps);
			}	
			
			//こうしてコレクションにすると集計がしやすいだろう
			int sumCount = 0; for (PlugSummary ps :summaryList) { sumCount+=ps.count; }
			int sumQueryable = 0; for (PlugSummary ps :summaryList) { sumQueryable+=ps.queryableCount; }
			// Units without live data, e.g. Count 4 with QueryableCount 1 leaves 3; an unmatched
			// plug adds its whole count.
			int sumUnqueryableCount = sumCount-sumQueryable;
			int sumStopCount = 0; for (PlugSummary ps :summaryList) { sumStopCount+=ps.stopCount; }
			int sumErrorCount = 0; for (PlugSummary ps :summaryList) { sumErrorCount+=ps.errorCount; }
			int sumAvailableCount = 0; for (PlugSummary ps :summaryList) { sumAvailableCount+=ps.availableCount; }
			// The checks below run in order and the first match wins: no units gives Nothing, any
			// outside-hours flag gives OutsiteHours, busy covering every unit gives Busy,
			// available covering every unit gives Good, stop plus error covering every unit gives
			// Stop, and no live data for any unit gives Unknown. With a count of 4, available 4
			// gives Good, while available 1 with busy 3 goes on to the later rules.
			int sumBusyCount = 0; for (PlugSummary ps :summaryList) { sumBusyCount+=ps.busyCount; }
			
			//condition (1)ポイントにコンセントがない、本来ないはずだが
			if (sumCount <= 0) { return  EVAvailabilityState.Nothing; }
			
			//condition (2) いずれかが時間外
			{
				boolean has = false; for (PlugSummary ps :summaryList) { if (ps.isOutsiteHours != null && ps.isOutsiteHours){has=true;} }
				if (has){return EVAvailabilityState.OutsiteHours;}
			}
			
			//condition (3)すべてbusy
			if (sumCount <= sumBusyCount) {return EVAvailabilityState.Busy;}

			//condition (4) 使用可能がある、故障中がない
			if (sumCount <= sumAvailableCount) {return EVAvailabilityState.Good;}
			
			//condition (5)すべて使用停止
			if (sumCount <= sumStopCount+sumErrorCount) {	return EVAvailabilityState.Stop;}

			{
				//condition (6)すべて未取得
				if (sumCount <= sumUnqueryableCount){ return EVAvailabilityState.Unknown; }
				
				// 使用可能がある場合、使用中が半数以上なら混雑
				if (sumAvailableCount > 0){
					// Subtracting busy from both sides shows that this tests available at most
					// equal to busy: available 2 with busy 2 gives Rush, and available 3 with busy
					// 1 gives Good. When nothing is available, the rules below give Busy if no
					// unit lacks live data and Unknown if some do, whatever the stop and error
					// counts.
					if (sumAvailableCount + sumBusyCount <= sumBusyCount*2) { return EVAvailabilityState.Rush; }
					else { return EVAvailabilityState.Good; }
				}
				// (１)使用可能がない、
				// (２)故障中がない
				// (３)未取得がない　//ここまで済
				// →使用中、どんな想定?
				if (sumAvailableCount == 0 && sumStopCount+sumErrorCount == 0 && sumUnqueryableCount == 0){return EVAvailabilityState.Busy; }
				// (１)使用可能がない、
				// (２)故障中がない
				// (３)未取得がある //ここまで済
				// →使用中、未取得, どんな想定?
				if (sumAvailableCount == 0 && sumStopCount+sumErrorCount == 0 && sumUnqueryableCount > 0){ return EVAvailabilityState.Unknown; }
				
				// (１)使用可能がない、
				// (２)故障中がある
				// (３)未取得がない //ここまで済
				// →使用中、故障中, どんな想定?
				if (sumAvailableCount == 0 && sumStopCount+sumErrorCount > 0 && sumUnqueryableCount == 0){ return EVAvailabilityState.Busy; }
				// (１)使用可能がない、
				// (２)故障中がある
				// (３)未取得がある //ここまで済
				// →使用中、故障中、未取得, どんな想定?
				if (sumAvailableCount == 0 && sumStopCount+sumErrorCount > 0 && sumUnqueryableCount > 0){ return EVAvailabilityState.Unknown; }

				
				//原則的にはここにはこない
				return EVAvailabilityState.Unknown;
			}
			
		}
	}
}
