/*
 * Holds two EVPlugTypeMankuInfo values, highspeed and normal, with no behavior.
 */
package jp.evvitor.evsmart.model;

public class EVStationManku{

	public EVPlugTypeMankuInfo highspeed;
	public EVPlugTypeMankuInfo normal;
}
