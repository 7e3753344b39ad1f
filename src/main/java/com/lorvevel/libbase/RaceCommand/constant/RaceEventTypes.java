/*
 * Byte constants written as char literals whose code points run from 0x5A to 0x5D, matching each
 * name's suffix.
 */
package com.lorvevel.libbase.RaceCommand.constant;

public class RaceEventTypes {
    public static final byte RACE_TYPE_5A = 'Z';
    public static final byte RACE_TYPE_5B = '[';
    public static final byte RACE_TYPE_5C = '\\';
    public static final byte RACE_TYPE_5D = ']';
}
