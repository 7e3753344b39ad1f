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

    /**
     * The types of the exchange this packet starts: a sync (0xA0) is answered by the history of
     * each kind, the current steps (0xA6) by their records.
     */
    @Override
    protected int[] getSubTypes() {
        switch (getType()) {
            case 0xA0: return new int[]{0xA0, 0xA2, 0xA3, 0xA4, 0xA5, 0xB6, 0xB7, 0xBA};
            case 0xA6: return new int[]{0xA6, 0xAA, 0xAC};
            default: return null;
        }
    }
}
