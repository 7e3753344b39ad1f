/*
 * Maps each FotaResult to a fixed English message for logs or display. describe keeps no state and
 * reads only its argument. Each listed constant has its own text, and every other value falls to a
 * generic default.
 */
package com.lorvevel.libfota.constant;

/**
 * Fota Result Messages
 */
public class FotaResultMessages {

    /**
     * Returns a readable message for the given result.
     *
     * @param reason the result
     * @return the message
     */
    public static String describe(FotaResult reason) {
        // A null reason makes this enum switch throw NullPointerException instead of reaching
        // default.
        switch (reason) {
            case SUCCESS:
                return "Success";
            case EXCEPTION:
                return "Exception";
            case INTERRUPTED:
                // INTERRUPTED is reported as a stop because no partition differs, not as a generic
                // interruption.
                return "All partitions are the same, interrupt FOTA";
            case ERROR_STATUS:
                return "Status of response is error";
            case RESPONSE_TIMEOUT:
                return "Response timeout";
            case BATTERY_LOW:
                return "Battery is Low";
            case WRONG_PARTITION_ADDR:
                return "Wrong Partition Address";
            case FOTA_BIN_FILE_NOT_FOUND:
                return "FOTA bin file not found";
            case USER_CANCELLED:
                return "User cancel FOTA";
            case DEVICE_CANCELLED:
                return "Device cancel FOTA";
            case ABNORMALLY_DISCONNECTED:
                return "Abnormally disconnected";
            // The DEVICE_CANCELLED_* cases from here on each name a specific cause, while plain
            // DEVICE_CANCELLED gives none.
            case DEVICE_CANCELLED_PARTNER_LOSS:
                return "Device cancel FOTA because partner loss";
            case DEVICE_CANCELLED_FOTA_FAIL:
                return "Device cancel FOTA because FOTA is fail";
            case DEVICE_CANCELLED_FOTA_TIMEOUT:
                return "Device cancel FOTA because FOTA is timeout";
            case DEVICE_CANCELLED_FOTA_NOT_ALLOWED:
                // This one message covers two causes, not allowed and idle timeout, so the text
                // alone cannot tell them apart.
                return "Device cancel FOTA because FOTA is not allowed or idle timeout.";
            case DEVICE_CANCELLED_FOTA_SP_LOST:
                return "Device cancel FOTA because smart phone loss";
            case DEVICE_CANCELLED_FOTA_AGENT_LOST:
                return "Device cancel FOTA because agent loss";
            case DEVICE_CANCELLED_FOTA_BT_OFF:
                return "Device cancel FOTA because BT is OFF";
            case DEVICE_CANCELLED_FOTA_UNEXPECTED_RHO_ONGOING:
                return "Device cancel FOTA because unexpected RHO ongoing";
            case DEVICE_CANCELLED_FOTA_UNEXPECTED_RHO_DONE:
                return "Device cancel FOTA because unexpected RHO done";
            case DEVICE_CANCELLED_FOTA_UNKNOWN_REASON:
                return "Device cancel FOTA because unknown reason";
            case CONNECTION_ERROR:
                return "Connection error";
            case FOTA_BIN_FILE_SIZE_TOO_LARGE:
                return "FOTA bin file size is larger than partition size";
            // Any FotaResult without a case above, including constants added to the enum later,
            // returns this text instead of failing.
            default:
                return "Unknown Error";
        }
    }
}
