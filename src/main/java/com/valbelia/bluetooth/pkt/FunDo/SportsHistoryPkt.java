package com.valbelia.bluetooth.pkt.FunDo;

/**
 * Module 0x07 packets: workout records (types 0x70 and 0x71).
 */
public class SportsHistoryPkt extends FunDoDataPkt {
    public static final int COMMAND_CODE = 0x07;

    public SportsHistoryPkt(byte[] rawBytes) {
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
     * The types of the exchange this packet starts: a workout sync (0x70) is answered by the
     * workouts (0x71).
     */
    @Override
    protected int[] getSubTypes() {
        return getType() == 0x70 ? new int[]{0x70, 0x71} : null;
    }
}
