/*
 * Plain holder of a nickname id and its salt, both integers.
 */
package jp.evvitor.evsmart.model;

public class EVNickSetApiResponse {
	public int nick;
	public int salt;
}
