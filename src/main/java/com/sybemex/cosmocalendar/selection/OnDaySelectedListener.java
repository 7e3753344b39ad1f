/*
 * Called with no arguments after the set of selected days changes.
 */
package com.sybemex.cosmocalendar.selection;

public interface OnDaySelectedListener {
    void onDaySelected();
}
