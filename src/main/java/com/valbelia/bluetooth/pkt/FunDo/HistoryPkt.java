package com.valbelia.bluetooth.pkt.FunDo;

/**
 * Module 0x0A packets: history sync (types 0xA0 to 0xB6).
 */
public class HistoryPkt extends FunDoDataPkt {
    public static final int COMMAND_CODE = 0x0A;

    public HistoryPkt(byte[] rawBytes) {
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
