package com.valbelia.bluetooth.pkt.FunDo;

/**
 * Module 0xFD packets: link set-up and control commands that need no answer.
 */
public class FunDoControlPkt extends FunDoPkt {
    public static final int COMMAND_CODE = 0xFD;

    public FunDoControlPkt(byte[] rawBytes) {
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
