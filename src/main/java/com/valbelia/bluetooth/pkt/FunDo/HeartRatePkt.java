package com.valbelia.bluetooth.pkt.FunDo;

/**
 * Module 0x09 packets: heart rate settings (type 0x92).
 */
public class HeartRatePkt extends FunDoPkt {
    public static final int COMMAND_CODE = 0x09;

    public HeartRatePkt(byte[] rawBytes) {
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
