/*
 * Holds a start day and a day count as a mutable pair; the Calendar is stored and returned as the
 * same object, so changing it elsewhere alters the period.
 */
package com.sybemex.cosmocalendar.model;

import java.util.Calendar;

public class Period {
    private Calendar startDay;
    private int days;

    public Period() {
    }

    public Period(Calendar startDay, int days) {
        this.startDay = startDay;
        this.days = days;
    }

    public int getDays() {
        return days;
    }

    public Calendar getStartDay() {
        return startDay;
    }

    public void setDays(int days) {
        this.days = days;
    }

    public void setStartDay(Calendar startDay) {
        this.startDay = startDay;
    }
}
