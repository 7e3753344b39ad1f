package com.valbelia.bluetooth.pkt.FunDo;

/**
 * Module 0xFF packets: the FF00 key exchange; the app's factor and challenge (type 0) are answered by type 1.
 */
public class FunDoHandshakePkt extends FunDoPkt {
    public static final int COMMAND_CODE = 0xFF;

    public FunDoHandshakePkt(byte[] rawBytes) {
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
        return type == 0 ? new int[]{0, 1} : null;
    }
}
