package com.sybemex.cosmocalendar.model;

/**
 * A month of the calendar, as month listeners receive it.
 */
public class Month {
}
