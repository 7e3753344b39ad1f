/*
 * Integer results from GattController: zero for success, and errors at a private base of 3000 plus
 * an offset, so ERROR_NOT_CONNECTED is 3002. onRequestError may carry these or raw GATT statuses.
 */
package com.lorvevel.liblinker.physical.gatt;

public class GattStatusCodes {
    public static final int STATUS_OK = 0;
    private static final int STATUS_BASE_CODE  = 3000;
    public static final int ERROR_INVALID_PARAM = STATUS_BASE_CODE + 1;
    public static final int ERROR_NOT_CONNECTED = STATUS_BASE_CODE + 2;
    public static final int ERROR_ALREADY_CONNECTED = STATUS_BASE_CODE + 3;
    public static final int ERROR_CHARACTERISTIC_NOT_FOUND = STATUS_BASE_CODE + 10;
    public static final int ERROR_DISCOVERY_FAILED = STATUS_BASE_CODE + 11;
    public static final int ERROR_UNKNOWN = STATUS_BASE_CODE + 20;
}
