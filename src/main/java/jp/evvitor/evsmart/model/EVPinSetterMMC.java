/*
 * Holds a pin name, an icon mode, integer values named after connector kinds, and a business
 * category with its message. getIconFileName forms pinname_value.png, e.g. "p_2.png".
 */
package jp.evvitor.evsmart.model;

public class EVPinSetterMMC
{
	public String pinname;

    public int icon_mode;

	public int AC;
	public int Tesla;
	public int Chademo_ncs;
	public int J1772_ncs;
	public int Chademo_other;
	public int J1772_other;

	public int ncsbussines_category;
	public String ncsbussines_category_mess;

    public String getIconFileName(int iconvalue)
	{
		String filename;

		filename = pinname + "_" + iconvalue;
		
		return filename + ".png";
	}
	
}
