/*
 * Per-plug live counts, matched to an EVPlug through PlugID.
 */
package jp.evvitor.evsmart.model;

public class EVPlugAvailability
{
	public int PlugID;

	public int QueryableCount;
	public int AvailableCount;
	public int StopCount;
	public int ErrorCount;
	
	public int getBusyCount()
	{
		// Busy is queryable minus available, stopped and errored, e.g. 5 - (1 + 1 + 0) = 3.
		return this.QueryableCount - ( this.AvailableCount + this.StopCount + this.ErrorCount );
	}
	
	public Boolean IsOutsideHours;
	
}
