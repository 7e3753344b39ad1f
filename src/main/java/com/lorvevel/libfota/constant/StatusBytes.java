package com.lorvevel.libfota.constant;

/**
 * State Bytes
 */
public class StatusBytes {

    /**
     * State: Turn on
     */
    public static final byte ON = 0x01;

    /**
     * State: Turn off
     */
    public static final byte OFF = 0x00;

    /**
     * State: Invalid
     */
    public static final byte INVALID = (byte) 0xFF;
}
