package com.valbelia.bluetooth.pkt.FunDo;

/**
 * Module 0xFE packets: the system flash; erase (type 0xF1) is answered by type 0xF2.
 */
public class SystemFlashPkt extends FunDoPkt {
    public static final int COMMAND_CODE = 0xFE;

    public SystemFlashPkt(byte[] rawBytes) {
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
     * The types of the exchange this packet starts: the request and its answer.
     */
    @Override
    protected int[] getSubTypes() {
        int type = getType();
        return type == 0xF1 ? new int[]{0xF1, 0xF2} : null;
    }
}
