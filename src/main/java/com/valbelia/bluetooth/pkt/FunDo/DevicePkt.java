package com.valbelia.bluetooth.pkt.FunDo;

/**
 * Module 0x0C packets: the watch itself, its name, reset and status (types 0xC2 to 0xD6).
 */
public class DevicePkt extends FunDoPkt {
    public static final int COMMAND_CODE = 0x0C;

    public DevicePkt(byte[] rawBytes) {
        super(rawBytes);
    }

    /**
     * Returns a builder with only the module byte preset to COMMAND_CODE.
     */
    public static FunDoPkt.Builder newBuilder() {
        return FunDoPkt.newBuilder()
                .setModule(COMMAND_CODE);
    }
}
