/*
 * Connector types with fixed integer ids; get maps an id back to its type.
 */
package jp.evvitor.evsmart.model;

public enum EVPlugType
{
	Unknown (0),
	AC200V_JP (1),
	AC100V_JP (2),
	J1772 (3),
	Chademo (4),
	TeslaSC (5),
	TeslaWC	(6);
	
	private final int ID;
	private EVPlugType(int id) { ID = id; }
	   
	public int getValue() { return ID; }
	
	public static EVPlugType get (int id)
	{
		for (EVPlugType pt: EVPlugType.values())
		{
			if (id == pt.getValue())
			{
				return pt;
			}
		}
		// Ids that match no constant map to Unknown instead of failing.
		return EVPlugType.Unknown;
	}
}
