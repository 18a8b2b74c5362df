/*
 * Integer ids linking a point to its Pref, City and Ward areas.
 */
package jp.evvitor.evsmart.model;

public class EVPointArea
{
	public int ID;
	public int PointID;
	public int PrefAreaID;
	public int CityAreaID;
	public int WardAreaID;
	
}
