package com.valbelia.bluetooth.pkt.FunDo;

/**
 * Module 0x05 packets of the bond check: the app's bond request (type 0x55, its payload 1 once
 * the link is set up) is answered by type 0x56, whose first payload byte is 1 when the watch
 * accepts the bond.
 */
public class BindPkt extends FunDoPkt {
    public static final int COMMAND_CODE = 0x05;

    public BindPkt(byte[] rawBytes) {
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
        return type == 0x55 ? new int[]{0x55, 0x56} : null;
    }
}
