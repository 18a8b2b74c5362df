/*
 * Charge-fee status carried as an integer code; get maps a code back by scanning the values, so
 * any unlisted code such as 5 becomes Unknown.
 */
package jp.evvitor.evsmart.model;

public enum EVChargefeeFlg
{
    Unknown(0),
    Paid(1),
    Free(2);

    private final int ID;

    private EVChargefeeFlg(int value)
    {
        this.ID = value;
    }

    public int getValue()
    {
        return ID;
    }

    public static EVChargefeeFlg get(int value)
    {
        for (EVChargefeeFlg flg : EVChargefeeFlg.values()) {
            if (value == flg.getValue())
                return flg;
        }
        return Unknown;
    }
}
