/*
 * Acknowledgement codes as byte constants; both are below 0x80, so they stay positive as signed
 * Java bytes.
 */
package com.lorvevel.libbase.RaceCommand.constant;

public class RaceAckCodes {
    public static final byte ACK_OK = 0x00;
    public static final byte ACK_PREFIX = 0x10;
}
