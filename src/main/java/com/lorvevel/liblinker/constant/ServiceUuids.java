/*
 * Holds GATT UUIDs: the standard client configuration descriptor, a test UUID, and two custom
 * services, each with a TX and an RX characteristic UUID.
 */
package com.lorvevel.liblinker.constant;

import java.util.UUID;

public class ServiceUuids {
    /**
     * The Bluetooth-assigned 0x2902 descriptor; writing it turns notifications or indications on
     * or off for a characteristic.
     */
    public static final UUID CLIENT_CONFIG_DESCRIPTOR = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    public static final UUID TEST_UUID = UUID.fromString("00000000-0000-0000-0099-aabbccddeeff");
    public static final UUID MAIN_SERVICE_UUID = UUID.fromString("5052494D-2DAB-0341-6972-6F6861424C45");
    public static final UUID CHAR_TX_UUID = UUID.fromString("43484152-2DAB-3241-6972-6F6861424C45");
    public static final UUID CHAR_RX_UUID = UUID.fromString("43484152-2DAB-3141-6972-6F6861424C45");
    public static final UUID ISSC_SERVICE_UUID = UUID.fromString("49535343-fe7d-4ae5-8fa9-9fafd205e455");
    public static final UUID ISSC_TX_UUID = UUID.fromString("49535343-8841-43f4-a8d4-ecbe34729bb3");
    public static final UUID ISSC_RX_UUID = UUID.fromString("49535343-1e4d-4bd9-ba61-23c647249616");

}
