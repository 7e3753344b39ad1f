/*
 * Holds one alarm's settings in plain mutable public fields, with no checks on the range of hour,
 * minute, repeat or type.
 */
package com.obvelio.fundo.bean;

import androidx.annotation.Nullable;

public class AlarmClock {
    public int hour;
    public int minute;
    public int repeat;
    public int type;
    public boolean enable;
    @Nullable
    public String label;

    /**
     * Leaves label null, so any reader of label must handle an alarm with no label.
     */
    public AlarmClock(int hour, int minute, int repeat, int type, boolean enable) {
        this(hour, minute, repeat, type, enable, null);
    }

    public AlarmClock(int hour, int minute, int repeat, int type, boolean enable, @Nullable String label) {
        this.hour = hour;
        this.minute = minute;
        this.repeat = repeat;
        this.type = type;
        this.enable = enable;
        this.label = label;
    }
}
