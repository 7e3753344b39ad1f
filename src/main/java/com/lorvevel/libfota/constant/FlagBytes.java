package com.lorvevel.libfota.constant;

/**
 * State Bytes: Flag
 */
public class FlagBytes {
    /**
     * Flag: Turn on
     */
    public static final byte ON = 0x01;
    /**
     * Flag: Turn off
     */
    public static final byte OFF = 0x00;
}
