/*
 * Distance and duration, each stored as an integer value and a display text.
 */
package jp.evvitor.evsmart.model;

public class EVPointDistance
{
	public int distance_value;
	public String distance_text;
	public int duration_value;
	public String duration_text;

}
