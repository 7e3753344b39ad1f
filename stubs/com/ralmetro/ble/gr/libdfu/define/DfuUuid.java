/*
 * Stand-in for the Ralmetro DFU library's UUID table (the library can't be had). The service and
 * control characteristic are the ones the app's own code looks for (Uuids.TELINK_WRITE and
 * a6ed0404); the other two follow them in the same base.
 */
package com.ralmetro.ble.gr.libdfu.define;

import java.util.UUID;

public class DfuUuid {
    public static final UUID DFU_SERVICE_UUID = UUID.fromString("a6ed0401-d344-460a-8075-b9e8ec90d71b");
    public static final UUID DFU_WRITE_CHARACTERISTIC_UUID = UUID.fromString("a6ed0402-d344-460a-8075-b9e8ec90d71b");
    public static final UUID DFU_RECEIVE_CHARACTERISTIC_UUID = UUID.fromString("a6ed0403-d344-460a-8075-b9e8ec90d71b");
    public static final UUID DFU_CONTROL_CHARACTERISTIC_UUID = UUID.fromString("a6ed0404-d344-460a-8075-b9e8ec90d71b");
}
