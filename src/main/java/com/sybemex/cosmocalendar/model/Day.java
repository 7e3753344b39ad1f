package com.sybemex.cosmocalendar.model;

import java.util.Calendar;

/**
 * One calendar day. It keeps its own copy of the Calendar it is made from, and two days are equal
 * when they fall on the same date.
 */
public class Day {
    private final Calendar calendar;

    public Day(Calendar calendar) {
        this.calendar = (Calendar) calendar.clone();
    }

    public Calendar getCalendar() {
        return calendar;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Day)) return false;
        Calendar other = ((Day) o).calendar;
        return calendar.get(Calendar.YEAR) == other.get(Calendar.YEAR)
                && calendar.get(Calendar.DAY_OF_YEAR) == other.get(Calendar.DAY_OF_YEAR);
    }

    @Override
    public int hashCode() {
        return calendar.get(Calendar.YEAR) * 400 + calendar.get(Calendar.DAY_OF_YEAR);
    }
}
