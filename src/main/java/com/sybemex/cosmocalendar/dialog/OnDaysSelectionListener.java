/*
 * Single callback handed the selected days as a raw List.
 */
package com.sybemex.cosmocalendar.dialog;

import java.util.List;

public interface OnDaysSelectionListener {
    void onDaysSelected(List selectedDays);
}
