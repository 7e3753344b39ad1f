package com.valbelia.bluetooth.pkt.FunDo;

/**
 * Module 0x05 packets of finding the watch (type 0x50); the module's bond check is BindPkt.
 */
public class FindDevicePkt extends FunDoPkt {
    public static final int COMMAND_CODE = 0x05;

    public FindDevicePkt(byte[] rawBytes) {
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
