package com.obvelio.watchFace.item;

import com.obvelio.watchFace.NullChecks;

/**
 * Codes fall into three groups: 0–4 static, 0x401 input, and 0x801–0x826 dynamic. Any code outside
 * these groups, such as 5 or 0x400, makes fromObject throw.
 */
public enum ItemType {

    NONE("NONE", 0),

    /**
     * Panel Preview
     */
    STATIC_PREVIEW("STATIC_PREVIEW", 1),

    /**
     * Panel background
     */
    STATIC_BACKGROUND("STATIC_BACKGROUND", 2),

    /**
     * Panel number string
     */
    STATIC_NUMSTRING("STATIC_NUMSTRING", 3),

    /**
     * Panel icon
     */
    STATIC_ICON("STATIC_ICON", 4),

    /**
     * Jumps to 0x401 (1025), so no constant uses the values 5 through 0x400.
     */
    CALLBACK_INPUT("CALLBACK_INPUT", 0x401),

    /**
     * Dynamic Icon
     */
    DYNAMIC_ICON("DYNAMIC_ICON", 0x801),

    /**
     * Dynamic battery Level
     */
    DYNAMIC_BATTERY_LEVEL("DYNAMIC_BATTERY_LEVEL", 0x802),

    /**
     * Dynamic ble isConnected
     */
    DYNAMIC_BLE_CONNECT("DYNAMIC_BLE_CONNECT", 0x803),

    /**
     * Dynamic weather icon
     */
    DYNAMIC_WEATHER_ICON("DYNAMIC_WEATHER_ICON", 0x804),

    /**
     * Dynamic weather temp
     */
    DYNAMIC_WEATHER_TEMPERATURE("DYNAMIC_WEATHER_TEMPERATURE", 0x805),

    /**
     * Dynamic temp
     */
    DYNAMIC_TEMPERATURE("DYNAMIC_TEMPERATURE", 0x806),

    /**
     * Dynamic heart rate
     */
    DYNAMIC_HEART_RATE("DYNAMIC_HEART_RATE", 0x807),

    /**
     * Dynamic steps
     */
    DYNAMIC_STEPS("DYNAMIC_STEPS", 0x808),

    /**
     * Dynamic cals
     */
    DYNAMIC_CALS("DYNAMIC_CALS", 0x809),

    /**
     * Dynamic distances
     */
    DYNAMIC_DISTANCES("DYNAMIC_DISTANCES", 0x80A),

    /**
     * Dynamic YYYYxMMxDD
     */
    DYNAMIC_YYYY_MM_DD("DYNAMIC_YYYY_MM_DD", 0x80B),

    /**
     * Dynamic YYYYxMM
     */
    DYNAMIC_YYYY_MM("DYNAMIC_YYYY_MM", 0x80C),

    /**
     * Dynamic MM.DD
     */
    DYNAMIC_MM_DD("DYNAMIC_MM_DD", 0x80D),

    /**
     * Dynamic YYYY
     */
    DYNAMIC_YEAR("DYNAMIC_YEAR", 0x80E),

    /**
     * Dynamic MM
     */
    DYNAMIC_MONTH("DYNAMIC_MONTH", 0x80F),

    /**
     * Dynamic DD
     */
    DYNAMIC_DAY("DYNAMIC_DAY", 0x810),

    /**
     * Dynamic week
     */
    DYNAMIC_WEEKDAY("DYNAMIC_WEEKDAY", 0x811),

    /**
     * Dynamic hh:mm:ss
     */
    DYNAMIC_HH_MM_SS("DYNAMIC_HH_MM_SS", 0x812),

    /**
     * Dynamic hh:mm
     */
    DYNAMIC_HH_MM("DYNAMIC_HH_MM", 0x813),

    /**
     * Dynamic hh
     */
    DYNAMIC_HOUR("DYNAMIC_HOUR", 0x814),

    /**
     * Dynamic AM/PM
     */
    DYNAMIC_AM_PM_ICON("DYNAMIC_AM_PM_ICON", 0x815),

    /**
     * Dynamic mm
     */
    DYNAMIC_MINUTE("DYNAMIC_MINUTE", 0x816),

    /**
     * Dynamic ss
     */
    DYNAMIC_SECOND("DYNAMIC_SECOND", 0x817),

    /**
     * Dynamic point clock hour+minute+second
     */
    DYNAMIC_POINT_CLOCK_HMS("DYNAMIC_POINT_CLOCK_HMS", 0x818),

    /**
     * Dynamic point clock hour+minute
     */
    DYNAMIC_POINT_CLOCK_HM("DYNAMIC_POINT_CLOCK_HM", 0x819),

    /**
     * Dynamic point clock hour
     */
    DYNAMIC_POINT_CLOCK_H("DYNAMIC_POINT_CLOCK_H", 0x81A),

    /**
     * Dynamic point clock minute
     */
    DYNAMIC_POINT_CLOCK_M("DYNAMIC_POINT_CLOCK_M", 0x81B),

    /**
     * Dynamic point clock second
     */
    DYNAMIC_POINT_CLOCK_S("DYNAMIC_POINT_CLOCK_S", 0x81C),

    /**
     * Dynamic Air Press Value
     */
    DYNAMIC_AIR_PRESS("DYNAMIC_AIR_PRESS", 0x81D),

    /**
     * Dynamic Altitude Value
     */
    DYNAMIC_ALTITUDE("DYNAMIC_ALTITUDE", 0x81E),

    /**
     * Dynamic Progress Bar Value
     */
    DYNAMIC_PROGRESS_BAR("DYNAMIC_PROGRESS_BAR", 0x81F),

    /**
     * Dynamic UV Value
     */
    DYNAMIC_UV_VALUE("DYNAMIC_UV_VALUE", 0x820),

    /**
     * Dynamic UV Level
     */
    DYNAMIC_UV_LEVEL("DYNAMIC_UV_LEVEL", 0x821),

    /**
     * Dynamic Time Zone
     */
    DYNAMIC_TIME_ZONE("DYNAMIC_TIME_ZONE", 0x822),

    /**
     * Dynamic Cals with unit
     */
    DYNAMIC_CALS_UNIT("DYNAMIC_CALS_UNIT", 0x823),

    /**
     * Dynamic distances with unit
     */
    DYNAMIC_DISTANCES_UNIT("DYNAMIC_DISTANCES_UNIT", 0x824),

    /**
     * Dynamic multiple backgrounds
     */
    DYNAMIC_MULTI_BG("DYNAMIC_MULTI_BG", 0x825),

    /**
     * Dynamic Temperature Range
     */
    DYNAMIC_TEMPERATURE_RANGE("DYNAMIC_TEMPERATURE_RANGE", 0x826);


    /**
     * Numeric code returned by getValue and matched by fromObject(Integer). The first match wins,
     * so each code must be unique.
     */
    private final int value;
    private final String name;

    /**
     * The name comes first and the value second, matching every constant above.
     */
    ItemType(String name, int value) {
        this.value = value;
        this.name = name;
    }


    /**
     * @param obj Int/Str
     * @return ItemType
     */
    public static ItemType fromObject(Object obj) {
        // The input is upper-cased before the comparison, so "dynamic_steps" resolves to
        // DYNAMIC_STEPS.
        if(obj instanceof String) {
            ItemType[] values = NullChecks.requireNonNull((ItemType[])ItemType.class.getEnumConstants());
            int size = values.length;
            for (int i = 0; i < size; i++) {
                ItemType ele = values[i];
                if(ele.name.equals(obj.toString().toUpperCase())) {
                    return ele;
                }
            }
            throw new IllegalArgumentException("Unknown Item Type name: " + obj);
        } else if (obj instanceof Integer) {
            ItemType[] values = NullChecks.requireNonNull((ItemType[])ItemType.class.getEnumConstants());
            int size = values.length;
            for (int i = 0; i < size; i++) {
                ItemType ele = values[i];
                // Unboxes the input and compares numerically, so 0x808 and 2056 resolve to the
                // same constant.
                if(ele.value == (Integer)obj) {
                    return ele;
                }
            }
            throw new IllegalArgumentException("Unknown Item Type value: " + obj);
        } else {
            // A null argument lands here, since null is not an instance of either accepted type.
            throw new IllegalArgumentException("Unknown Item Type object: " + obj);
        }
    }

    public int getValue() {
        return value;
    }

    public String getName() {
        return name;
    }
}
