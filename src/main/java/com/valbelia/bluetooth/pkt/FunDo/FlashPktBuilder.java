package com.valbelia.bluetooth.pkt.FunDo;

/**
 * Module 0x14 packets: data pushed into the watch's flash; a require-write (type 5) is answered
 * by type 6.
 */
public class FlashPktBuilder extends FunDoPkt {
    public static final int COMMAND_CODE = 0x14;

    public FlashPktBuilder(byte[] rawBytes) {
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
            case 5: return new int[]{5, 6};
            default: return null;
        }
    }
}
