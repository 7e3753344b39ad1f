/*
 * Stand-in for the Ralmetro fast DFU library's profile (the library can't be had). The service is
 * the one the app's own code looks for (Uuids.TELINK_NOTIFY); the characteristics follow it in the
 * same base.
 */
package com.ralmetro.ble.gr.toolbox.app.libfastdfu.task;

import java.util.UUID;

public class FastDfuProfile {
    public static final UUID FAST_DFU_SERVICE_UUID = UUID.fromString("a6ed0701-d344-460a-8075-b9e8ec90d71b");
    public static final UUID FAST_DFU_CMD_CHARAC_UUID = UUID.fromString("a6ed0702-d344-460a-8075-b9e8ec90d71b");
    public static final UUID FAST_DFU_DAT_CHARAC_UUID = UUID.fromString("a6ed0703-d344-460a-8075-b9e8ec90d71b");
}
