/*
 * Nine plain constants with no fields or methods; their declaration order fixes their ordinals.
 */
package com.sybemex.cosmocalendar.utils;

public enum SelectionDrawType {
    DEFAULT,
    OVULATION,
    OVULATION_DAY,
    MENSTRUATION,
    FUTURE_MENSTRUATION,
    EDIT_START_MENSTRUATION,
    EDIT_MENSTRUATION,
    EDIT_FUTURE_MENSTRUATION,
    EDIT_PAST_MENSTRUATION
}
