/*
 * Keeps selected days in a hash set, matched by Day's date equality, and calls the listener after
 * every toggle or clear.
 */
package com.sybemex.cosmocalendar.selection;

import com.sybemex.cosmocalendar.model.Day;

import java.util.HashSet;
import java.util.Set;

/**
 * Any number of days may be selected; toggling a day flips it.
 */
public class MultipleSelectionManager extends BaseSelectionManager {
    private final Set<Day> days = new HashSet<>();

    public MultipleSelectionManager(OnDaySelectedListener onDaySelectedListener) {
        super(onDaySelectedListener);
    }

    @Override
    public void toggleDay(Day day) {
        // remove returns false when the day was absent, so the day is added instead; toggling it
        // twice restores the start.
        if (!days.remove(day)) {
            days.add(day);
        }
        onDaySelectedListener.onDaySelected();
    }

    @Override
    public boolean isDaySelected(Day day) {
        return days.contains(day);
    }

    @Override
    public void clearSelections() {
        days.clear();
        onDaySelectedListener.onDaySelected();
    }
}
