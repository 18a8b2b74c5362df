/*
 * Counts of units that are available, in use, reserved and out of service.
 */
package jp.evvitor.evsmart.model;

//電源状況詳細
public class EVPlugTypeMankuCount
{
	public int available;
	public int use;
	public int reserved; //優先充電
	public int outofservices;
}
