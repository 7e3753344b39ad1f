package com.valbelia.bluetooth.pkt.FunDo;

/**
 * Module 0x01 packets: firmware information, compatibility and DFU mode (types 0x10 to 0x1E).
 * Requests 0x10, 0x12 and 0x14 are answered by the type after them.
 */
public class DfuPkt extends FunDoPkt {
    public static final int COMMAND_CODE = 0x01;

    public DfuPkt(byte[] rawBytes) {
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
        return type == 0x10 || type == 0x12 || type == 0x14 ? new int[]{type, type + 1} : null;
    }
}
