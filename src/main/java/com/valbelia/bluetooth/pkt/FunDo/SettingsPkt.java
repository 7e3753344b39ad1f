package com.valbelia.bluetooth.pkt.FunDo;

/**
 * Module 0x02 packets: the watch's settings (types 0x01 to 0x4C).
 */
public class SettingsPkt extends FunDoPkt {
    public static final int COMMAND_CODE = 0x02;

    public SettingsPkt(byte[] rawBytes) {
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
            case 0x27: return new int[]{0x27, 0x25};
            case 0x2E: return new int[]{0x2E, 0x2F};
            case 0x37: return new int[]{0x37, 0x38};
            case 0x39: return new int[]{0x39, 0x3A};
            case 0x3B: return new int[]{0x3B, 0x3C};
            case 0x42: return new int[]{0x42, 0x43};
            case 0x44: return new int[]{0x44, 0x45};
            case 0x46: return new int[]{0x46, 0x47};
            case 0x48: return new int[]{0x48, 0x49};
            case 0x4B: return new int[]{0x4B, 0x4C};
            default: return null;
        }
    }
}
