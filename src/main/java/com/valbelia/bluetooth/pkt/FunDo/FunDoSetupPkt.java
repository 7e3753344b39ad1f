package com.valbelia.bluetooth.pkt.FunDo;

/**
 * Module 0xFD packets: link set-up; the watch's type 1 is answered by the app's type 2.
 */
public class FunDoSetupPkt extends FunDoPkt {
    public static final int COMMAND_CODE = 0xFD;

    public FunDoSetupPkt(byte[] rawBytes) {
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
