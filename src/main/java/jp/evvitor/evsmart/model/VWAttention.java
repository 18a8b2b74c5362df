/*
 * Plain data holder for a model id, count, message and flag, with no behavior.
 */
package jp.evvitor.evsmart.model;

public class VWAttention {

	public String ModelID;
	public int Count;
	public String Message;
	public boolean DelAllFlg;

}
