/*
 * Holds only strings: a pin name and values for the plug and mmc variants.
 */
package jp.evvitor.evsmart.model;

public class EVPinSetterMMCEuro
{
    public String pinname;

    public String plug24hour;
    public String plughigh;
    public String plugnormal;
    public String mmc;
}
