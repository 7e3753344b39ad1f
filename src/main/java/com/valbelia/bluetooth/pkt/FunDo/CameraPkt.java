package com.valbelia.bluetooth.pkt.FunDo;

/**
 * Module 0x04 packets: the watch's device functions, its camera remote among them (types 0x44 to
 * 0x4A).
 */
public class CameraPkt extends FunDoPkt {
    public static final int COMMAND_CODE = 0x04;

    public CameraPkt(byte[] rawBytes) {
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
            case 0x44: return new int[]{0x44, 0x45};
            default: return null;
        }
    }
}
