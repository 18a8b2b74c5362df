/*
 * Availability states for a charging spot, each tied to a fixed integer code, with lookup from a
 * code and per-state display text and image suffix; Nothing is the fallback state and yields null
 * from both string methods.
 */
package jp.evvitor.evsmart.model;

public enum EVAvailabilityState {
    Nothing(0),

    Unknown(1),
    Stop(2),
    Busy(3),
    Rush(4),
    Good(5),

    OutsiteHours(6);

    private final int ID;

    private EVAvailabilityState(int value){
        this.ID=value;
    }

    public int getValue() {
        return ID;
    }

    /**
     * Linear scan over values(); a code that matches no state, such as 7 or -1, returns Nothing
     * rather than null.
     */
    public static EVAvailabilityState get(int value) {
        for (EVAvailabilityState flg : EVAvailabilityState.values()) {
            if (value == flg.getValue())
                return flg;
        }
        return EVAvailabilityState.Nothing;
    }

    public String getDisplayString() {
        switch (this) {
            case Nothing:
                return null;
            case Stop:
                return "休止";
            case Busy:
                return "満";
            case Rush:
                return "混み";
            case Good:
                return "空き";
            case OutsiteHours:
                return "時間外";
            // Reached only by Unknown, since every other state has its own case.
            default:
                return "不明";
        }
    }

    public String getImageSuffix() {
        switch(this) {
            case Nothing:
                return null;
            case Stop:
                return "1";
            case Busy:
                return "2";
            case Rush:
                return "3";
            case Good:
                return "4";
            case OutsiteHours:
                return "5";
            default:
                return "0";
        }
    }
}
