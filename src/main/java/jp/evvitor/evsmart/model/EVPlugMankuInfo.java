/*
 * A flag for whether manku data applies, plus its per-state counts.
 */
package jp.evvitor.evsmart.model;

public class EVPlugMankuInfo
{
	public boolean usemanku;
	public EVPlugTypeMankuCount count;
}
