/*
 * Builds, once at class initialization, a lookup table that maps each FaceMagic value, item type
 * and item style to a Param subclass, an integer variant and an enabled flag. The static block
 * fills the table through the two register overloads, which create the nested maps on demand and
 * store one ItemConfig per key triple. find walks the same three levels and returns null at the
 * first missing key. E3FCFA6F gets no rows of its own: it is bound to the very map object built
 * for E3FCFA6C, so both keys resolve through one inner table. Rows registered with enabled false
 * are stored and returned like any other.
 */
package com.obvelio.watchFace.item;

import com.obvelio.watchFace.FaceMagic;
import com.obvelio.watchFace.item.param.ElementsParam;
import com.obvelio.watchFace.item.param.ExtendedPointsParam;
import com.obvelio.watchFace.item.param.ExtendedSizeParam;
import com.obvelio.watchFace.item.param.ExtraValuesParam;
import com.obvelio.watchFace.item.param.IntParam;
import com.obvelio.watchFace.item.param.IntValueParam;
import com.obvelio.watchFace.item.param.LegacyIntParam;
import com.obvelio.watchFace.item.param.ComplexParam;
import com.obvelio.watchFace.item.param.Param;
import com.obvelio.watchFace.item.param.PointArrayParam;
import com.obvelio.watchFace.item.param.PointsParam;
import com.obvelio.watchFace.item.param.StyleParam;
import com.obvelio.watchFace.item.param.SizedParam;
import com.obvelio.watchFace.item.param.ValuesParam;

import java.util.HashMap;
import java.util.Map;

/**
 * Each instance is one row of the table: the three keys it was stored under plus the data they
 * select. Instances are built only by register, and all fields are final.
 */
public class ItemConfig {
    /**
     * A three-level index, FaceMagic to ItemType to ItemStyle. It must be declared above the
     * static block, because Java runs static initializers in text order and a later declaration
     * would leave the first register call with a null map. The E3FCFA6F binding replaces whatever
     * map that key held, so a register call for E3FCFA6F placed before it would be discarded. Rows
     * added for E3FCFA6C after the binding still reach both keys, because they share one map
     * object.
     */
    public static final Map<FaceMagic, Map<ItemType, Map<ItemStyle, ItemConfig>>> registry = new HashMap<>();
    static {
        // Rows for E3FCFA6D. Nearly all use variant 1; only the analog clock hand styles further
        // down use 3, 4 and 5. Several combinations here use plain Param where the matching
        // E3FCFA6C row uses SizedParam, so the param class depends on the model key too.
        register(FaceMagic.E3FCFA6D, ItemType.STATIC_PREVIEW, ItemStyle.OUTER_ICON, Param.class, 1);
        register(FaceMagic.E3FCFA6D, ItemType.STATIC_BACKGROUND, ItemStyle.OUTER_ICON, Param.class, 1);
        register(FaceMagic.E3FCFA6D, ItemType.STATIC_ICON, ItemStyle.OUTER_ICON, Param.class, 1);
        register(FaceMagic.E3FCFA6D, ItemType.DYNAMIC_BATTERY_LEVEL, ItemStyle.OUTER_ICON, Param.class, 1);
        // One item type can carry several styles, each with its own param class. Here battery
        // level maps to Param as OUTER_ICON and to IntValueParam as SIMPLE_PROGRESS, both inside
        // the DYNAMIC_BATTERY_LEVEL group.
        register(FaceMagic.E3FCFA6D, ItemType.DYNAMIC_BATTERY_LEVEL, ItemStyle.SIMPLE_PROGRESS, IntValueParam.class, 1);
        register(FaceMagic.E3FCFA6D, ItemType.DYNAMIC_BLE_CONNECT, ItemStyle.OUTER_ICON, Param.class, 1);
        register(FaceMagic.E3FCFA6D, ItemType.DYNAMIC_WEATHER_ICON, ItemStyle.OUTER_ICON, Param.class, 1);
        register(FaceMagic.E3FCFA6D, ItemType.DYNAMIC_TEMPERATURE, ItemStyle.TEMPERATURE, SizedParam.class, 1);
        register(FaceMagic.E3FCFA6D, ItemType.DYNAMIC_TEMPERATURE, ItemStyle.TEMPERATURE_WITH_UNIT, SizedParam.class, 1);
        register(FaceMagic.E3FCFA6D, ItemType.DYNAMIC_TEMPERATURE, ItemStyle.FIX_POS_NUMSTRING, ElementsParam.class, 1);
        register(FaceMagic.E3FCFA6D, ItemType.DYNAMIC_TEMPERATURE, ItemStyle.FIX_POS_NUMSTRING_WITH_UNIT, ElementsParam.class, 1);
        register(FaceMagic.E3FCFA6D, ItemType.DYNAMIC_TEMPERATURE_RANGE, ItemStyle.TEMPERATURE, SizedParam.class, 1);
        register(FaceMagic.E3FCFA6D, ItemType.DYNAMIC_TEMPERATURE_RANGE, ItemStyle.TEMPERATURE_WITH_UNIT, SizedParam.class, 1);
        register(FaceMagic.E3FCFA6D, ItemType.DYNAMIC_TEMPERATURE_RANGE, ItemStyle.FIX_POS_NUMSTRING, ElementsParam.class, 1);
        register(FaceMagic.E3FCFA6D, ItemType.DYNAMIC_TEMPERATURE_RANGE, ItemStyle.FIX_POS_NUMSTRING_WITH_UNIT, ElementsParam.class, 1);
        register(FaceMagic.E3FCFA6D, ItemType.DYNAMIC_HEART_RATE, ItemStyle.OUTER_NUMSTRING, ExtendedSizeParam.class, 1);
        register(FaceMagic.E3FCFA6D, ItemType.DYNAMIC_HEART_RATE, ItemStyle.FIX_POS_NUMSTRING, ElementsParam.class, 1);
        register(FaceMagic.E3FCFA6D, ItemType.DYNAMIC_HEART_RATE, ItemStyle.SIMPLE_PROGRESS, IntValueParam.class, 1);
        register(FaceMagic.E3FCFA6D, ItemType.DYNAMIC_DISTANCES, ItemStyle.OUTER_NUMSTRING, ExtendedSizeParam.class, 1);
        register(FaceMagic.E3FCFA6D, ItemType.DYNAMIC_DISTANCES, ItemStyle.FIX_POS_NUMSTRING, ElementsParam.class, 1);
        register(FaceMagic.E3FCFA6D, ItemType.DYNAMIC_DISTANCES, ItemStyle.SIMPLE_PROGRESS, IntValueParam.class, 1);
        // The six-argument overload stores this row with enabled false. find does not filter on
        // the flag, so the row is still returned and the caller must check enabled itself.
        register(FaceMagic.E3FCFA6D, ItemType.DYNAMIC_DISTANCES, ItemStyle.OUTER_FLOATSTRING, StyleParam.class, 1, false);

        register(FaceMagic.E3FCFA6D, ItemType.DYNAMIC_STEPS, ItemStyle.OUTER_NUMSTRING, ExtendedSizeParam.class, 1);
        register(FaceMagic.E3FCFA6D, ItemType.DYNAMIC_STEPS, ItemStyle.FIX_POS_NUMSTRING, ElementsParam.class, 1);
        register(FaceMagic.E3FCFA6D, ItemType.DYNAMIC_STEPS, ItemStyle.SIMPLE_PROGRESS, IntValueParam.class, 1);

        register(FaceMagic.E3FCFA6D, ItemType.DYNAMIC_YYYY_MM_DD, ItemStyle.OUTER_NUMSTRING, ExtendedSizeParam.class, 1);
        register(FaceMagic.E3FCFA6D, ItemType.DYNAMIC_YYYY_MM_DD, ItemStyle.FIX_POS_NUMSTRING, ElementsParam.class, 1);
        register(FaceMagic.E3FCFA6D, ItemType.DYNAMIC_YYYY_MM, ItemStyle.OUTER_NUMSTRING, ExtendedSizeParam.class, 1);
        register(FaceMagic.E3FCFA6D, ItemType.DYNAMIC_YYYY_MM, ItemStyle.FIX_POS_NUMSTRING, ElementsParam.class, 1);
        register(FaceMagic.E3FCFA6D, ItemType.DYNAMIC_MM_DD, ItemStyle.OUTER_NUMSTRING, ExtendedSizeParam.class, 1);
        register(FaceMagic.E3FCFA6D, ItemType.DYNAMIC_MM_DD, ItemStyle.FIX_POS_NUMSTRING, ElementsParam.class, 1);
        // Here OUTER_ICON is paired with ExtendedSizeParam and disabled. On DYNAMIC_MONTH and
        // DYNAMIC_WEEKDAY below, the same style uses Param and is enabled, so the param class
        // follows the whole key triple, not the style.
        register(FaceMagic.E3FCFA6D, ItemType.DYNAMIC_MM_DD, ItemStyle.OUTER_ICON, ExtendedSizeParam.class, 1, false);
        register(FaceMagic.E3FCFA6D, ItemType.DYNAMIC_YEAR, ItemStyle.OUTER_NUMSTRING, ExtendedSizeParam.class, 1);
        register(FaceMagic.E3FCFA6D, ItemType.DYNAMIC_YEAR, ItemStyle.FIX_POS_NUMSTRING, ElementsParam.class, 1);
        register(FaceMagic.E3FCFA6D, ItemType.DYNAMIC_MONTH, ItemStyle.OUTER_NUMSTRING, ExtendedSizeParam.class, 1);
        register(FaceMagic.E3FCFA6D, ItemType.DYNAMIC_MONTH, ItemStyle.OUTER_ICON, Param.class, 1);
        register(FaceMagic.E3FCFA6D, ItemType.DYNAMIC_MONTH, ItemStyle.FIX_POS_NUMSTRING, ElementsParam.class, 1);
        register(FaceMagic.E3FCFA6D, ItemType.DYNAMIC_DAY, ItemStyle.OUTER_NUMSTRING, ExtendedSizeParam.class, 1);
        register(FaceMagic.E3FCFA6D, ItemType.DYNAMIC_DAY, ItemStyle.FIX_POS_NUMSTRING, ElementsParam.class, 1);
        register(FaceMagic.E3FCFA6D, ItemType.DYNAMIC_WEEKDAY, ItemStyle.OUTER_ICON, Param.class, 1);
        register(FaceMagic.E3FCFA6D, ItemType.DYNAMIC_HH_MM_SS, ItemStyle.OUTER_NUMSTRING, ExtendedSizeParam.class, 1);
        register(FaceMagic.E3FCFA6D, ItemType.DYNAMIC_HH_MM_SS, ItemStyle.FIX_POS_NUMSTRING, ElementsParam.class, 1);
        register(FaceMagic.E3FCFA6D, ItemType.DYNAMIC_HH_MM, ItemStyle.OUTER_NUMSTRING, ExtendedSizeParam.class, 1);
        register(FaceMagic.E3FCFA6D, ItemType.DYNAMIC_HH_MM, ItemStyle.FIX_POS_NUMSTRING, ElementsParam.class, 1);
        register(FaceMagic.E3FCFA6D, ItemType.DYNAMIC_HH_MM, ItemStyle.OUTER_ICON, ExtendedSizeParam.class, 1, false);
        register(FaceMagic.E3FCFA6D, ItemType.DYNAMIC_HOUR, ItemStyle.OUTER_NUMSTRING, ExtendedSizeParam.class, 1);
        register(FaceMagic.E3FCFA6D, ItemType.DYNAMIC_HOUR, ItemStyle.FIX_POS_NUMSTRING, ElementsParam.class, 1);
        register(FaceMagic.E3FCFA6D, ItemType.DYNAMIC_MINUTE, ItemStyle.OUTER_NUMSTRING, ExtendedSizeParam.class, 1);
        register(FaceMagic.E3FCFA6D, ItemType.DYNAMIC_MINUTE, ItemStyle.FIX_POS_NUMSTRING, ElementsParam.class, 1);
        register(FaceMagic.E3FCFA6D, ItemType.DYNAMIC_SECOND, ItemStyle.OUTER_NUMSTRING, ExtendedSizeParam.class, 1);
        register(FaceMagic.E3FCFA6D, ItemType.DYNAMIC_SECOND, ItemStyle.FIX_POS_NUMSTRING, ElementsParam.class, 1);

        register(FaceMagic.E3FCFA6D, ItemType.DYNAMIC_CALS, ItemStyle.OUTER_NUMSTRING, ExtendedSizeParam.class, 1);
        register(FaceMagic.E3FCFA6D, ItemType.DYNAMIC_CALS, ItemStyle.FIX_POS_NUMSTRING, ElementsParam.class, 1);
        register(FaceMagic.E3FCFA6D, ItemType.DYNAMIC_CALS, ItemStyle.SIMPLE_PROGRESS, IntValueParam.class, 1);
        register(FaceMagic.E3FCFA6D, ItemType.DYNAMIC_CALS, ItemStyle.OUTER_FLOATSTRING, StyleParam.class, 1, false);
        register(FaceMagic.E3FCFA6D, ItemType.DYNAMIC_CALS_UNIT, ItemStyle.OUTER_ICON, Param.class, 1);
        register(FaceMagic.E3FCFA6D, ItemType.DYNAMIC_DISTANCES_UNIT, ItemStyle.OUTER_ICON, Param.class, 1);

        register(FaceMagic.E3FCFA6D, ItemType.DYNAMIC_AM_PM_ICON, ItemStyle.OUTER_ICON, Param.class, 1);

        register(FaceMagic.E3FCFA6D, ItemType.DYNAMIC_POINT_CLOCK_HMS, ItemStyle.OUTER_ICON, Param.class, 1);
        register(FaceMagic.E3FCFA6D, ItemType.DYNAMIC_POINT_CLOCK_HM, ItemStyle.OUTER_ICON, Param.class, 1);
        register(FaceMagic.E3FCFA6D, ItemType.DYNAMIC_POINT_CLOCK_H, ItemStyle.OUTER_ICON, Param.class, 1);
        register(FaceMagic.E3FCFA6D, ItemType.DYNAMIC_POINT_CLOCK_M, ItemStyle.OUTER_ICON, Param.class, 1);
        register(FaceMagic.E3FCFA6D, ItemType.DYNAMIC_POINT_CLOCK_S, ItemStyle.OUTER_ICON, Param.class, 1);
        // The hand types H, M and S also get FIX_POS_ANALOG_CLOCK_ICON with PointArrayParam at
        // variant 1, beside their OUTER_ICON rows above. DYNAMIC_POINT_CLOCK_HMS and HM have only
        // OUTER_ICON.
        register(FaceMagic.E3FCFA6D, ItemType.DYNAMIC_POINT_CLOCK_H, ItemStyle.FIX_POS_ANALOG_CLOCK_ICON, PointArrayParam.class, 1);
        register(FaceMagic.E3FCFA6D, ItemType.DYNAMIC_POINT_CLOCK_M, ItemStyle.FIX_POS_ANALOG_CLOCK_ICON, PointArrayParam.class, 1);
        register(FaceMagic.E3FCFA6D, ItemType.DYNAMIC_POINT_CLOCK_S, ItemStyle.FIX_POS_ANALOG_CLOCK_ICON, PointArrayParam.class, 1);

        register(FaceMagic.E3FCFA6D, ItemType.DYNAMIC_ICON, ItemStyle.DYNAMIC_FLUSH, IntParam.class, 1);
        register(FaceMagic.E3FCFA6D, ItemType.DYNAMIC_MULTI_BG, ItemStyle.EVENT_DIAL_REFRESH, IntParam.class, 1);

        // From here the hand styles carry variants other than 1: SINGLE_ANALOG_CLOCK_ICON uses 3
        // with PointArrayParam, the packed 16 styles use 4 with PointsParam, and the packed 8
        // styles use 5 with ExtendedPointsParam. For example, find for DYNAMIC_POINT_CLOCK_M with
        // FIX_POS_ANALOG_CLOCK_PACKED_16_ICON returns variant 4 and PointsParam.
        register(FaceMagic.E3FCFA6D, ItemType.DYNAMIC_POINT_CLOCK_H, ItemStyle.SINGLE_ANALOG_CLOCK_ICON, PointArrayParam.class, 3);
        register(FaceMagic.E3FCFA6D, ItemType.DYNAMIC_POINT_CLOCK_M, ItemStyle.SINGLE_ANALOG_CLOCK_ICON, PointArrayParam.class, 3);
        register(FaceMagic.E3FCFA6D, ItemType.DYNAMIC_POINT_CLOCK_S, ItemStyle.SINGLE_ANALOG_CLOCK_ICON, PointArrayParam.class, 3);
        register(FaceMagic.E3FCFA6D, ItemType.DYNAMIC_POINT_CLOCK_H, ItemStyle.FIX_POS_ANALOG_CLOCK_PACKED_16_ICON, PointsParam.class, 4);
        register(FaceMagic.E3FCFA6D, ItemType.DYNAMIC_POINT_CLOCK_M, ItemStyle.FIX_POS_ANALOG_CLOCK_PACKED_16_ICON, PointsParam.class, 4);
        register(FaceMagic.E3FCFA6D, ItemType.DYNAMIC_POINT_CLOCK_S, ItemStyle.FIX_POS_ANALOG_CLOCK_PACKED_16_ICON, PointsParam.class, 4);
        register(FaceMagic.E3FCFA6D, ItemType.DYNAMIC_POINT_CLOCK_H, ItemStyle.FIX_POS_ANALOG_CLOCK_PACKED_8_ICON, ExtendedPointsParam.class, 5);
        register(FaceMagic.E3FCFA6D, ItemType.DYNAMIC_POINT_CLOCK_M, ItemStyle.FIX_POS_ANALOG_CLOCK_PACKED_8_ICON, ExtendedPointsParam.class, 5);
        register(FaceMagic.E3FCFA6D, ItemType.DYNAMIC_POINT_CLOCK_S, ItemStyle.FIX_POS_ANALOG_CLOCK_PACKED_8_ICON, ExtendedPointsParam.class, 5);

        // Rows for E3FCFA6C, every one with variant 0. The same rows also answer lookups for
        // E3FCFA6F through the shared map, so any row added or changed here applies to both keys.
        register(FaceMagic.E3FCFA6C, ItemType.STATIC_PREVIEW, ItemStyle.OUTER_ICON, SizedParam.class, 0);
        register(FaceMagic.E3FCFA6C, ItemType.STATIC_BACKGROUND, ItemStyle.OUTER_ICON, SizedParam.class, 0);
        // STATIC_NUMSTRING is registered only in this table, so a find for it under E3FCFA6D
        // returns null at the item type level.
        register(FaceMagic.E3FCFA6C, ItemType.STATIC_NUMSTRING, ItemStyle.OUTER_NUMSTRING, ExtendedSizeParam.class, 0);
        // The SINGLE_CHAR_SINGLE_STYLE and SINGLE_CHAR_SINGLE_COLOR pair, with ExtraValuesParam
        // and ValuesParam, repeats for many item types below. E3FCFA6D registers neither style.
        register(FaceMagic.E3FCFA6C, ItemType.STATIC_NUMSTRING, ItemStyle.SINGLE_CHAR_SINGLE_STYLE, ExtraValuesParam.class, 0);
        register(FaceMagic.E3FCFA6C, ItemType.STATIC_NUMSTRING, ItemStyle.SINGLE_CHAR_SINGLE_COLOR, ValuesParam.class, 0);
        register(FaceMagic.E3FCFA6C, ItemType.STATIC_ICON, ItemStyle.OUTER_ICON, SizedParam.class, 0);

        // All seven CALLBACK_INPUT styles share LegacyIntParam. E3FCFA6D has no CALLBACK_INPUT
        // group, so find returns null for these styles there.
        register(FaceMagic.E3FCFA6C, ItemType.CALLBACK_INPUT, ItemStyle.INPUT_TP_DOWN, LegacyIntParam.class, 0);
        register(FaceMagic.E3FCFA6C, ItemType.CALLBACK_INPUT, ItemStyle.INPUT_TP_UP, LegacyIntParam.class, 0);
        register(FaceMagic.E3FCFA6C, ItemType.CALLBACK_INPUT, ItemStyle.INPUT_TP_MOVE, LegacyIntParam.class, 0);
        register(FaceMagic.E3FCFA6C, ItemType.CALLBACK_INPUT, ItemStyle.INPUT_TP_LONGPRESS, LegacyIntParam.class, 0);
        register(FaceMagic.E3FCFA6C, ItemType.CALLBACK_INPUT, ItemStyle.INPUT_KEY_DOWN, LegacyIntParam.class, 0);
        register(FaceMagic.E3FCFA6C, ItemType.CALLBACK_INPUT, ItemStyle.INPUT_KEY_UP, LegacyIntParam.class, 0);
        register(FaceMagic.E3FCFA6C, ItemType.CALLBACK_INPUT, ItemStyle.INPUT_KEY_LONGPRESS, LegacyIntParam.class, 0);

        register(FaceMagic.E3FCFA6C, ItemType.DYNAMIC_BATTERY_LEVEL, ItemStyle.OUTER_ICON, SizedParam.class, 0);
        register(FaceMagic.E3FCFA6C, ItemType.DYNAMIC_BLE_CONNECT, ItemStyle.OUTER_ICON, SizedParam.class, 0);
        register(FaceMagic.E3FCFA6C, ItemType.DYNAMIC_WEATHER_ICON, ItemStyle.OUTER_ICON, SizedParam.class, 0);
        register(FaceMagic.E3FCFA6C, ItemType.DYNAMIC_WEATHER_TEMPERATURE, ItemStyle.OUTER_ICON, SizedParam.class, 0);
        register(FaceMagic.E3FCFA6C, ItemType.DYNAMIC_WEATHER_TEMPERATURE, ItemStyle.OUTER_NUMSTRING, SizedParam.class, 0);
        register(FaceMagic.E3FCFA6C, ItemType.DYNAMIC_TEMPERATURE, ItemStyle.OUTER_NUMSTRING, ExtendedSizeParam.class, 0);
        register(FaceMagic.E3FCFA6C, ItemType.DYNAMIC_TEMPERATURE, ItemStyle.TEMPERATURE_WITH_UNIT, SizedParam.class, 0);
        register(FaceMagic.E3FCFA6C, ItemType.DYNAMIC_HEART_RATE, ItemStyle.OUTER_NUMSTRING, ExtendedSizeParam.class, 0);
        register(FaceMagic.E3FCFA6C, ItemType.DYNAMIC_HEART_RATE, ItemStyle.SINGLE_CHAR_SINGLE_STYLE, ExtraValuesParam.class, 0);
        register(FaceMagic.E3FCFA6C, ItemType.DYNAMIC_HEART_RATE, ItemStyle.SINGLE_CHAR_SINGLE_COLOR, ValuesParam.class, 0);
        register(FaceMagic.E3FCFA6C, ItemType.DYNAMIC_STEPS, ItemStyle.OUTER_NUMSTRING, ExtendedSizeParam.class, 0);
        register(FaceMagic.E3FCFA6C, ItemType.DYNAMIC_STEPS, ItemStyle.SINGLE_CHAR_SINGLE_STYLE, ExtraValuesParam.class, 0);
        register(FaceMagic.E3FCFA6C, ItemType.DYNAMIC_STEPS, ItemStyle.SINGLE_CHAR_SINGLE_COLOR, ValuesParam.class, 0);
        // VALUE_WITH_UINT_NUMSTRING is disabled for steps and uses ExtendedSizeParam. The enabled
        // rows with that style for DYNAMIC_CALS and DYNAMIC_DISTANCES below use ComplexParam
        // instead.
        register(FaceMagic.E3FCFA6C, ItemType.DYNAMIC_STEPS, ItemStyle.VALUE_WITH_UINT_NUMSTRING, ExtendedSizeParam.class, 0, false);
        register(FaceMagic.E3FCFA6C, ItemType.DYNAMIC_YYYY_MM_DD, ItemStyle.OUTER_NUMSTRING, ExtendedSizeParam.class, 0);
        register(FaceMagic.E3FCFA6C, ItemType.DYNAMIC_YYYY_MM_DD, ItemStyle.SINGLE_CHAR_SINGLE_STYLE, ExtraValuesParam.class, 0);
        register(FaceMagic.E3FCFA6C, ItemType.DYNAMIC_YYYY_MM_DD, ItemStyle.SINGLE_CHAR_SINGLE_COLOR, ValuesParam.class, 0);
        register(FaceMagic.E3FCFA6C, ItemType.DYNAMIC_YYYY_MM, ItemStyle.OUTER_NUMSTRING, ExtendedSizeParam.class, 0);
        register(FaceMagic.E3FCFA6C, ItemType.DYNAMIC_YYYY_MM, ItemStyle.SINGLE_CHAR_SINGLE_STYLE, ExtraValuesParam.class, 0);
        register(FaceMagic.E3FCFA6C, ItemType.DYNAMIC_YYYY_MM, ItemStyle.SINGLE_CHAR_SINGLE_COLOR, ValuesParam.class, 0);
        register(FaceMagic.E3FCFA6C, ItemType.DYNAMIC_MM_DD, ItemStyle.OUTER_NUMSTRING, ExtendedSizeParam.class, 0);
        register(FaceMagic.E3FCFA6C, ItemType.DYNAMIC_MM_DD, ItemStyle.SINGLE_CHAR_SINGLE_STYLE, ExtraValuesParam.class, 0);
        register(FaceMagic.E3FCFA6C, ItemType.DYNAMIC_MM_DD, ItemStyle.SINGLE_CHAR_SINGLE_COLOR, ValuesParam.class, 0);
        register(FaceMagic.E3FCFA6C, ItemType.DYNAMIC_YEAR, ItemStyle.OUTER_NUMSTRING, ExtendedSizeParam.class, 0);
        register(FaceMagic.E3FCFA6C, ItemType.DYNAMIC_YEAR, ItemStyle.SINGLE_CHAR_SINGLE_STYLE, ExtraValuesParam.class, 0);
        register(FaceMagic.E3FCFA6C, ItemType.DYNAMIC_YEAR, ItemStyle.SINGLE_CHAR_SINGLE_COLOR, ValuesParam.class, 0);
        register(FaceMagic.E3FCFA6C, ItemType.DYNAMIC_MONTH, ItemStyle.OUTER_NUMSTRING, ExtendedSizeParam.class, 0);
        register(FaceMagic.E3FCFA6C, ItemType.DYNAMIC_MONTH, ItemStyle.OUTER_ICON, SizedParam.class, 0);
        register(FaceMagic.E3FCFA6C, ItemType.DYNAMIC_MONTH, ItemStyle.SINGLE_CHAR_SINGLE_STYLE, ExtraValuesParam.class, 0);
        register(FaceMagic.E3FCFA6C, ItemType.DYNAMIC_MONTH, ItemStyle.SINGLE_CHAR_SINGLE_COLOR, ValuesParam.class, 0);
        register(FaceMagic.E3FCFA6C, ItemType.DYNAMIC_DAY, ItemStyle.OUTER_NUMSTRING, ExtendedSizeParam.class, 0);
        register(FaceMagic.E3FCFA6C, ItemType.DYNAMIC_DAY, ItemStyle.SINGLE_CHAR_SINGLE_STYLE, ExtraValuesParam.class, 0);
        register(FaceMagic.E3FCFA6C, ItemType.DYNAMIC_DAY, ItemStyle.SINGLE_CHAR_SINGLE_COLOR, ValuesParam.class, 0);
        register(FaceMagic.E3FCFA6C, ItemType.DYNAMIC_WEEKDAY, ItemStyle.OUTER_NUMSTRING, ExtendedSizeParam.class, 0);
        register(FaceMagic.E3FCFA6C, ItemType.DYNAMIC_WEEKDAY, ItemStyle.SINGLE_CHAR_SINGLE_STYLE, ExtraValuesParam.class, 0);
        register(FaceMagic.E3FCFA6C, ItemType.DYNAMIC_WEEKDAY, ItemStyle.SINGLE_CHAR_SINGLE_COLOR, ValuesParam.class, 0);
        register(FaceMagic.E3FCFA6C, ItemType.DYNAMIC_WEEKDAY, ItemStyle.OUTER_ICON, SizedParam.class, 0);
        register(FaceMagic.E3FCFA6C, ItemType.DYNAMIC_HH_MM_SS, ItemStyle.OUTER_NUMSTRING, ExtendedSizeParam.class, 0);
        register(FaceMagic.E3FCFA6C, ItemType.DYNAMIC_HH_MM_SS, ItemStyle.SINGLE_CHAR_SINGLE_STYLE, ExtraValuesParam.class, 0);
        register(FaceMagic.E3FCFA6C, ItemType.DYNAMIC_HH_MM_SS, ItemStyle.SINGLE_CHAR_SINGLE_COLOR, ValuesParam.class, 0);
        register(FaceMagic.E3FCFA6C, ItemType.DYNAMIC_HH_MM, ItemStyle.OUTER_NUMSTRING, ExtendedSizeParam.class, 0);
        register(FaceMagic.E3FCFA6C, ItemType.DYNAMIC_HH_MM, ItemStyle.SINGLE_CHAR_SINGLE_STYLE, ExtraValuesParam.class, 0);
        register(FaceMagic.E3FCFA6C, ItemType.DYNAMIC_HH_MM, ItemStyle.SINGLE_CHAR_SINGLE_COLOR, ValuesParam.class, 0);
        register(FaceMagic.E3FCFA6C, ItemType.DYNAMIC_HOUR, ItemStyle.OUTER_NUMSTRING, ExtendedSizeParam.class, 0);
        register(FaceMagic.E3FCFA6C, ItemType.DYNAMIC_HOUR, ItemStyle.SINGLE_CHAR_SINGLE_STYLE, ExtraValuesParam.class, 0);
        register(FaceMagic.E3FCFA6C, ItemType.DYNAMIC_HOUR, ItemStyle.SINGLE_CHAR_SINGLE_COLOR, ValuesParam.class, 0);
        register(FaceMagic.E3FCFA6C, ItemType.DYNAMIC_MINUTE, ItemStyle.OUTER_NUMSTRING, ExtendedSizeParam.class, 0);
        register(FaceMagic.E3FCFA6C, ItemType.DYNAMIC_MINUTE, ItemStyle.SINGLE_CHAR_SINGLE_STYLE, ExtraValuesParam.class, 0);
        register(FaceMagic.E3FCFA6C, ItemType.DYNAMIC_MINUTE, ItemStyle.SINGLE_CHAR_SINGLE_COLOR, ValuesParam.class, 0);
        register(FaceMagic.E3FCFA6C, ItemType.DYNAMIC_SECOND, ItemStyle.OUTER_NUMSTRING, ExtendedSizeParam.class, 0);
        register(FaceMagic.E3FCFA6C, ItemType.DYNAMIC_SECOND, ItemStyle.SINGLE_CHAR_SINGLE_STYLE, ExtraValuesParam.class, 0);
        register(FaceMagic.E3FCFA6C, ItemType.DYNAMIC_SECOND, ItemStyle.SINGLE_CHAR_SINGLE_COLOR, ValuesParam.class, 0);
        register(FaceMagic.E3FCFA6C, ItemType.DYNAMIC_AIR_PRESS, ItemStyle.OUTER_NUMSTRING, ExtendedSizeParam.class, 0);
        register(FaceMagic.E3FCFA6C, ItemType.DYNAMIC_AIR_PRESS, ItemStyle.SINGLE_CHAR_SINGLE_STYLE, ExtraValuesParam.class, 0);
        register(FaceMagic.E3FCFA6C, ItemType.DYNAMIC_AIR_PRESS, ItemStyle.SINGLE_CHAR_SINGLE_COLOR, ValuesParam.class, 0);
        // These two rows are the only ones in the table that use ComplexParam.
        register(FaceMagic.E3FCFA6C, ItemType.DYNAMIC_CALS, ItemStyle.VALUE_WITH_UINT_NUMSTRING, ComplexParam.class, 0);
        register(FaceMagic.E3FCFA6C, ItemType.DYNAMIC_CALS, ItemStyle.OUTER_NUMSTRING, ExtendedSizeParam.class, 0);
        register(FaceMagic.E3FCFA6C, ItemType.DYNAMIC_DISTANCES, ItemStyle.VALUE_WITH_UINT_NUMSTRING, ComplexParam.class, 0);
        // For distances in this model only VALUE_WITH_UINT_NUMSTRING is enabled; the float and
        // plain number string rows are kept but flagged false. Under E3FCFA6D, distances with
        // OUTER_NUMSTRING is enabled.
        register(FaceMagic.E3FCFA6C, ItemType.DYNAMIC_DISTANCES, ItemStyle.OUTER_FLOATSTRING, StyleParam.class, 0, false);
        register(FaceMagic.E3FCFA6C, ItemType.DYNAMIC_DISTANCES, ItemStyle.OUTER_NUMSTRING, ExtendedSizeParam.class, 0, false);

        register(FaceMagic.E3FCFA6C, ItemType.DYNAMIC_AM_PM_ICON, ItemStyle.OUTER_ICON, SizedParam.class, 0);
        // This is a second, disabled style for the same item type. The enabled OUTER_ICON row
        // above is untouched, because each style is a separate key.
        register(FaceMagic.E3FCFA6C, ItemType.DYNAMIC_AM_PM_ICON, ItemStyle.OUTER_NUMSTRING, SizedParam.class, 0, false);

        register(FaceMagic.E3FCFA6C, ItemType.DYNAMIC_POINT_CLOCK_HMS, ItemStyle.OUTER_ICON, SizedParam.class, 0);
        register(FaceMagic.E3FCFA6C, ItemType.DYNAMIC_POINT_CLOCK_HM, ItemStyle.OUTER_ICON, SizedParam.class, 0);
        // Hands H, M and S use ANALOG_CLOCK_ICON with plain Param here. E3FCFA6D never registers
        // that style and uses the fixed-position and packed styles instead.
        register(FaceMagic.E3FCFA6C, ItemType.DYNAMIC_POINT_CLOCK_H, ItemStyle.ANALOG_CLOCK_ICON, Param.class, 0);
        register(FaceMagic.E3FCFA6C, ItemType.DYNAMIC_POINT_CLOCK_M, ItemStyle.ANALOG_CLOCK_ICON, Param.class, 0);
        register(FaceMagic.E3FCFA6C, ItemType.DYNAMIC_POINT_CLOCK_S, ItemStyle.ANALOG_CLOCK_ICON, Param.class, 0);

        // DYNAMIC_FLUSH is disabled here, but E3FCFA6D registers it enabled at variant 1. In this
        // table, DYNAMIC_ICON also gets an enabled OUTER_NUMSTRING row that E3FCFA6D lacks.
        register(FaceMagic.E3FCFA6C, ItemType.DYNAMIC_ICON, ItemStyle.DYNAMIC_FLUSH, IntParam.class, 0, false);
        register(FaceMagic.E3FCFA6C, ItemType.DYNAMIC_ICON, ItemStyle.OUTER_NUMSTRING, SizedParam.class, 0);

        // Both unit icons are disabled here and use SizedParam. E3FCFA6D registers the same pair
        // enabled with plain Param.
        register(FaceMagic.E3FCFA6C, ItemType.DYNAMIC_CALS_UNIT, ItemStyle.OUTER_ICON, SizedParam.class, 0, false);
        register(FaceMagic.E3FCFA6C, ItemType.DYNAMIC_DISTANCES_UNIT, ItemStyle.OUTER_ICON, SizedParam.class, 0, false);

        // E3FCFA6F shares the same item table as E3FCFA6C
        registry.put(FaceMagic.E3FCFA6F, registry.get(FaceMagic.E3FCFA6C));
    }

    /**
     * These are the keys the row was stored under, so a caller holding only the ItemConfig can
     * tell where it came from. Rows reached through E3FCFA6F still report E3FCFA6C here, because
     * those instances were built while registering E3FCFA6C.
     */
    public final FaceMagic watchModel;
    public final ItemType category;
    public final ItemStyle position;
    /**
     * The integer passed last to register: 0 for every E3FCFA6C row, and 1, 3, 4 or 5 for E3FCFA6D
     * rows.
     */
    public final int variant;
    /**
     * Only the Class object is stored; nothing in this class creates an instance of it.
     */
    public final Class<? extends Param> paramClass;
    /**
     * This is true unless the six-argument register received false, and find returns the row
     * either way.
     */
    public final boolean enabled;

    /**
     * The parameter order differs from register: here variant comes before paramClass, while both
     * register overloads take paramClass first and variant last.
     */
    private ItemConfig(FaceMagic watchModel, ItemType category, ItemStyle position, int variant, Class<? extends Param> paramClass, boolean enabled) {
        this.watchModel = watchModel;
        this.category = category;
        this.position = position;
        this.variant = variant;
        this.paramClass = paramClass;
        this.enabled = enabled;
    }

    /**
     * Shorthand for an enabled row; most of the table is registered this way.
     */
    private static void register(FaceMagic watchModel, ItemType category, ItemStyle position, Class<? extends Param> paramClass, int variant) {
        register(watchModel, category, position, paramClass, variant, true);
    }
    /**
     * Creates the model map and the item type map the first time each key is seen, then stores the
     * row under its style. A second call with the same three keys overwrites the earlier row
     * without failing, so the later line in the static block wins. For example, registering
     * DYNAMIC_STEPS with OUTER_NUMSTRING twice for one model leaves only the second ItemConfig.
     */
    private static void register(FaceMagic watchModel, ItemType category, ItemStyle position, Class<? extends Param> paramClass, int variant, boolean enabled) {
        registry.computeIfAbsent(watchModel, k -> new HashMap<>()).computeIfAbsent(category, k -> new HashMap<>()).put(
            position, new ItemConfig(watchModel, category, position, variant, paramClass, enabled));
    }

    /**
     * Walks the registry one level at a time and returns null as soon as the model, item type or
     * style has no entry, so callers must handle null for any unregistered combination. For
     * example, find for E3FCFA6F, DYNAMIC_STEPS and OUTER_NUMSTRING goes through the map shared
     * with E3FCFA6C and returns that row with variant 0. find for E3FCFA6D, CALLBACK_INPUT and
     * INPUT_KEY_UP stops at the second level and returns null.
     */
    public static ItemConfig find(FaceMagic watchModel, ItemType category, ItemStyle position) {
        Map<ItemType, Map<ItemStyle, ItemConfig>> all = registry.get(watchModel);
        if (all == null) {
            return null;
        }
        Map<ItemStyle, ItemConfig> group = all.get(category);
        if (group == null) {
            return null;
        }
        // HashMap.get yields null for an absent style, which covers the third null case without an
        // explicit check.
        return group.get(position);
    }

}
