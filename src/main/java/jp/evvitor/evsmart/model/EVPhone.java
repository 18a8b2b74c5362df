/*
 * Plain record pairing a numeric ID with a phone number string.
 */
package jp.evvitor.evsmart.model;

public class EVPhone
{
	public int ID;
	public String Number;
}
