/*
 * Pairs each display style with a fixed integer code and a string name, and turns either form back
 * into a constant. fromObject scans the constants one by one: a String is upper-cased and compared
 * with the names, an Integer is compared with the codes. Anything unmatched, or of another type,
 * raises IllegalArgumentException. Codes run from 0 to 31, but 25 has no constant.
 */
package com.obvelio.watchFace.item;

import com.obvelio.watchFace.NullChecks;

/**
 * 显示属性
 */
public enum ItemStyle {

    NONE("NONE", 0),

    /**
     * 字库样式
     */
    INNER_FONT("INNER_FONT", 1),

    /**
     * 数字串样式(外置)
     */
    OUTER_NUMSTRING("OUTER_NUMSTRING", 2),

    /**
     * 图标样式
     */
    INNER_ICON("INNER_ICON", 3),

    /**
     * 外置图标
     */
    OUTER_ICON("OUTER_ICON", 4),

    SINGLE_CHAR_SINGLE_STYLE("SINGLE_CHAR_SINGLE_STYLE", 5),

    SINGLE_CHAR_SINGLE_COLOR("SINGLE_CHAR_SINGLE_COLOR", 6),

    DYNAMIC_FLUSH("DYNAMIC_FLUSH", 7),

    TEMPERATURE("TEMPERATURE", 8),

    PROGRESS_BAR("PROGRESS_BAR", 9),

    INPUT_TP_DOWN("INPUT_TP_DOWN", 10),

    INPUT_TP_UP("INPUT_TP_UP", 11),

    INPUT_TP_MOVE("INPUT_TP_MOVE", 12),

    INPUT_TP_LONGPRESS("INPUT_TP_LONGPRESS", 13),

    INPUT_KEY_DOWN("INPUT_KEY_DOWN", 14),

    INPUT_KEY_UP("INPUT_KEY_UP", 15),

    INPUT_KEY_LONGPRESS("INPUT_KEY_LONGPRESS", 16),

    VALUE_WITH_UINT_NUMSTRING("VALUE_WITH_UINT_NUMSTRING", 17),

    FLOAT_WITH_UINT_NUMSTRING("FLOAT_WITH_UINT_NUMSTRING", 18),

    /**
     * 模拟时钟
     */
    ANALOG_CLOCK_ICON("ANALOG_CLOCK_ICON", 19),

    TIME_ZONE("TIME_ZONE", 20),

    /**
     * 外置字体
     */
    OUTER_FLOATSTRING("OUTER_FLOATSTRING", 21),

    EVENT_DIAL_REFRESH("EVENT_DIAL_REFRESH", 22),

    /**
     * 单指针进度条
     */
    SIMPLE_PROGRESS("SIMPLE_PROGRESS", 23),

    /**
     * 数字串
     */
    FIX_POS_NUMSTRING("FIX_POS_NUMSTRING", 24),

    /**
     * 温度带单位
     */
    TEMPERATURE_WITH_UNIT("TEMPERATURE_WITH_UNIT", 26),

    /**
     * 固定位置-数字字符串-带单位
     */
    FIX_POS_NUMSTRING_WITH_UNIT("FIX_POS_NUMSTRING_WITH_UNIT", 27),

    /**
     * 固定位置的模拟时钟
     */
    FIX_POS_ANALOG_CLOCK_ICON("FIX_POS_ANALOG_CLOCK_ICON", 28),

    /**
     * 单个模拟时钟
     */
    SINGLE_ANALOG_CLOCK_ICON("SINGLE_ANALOG_CLOCK_ICON", 29),
    /**
     * 固定模拟时间,16张紧密连接图
     */
    FIX_POS_ANALOG_CLOCK_PACKED_16_ICON("FIX_POS_ANALOG_CLOCK_PACKED_16_ICON", 30),
    /**
     * 固定模拟时间,8张紧密图
     */
    FIX_POS_ANALOG_CLOCK_PACKED_8_ICON("FIX_POS_ANALOG_CLOCK_PACKED_8_ICON", 31);


    /**
     * Code read by getValue and by fromObject's Integer branch; it is not ordinal():
     * TEMPERATURE_WITH_UNIT has ordinal 25 but value 26.
     */
    private final int value;
    /**
     * Text matched by fromObject's String branch; each constant passes its own identifier, so this
     * equals name().
     */
    private final String name;

    ItemStyle(String name, int value) {
        this.value = value;
        this.name = name;
    }


    /**
     * @param obj Int/Str 格式数字 或者名称
     * @return ItemStyle
     */
    public static ItemStyle fromObject(Object obj) {
        if(obj instanceof String) {
            // getEnumConstants yields the constants in declaration order, so the loop checks lower
            // ordinals first.
            ItemStyle[] values = NullChecks.requireNonNull((ItemStyle[])ItemStyle.class.getEnumConstants());
            int size = values.length;
            for (int i = 0; i < size; i++) {
                ItemStyle ele = values[i];
                // The input is upper-cased before an exact compare, so "none" finds NONE; a
                // numeric string such as "5" matches no name and throws below.
                if(ele.name.equals(obj.toString().toUpperCase())) {
                    return ele;
                }
            }
            throw new IllegalArgumentException("Unknown Item Style name: " + obj);
        } else if (obj instanceof Integer) {
            ItemStyle[] values = NullChecks.requireNonNull((ItemStyle[])ItemStyle.class.getEnumConstants());
            int size = values.length;
            for (int i = 0; i < size; i++) {
                ItemStyle ele = values[i];
                // The Integer is unboxed and compared by value: 19 returns ANALOG_CLOCK_ICON,
                // while 25 matches nothing and throws.
                if(ele.value == (Integer)obj) {
                    return ele;
                }
            }
            throw new IllegalArgumentException("Unknown Item Style value: " + obj);
        } else {
            // null, Long, Short and other types fail both instanceof checks and end here.
            throw new IllegalArgumentException("Unknown Item Style object: " + obj);
        }
    }

    public int getValue() {
        return value;
    }

    public String getName() {
        return name;
    }
}
