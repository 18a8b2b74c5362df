/*
 * Aggregated manku counts for a plug type, with callout text, its HTML form, display mode and
 * colour.
 */
package jp.evvitor.evsmart.model;

public class EVPlugTypeMankuInfo
{
	public boolean usemanku;
	public int totalcount;
	public int heremanku_setcount;
	public int heremanku_notsetcount;

	public String callouttext;
	public String callouttext_html;
	public String callouttext_mode;     //"normal" or "warning"
	public String callouttext_color;

	EVPlugTypeMankuCount count;
}
