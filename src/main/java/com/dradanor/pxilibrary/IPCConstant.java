/*
 * Collects the opcodes exchanged with the device, the what codes and texts used in UI messages,
 * and the names of configuration keys. Alongside these sit mutable static fields that carry OTA
 * state between BleStateHandler's callbacks and the work it posts to its background thread. The
 * state fields are plain statics shared by every instance in the process. Nothing here resets them
 * between updates, so values from one run remain until some caller changes them.
 */
package com.dradanor.pxilibrary;

import android.os.Build;

public class IPCConstant {
    //OTA Flash ID
    public static final byte OTA_MAIN_FW = 0;
    public static final byte OTA_HELPER_FW = 1;

    public static final byte  OTA_UPDATE_DONE = 2;
    public static final byte RET_FW_CHECKSUM_ERROR  = -1;
    public static final byte OTA_FW_OUT_OF_BOUNDS = 2;
    public static final byte  OTA_PROCESS_ILLEGAL = 3;
    //OTA Flow
    public static final int    MAX_MORE_DATA_PACKET   = 4;

    //OTA 2.0
    public static final byte CMD_FW_GET_MTU_SIZE		= 0x24;		// Get MTU size
    public static final byte CMD_FW_FAST_WRITE_SET		= 0x20;		// FW Fast Write SET
    /**
     * CREATE, WRITE and UPGRADE also arrive as the first byte of device notifications.
     * BleStateHandler turns them into notify_obj_create, notify_prn together with crc, and
     * notify_upgrade.
     */
    public static final byte CMD_FW_CREATE        = 0x25;
    public static final byte CMD_FW_WRITE         = 0x17;
    public static final byte CMD_FW_UPGRADE       = 0x18;


    //OTA I/F
    public static final byte CMD_FW_INIT			= 0x10;		// Init OTA
    public static final byte CMD_FW_INIT_NEW			= 0x27;		// Init OTA New
    public static final byte CMD_FW_SET_ADDRESS		= 0x11;		// Set fw address information
    public static final byte CMD_FW_ERASE			= 0x16;		// Erase bank
    public static final byte CMD_FW_SECTOR_ERASE = 0x19;  //內部快閃記憶體清除

    public static final byte CMD_FW_GET_INFO			= 0x23;		// Get FW information
    public static final byte CMD_FW_CONN_PARAM_SET	= 0x21;		// Set connParm
    public static final byte CMD_FW_MCU_RESET			= 0x22;		// MCU RESET
    public static final byte CMD_FW_OTA_RETRANSMIT = 0x28;
    public static final byte CMD_FW_OTA_DISCONNECT = 0x29;

    /**
     * Message.what codes for the UI handler. BleStateHandler sends 0, 1, 3, 4 and 5 as literals,
     * so renumbering here must be mirrored there.
     */
    public static final int UI_CMD_UPDATE_OTA_STEP       = 0;
    public static final int UI_CMD_UPDATE_ERROR_MSG      = 1;
    public static final int UI_CMD_SCAN_BTN_CHECK        = 2;
    public static final int UI_CMD_SCAN_BTN_UNCHECK      = 3;
    public static final int UI_CMD_UPDATE_TIMER_COUNTE   = 4;
    public static final int UI_CMD_RECONNECT             = 5;
    public static final int UI_CMD_DEVICE_BEING_CLICKED  = 6;
    public static final int UI_CMD_DEVICE_CLICK_RESPONSED = 7;
    public static final int UI_CMD_UPDATE_OTA_PROGRESS   = 8;

    /**
     * These texts are not final, so callers can replace them. FIND_SERVICE appends the device's
     * SDK level, captured when the class loads.
     */
    public static String UI_BLE_STATUS_TEXT_DISCOVER             = "Android BLE OTA Discovering...";
    public static String UI_BLE_STATUS_TEXT_CONNECTED            = "Android BLE OTA Connected";
    public static String UI_BLE_STATUS_TEXT_DISCONNECTED         = "Android BLE OTA Disconnected";
    public static String UI_BLE_STATUS_TEXT_FIND_SERVICE         = "Find Characteristics API " + Build.VERSION.SDK_INT;
    public static String UI_BLE_STATUS_TEXT_OTA_INIT             = "PXI BLE OTA Init";
    public static String UI_BLE_STATUS_TEXT_OTA_SECTOR_ERASE     = "PXI BLE OTA Sector Erase";
    public static String UI_BLE_STATUS_TEXT_OTA_FLASH_ERASE      = "PXI BLE OTA Flash Erase";
    public static String UI_BLE_STATUS_TEXT_OTA_SET_FLASH_ADDR   = "PXI BLE OTA Set FW info";
    public static String UI_BLE_STATUS_TEXT_OTA_CONNECION_UPDATE = "PXI Connecion Update ";
    public static String UI_BLE_STATUS_TEXT_OTA_CREATE           = "PXI BLE OTA Create";
    public static String UI_BLE_STATUS_TEXT_OTA_GET_MTU          = "PXI BLE OTA Get MTU";

    public static String PXI_OTA_FAILURE_TEXT_OTA_INIT             = "PXI OTA Init Fail ";
    public static String PXI_OTA_FAILURE_TEXT_OTA_INIT_NEW         = "PXI OTA Init New Fail ";
    public static String PXI_OTA_FAILURE_TEXT_OTA_CONNECION_UPDATE = "PXI OTA Connecion Update Fail ";
    public static String PXI_OTA_FAILURE_TEXT_OTA_FLASH_ERASE      = "PXI OTA Flash Erase Fail ";
    public static String PXI_OTA_FAILURE_TEXT_OTA_SET_FW_INFO      = "PXI OTA Set Fw Info Fail ";
    public static String PXI_OTA_FAILURE_TEXT_OTA_FW_UPGRADE       = "PXI OTA Set Fw Upgrade Fail ";
    public static String PXI_OTA_FAILURE_TEXT_OTA_FW_WRITE         = "PXI OTA Fw Write Fail ";
    public static String PXI_OTA_FAILURE_TEXT_OTA_GET_MTU          = "PXI OTA Fw Get MTU Fail ";
    public static final String PXI_OTA_FAILURE_TEXT_WRITE_ERROR    = "PXI OTA Write Fail ";

    /**
     * spec_check_result starts equal to this value, so the new flow runs in onMtuChanged unless
     * something changes the result first.
     */
    public static final byte OTA_SPEC_CHECK_OK                     = 0x01;

    public static final byte OTA_CODE_JUMP                         = 0X01;
    public static final byte OTA_EXTERNAL_RESOURCE                 = 0X02;
    public static final byte OTA_RECONNECT                         = 0X04;
    public static final byte OTA_FW_IMG_VERSION_ERROR              = 0X05;

    /**
     * Each key's value is its own name.
     */
    public static String PXI_OTA_SERVICE_UUID                     = "PXI_OTA_SERVICE_UUID" ;
    public static String PXI_OTA_CHARACTERISTIC_UUID              = "PXI_OTA_CHARACTERISTIC_UUID" ;
    public static String PXI_OTA_PAYLOAD_SIZE                     = "PXI_OTA_PAYLOAD_SIZE";
    public static String PXI_OTA_WRITE_DELAY                      = "PXI_OTA_WRITE_DELAY";
    public static String PXI_OTA_TARGET                           = "PXI_OTA_TARGET";
    public static String PXI_OTA_DEVICE_NAME                      = "PXI_OTA_DEVICE_NAME";
    public static String PXI_OTA_IS_ENABLE_FITLER                 = "PXI_OTA_IS_ENABLE_FITLER";
    public static String PXI_OTA_IS_ENABLE_VERSION_CHECK          = "PXI_OTA_IS_ENABLE_VERSION_CHECK";
    public static String PXI_BLE_CONFIG                           = "PXI_BLE_CONFIG";
    public static String PXI_OTA_WRITE_CHECK_DELAY                = "PXI_OTA_WRITE_CHECK_DELAY";

    //OTA New Flow
    public static boolean OTA_New_Flow = false;

    public static byte _ota_process  = 0;
    public static short  mtu_size   = 0;
    public static final int   MAX_TRANS_COUNT         = 18;//Write
    /**
     * Unlike MAX_TRANS_COUNT, this limit is package-private and mutable.
     */
    static int   MAX_TRANS_COUNT2        = 20;


    /**
     * Standard Client Characteristic Configuration descriptor UUID, the one written to turn
     * notifications on; Util.getUUID("2902") builds the same string.
     */
    public static final String CLIENT_CHARACTERISTIC_CONFIGURATION = "00002902-0000-1000-8000-00805f9b34fb";

    public static int max_object_size          = 0;
    public static short offset 				= 0;
    /**
     * Assembled from bytes 1 and 2 of a CMD_FW_WRITE notification, low byte first.
     */
    public static short  crc 				= 0;
    public static short  crc_current		= 0;
    public static short  crc_last_object 	= 0;
    public static short  _prn_threshold 	= 0;
    public static byte   spec_check_result	= 1;
    /**
     * These three are set true in onCharacteristicChanged when the matching notification arrives;
     * that class never clears them.
     */
    public static boolean notify_obj_create = false;
    public static boolean notify_prn = false;
    public static boolean notify_upgrade = false;
    /**
     * Set on every disconnect and cleared on every MTU change.
     */
    public static boolean ota_retransmit = false;
    /**
     * Set by onDescriptorWrite regardless of the write status.
     */
    public static boolean descriptor_write_done = false;
    /**
     * Holds the device address recorded when a disconnect happens while reconnect is true.
     */
    public static String address ="";
    /**
     * When true, a disconnect leaves the gatt open and sends UI_CMD_RECONNECT, and the posted OTA
     * work stops after the version check.
     */
    public static boolean reconnect = false;
    /**
     * Set when task2 succeeds; on disconnect it chooses a click-responded message over an error
     * line.
     */
    public static boolean isSuccess = false;
}
