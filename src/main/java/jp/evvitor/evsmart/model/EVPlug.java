/*
 * Describes one connector group at a charging point: its type, unit count, power and optional NCS,
 * euro, VW and manku details. Only Chademo and TeslaSC are counted as quick chargers.
 */
package jp.evvitor.evsmart.model;

import java.util.List;

public class EVPlug
{
	public int ID;
	public EVPlugType Type;
	public int Count;
	public int KiloWatts;

	public int Iconnumber;
	public String NCSID;
	public String Type_euro;
    public String connectorType_id;                    //euro pin用
	public String Capacity;              //euro pin用
	public String volt;               //euro pin用
	public String amp;                //euro pin用

	public List<VWAttention> VWAttentions;

	public int TypeSortRank;
	public String DisplayConnectorname;

	public EVPlugMankuInfo manku;
	public List<String> margeconnectorid;

	public static boolean isQuickChargerType (EVPlugType type) {
		switch (type) {
		case Chademo:
		case TeslaSC:
			return true;
		default:
			return false;
		}
	}

	public boolean isQuickCharger()
	{
		return isQuickChargerType(this.Type);
	}

	/**
	 * A blank or whitespace-only NCSID counts as absent.
	 */
	public boolean hasNCSID() {
		return this.NCSID != null && this.NCSID.trim().length() > 0;
	}
}
