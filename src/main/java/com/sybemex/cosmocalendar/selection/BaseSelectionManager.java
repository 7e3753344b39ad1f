package com.sybemex.cosmocalendar.selection;

import com.sybemex.cosmocalendar.model.Day;

/**
 * Keeps which days are selected and tells its listener after each change.
 */
public abstract class BaseSelectionManager {
    protected final OnDaySelectedListener onDaySelectedListener;

    protected BaseSelectionManager(OnDaySelectedListener onDaySelectedListener) {
        this.onDaySelectedListener = onDaySelectedListener;
    }

    public abstract void toggleDay(Day day);

    public abstract boolean isDaySelected(Day day);

    public abstract void clearSelections();
}
