/*
 * A pair of byte flags, 0x01 and 0x00; any other byte matches neither constant.
 */
package com.lorvevel.libbase.RaceCommand.constant;

public class RaceStateFlags {
    public static final byte STATE_ON = 0x01;
    public static final byte STATE_OFF = 0x00;
}
