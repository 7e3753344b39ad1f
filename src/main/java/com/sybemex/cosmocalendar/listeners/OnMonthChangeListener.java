/*
 * Single callback handed a Month; Month has no fields here.
 */
package com.sybemex.cosmocalendar.listeners;

import com.sybemex.cosmocalendar.model.Month;

public interface OnMonthChangeListener {
    void onMonthChanged(Month month);
}
