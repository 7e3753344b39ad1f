package com.valbelia.bluetooth.pkt.FunDo;

/**
 * Module 0x16 packets: custom clock dials (types 1 to 9).
 */
public class CustomClockDialPkt extends FunDoPkt {
    public static final int COMMAND_CODE = 0x16;

    public CustomClockDialPkt(byte[] rawBytes) {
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
     * The types of the exchange this packet starts: the request and its answers.
     */
    @Override
    protected int[] getSubTypes() {
        switch (getType()) {
            case 1: return new int[]{1, 2, 7};
            case 3: return new int[]{3, 4};
            case 8: return new int[]{8, 9};
            default: return null;
        }
    }
}
