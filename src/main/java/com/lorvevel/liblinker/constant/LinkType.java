/*
 * The physical link kinds a host can use; UNKNOWN is reported when no host exists.
 */
package com.lorvevel.liblinker.constant;

public enum LinkType {
    SPP,
    GATT,
    UNKNOWN
}
