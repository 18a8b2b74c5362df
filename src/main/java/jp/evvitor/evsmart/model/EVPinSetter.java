/*
 * Builds a pin image file name: pinname "a" with value 3 gives "a_3.png".
 */
package jp.evvitor.evsmart.model;

public class EVPinSetter
{
	public String pinname;

    public String getIconFileName(int iconvalue)
	{
		String filename;

		filename = pinname + "_" + iconvalue;
		
		return filename + ".png";
	}
	
}
