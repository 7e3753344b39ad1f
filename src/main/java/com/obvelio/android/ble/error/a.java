package com.obvelio.android.ble.error;

/**
 * Names of GATT statuses and of the reasons a link ended.
 */
public class a {
    /** GATT status. */
    public static String b(int status) {
        switch (status) {
            case 0: return "GATT_SUCCESS";
            case 5: return "GATT_INSUFFICIENT_AUTHENTICATION";
            case 8: return "GATT_CONN_TIMEOUT";
            case 19: return "GATT_CONN_TERMINATE_PEER_USER";
            case 22: return "GATT_CONN_TERMINATE_LOCAL_HOST";
            case 133: return "GATT_ERROR";
            case 257: return "GATT_FAILURE";
            default: return "UNKNOWN (" + status + ")";
        }
    }

    /** Why the link ended (the manager's reason codes). */
    public static String c(int reason) {
        switch (reason) {
            case -1: return "REASON_UNKNOWN";
            case 0: return "REASON_SUCCESS";
            case 1: return "REASON_TERMINATE_LOCAL_HOST";
            case 2: return "REASON_TERMINATE_PEER_USER";
            case 3: return "REASON_LINK_LOSS";
            case 4: return "REASON_NOT_SUPPORTED";
            case 5: return "REASON_CANCELLED";
            case 10: return "REASON_TIMEOUT";
            default: return "UNKNOWN (" + reason + ")";
        }
    }

    /** A request's status: a GATT status, or the manager's own negative codes. */
    public static String d(int status) {
        switch (status) {
            case -1: return "DEVICE_DISCONNECTED";
            case -2: return "REQUEST_NOT_SUPPORTED";
            case -3: return "NULL_ATTRIBUTE";
            case -4: return "INVALID_REQUEST";
            case -5: return "TIMEOUT";
            case -7: return "BLUETOOTH_DISABLED";
            default: return b(status);
        }
    }
}
