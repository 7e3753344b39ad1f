package com.lorvevel.libfota.constant;

/**
 * Toggle Bytes
 */
public class ToggleBytes {
    /**
     * Toggle: Turn on
     */
    public static final byte ON = 0x01;
    /**
     * Toggle: Turn off
     */
    public static final byte OFF = 0x00;
}
