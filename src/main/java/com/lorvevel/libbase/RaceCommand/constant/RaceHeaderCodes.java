/*
 * Two int header codes; 0xF233 exceeds 0x7FFF, so it turns negative if cast to short.
 */
package com.lorvevel.libbase.RaceCommand.constant;

public class RaceHeaderCodes {
    public static final int HEADER_START = 0x3A00;
    public static final int HEADER_END = 0xF233;
}
