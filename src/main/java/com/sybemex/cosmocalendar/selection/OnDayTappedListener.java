/*
 * A single callback, daySelected, that receives a View together with a Day.
 */
package com.sybemex.cosmocalendar.selection;

import android.view.View;

import com.sybemex.cosmocalendar.model.Day;

public interface OnDayTappedListener {
    void daySelected(View view, Day day);
}
