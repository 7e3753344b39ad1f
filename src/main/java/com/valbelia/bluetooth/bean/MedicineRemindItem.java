package com.valbelia.bluetooth.bean;

import java.util.Date;

/**
 * A medicine to take at a time of day, on the weekdays whose bits (0 to 6) are set.
 */
public class MedicineRemindItem {
    public String medicine;
    public Date timePoint;
    private final int repeat;

    public MedicineRemindItem(String medicine, Date timePoint, int repeat) {
        this.medicine = medicine;
        this.timePoint = timePoint;
        this.repeat = repeat;
    }

    public int getRepeat() {
        return repeat;
    }
}
