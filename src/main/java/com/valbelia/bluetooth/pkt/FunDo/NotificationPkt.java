package com.valbelia.bluetooth.pkt.FunDo;

/**
 * Module 0x06 packets: notifications, do-not-disturb and alert mode (types 0x60 to 0x67).
 */
public class NotificationPkt extends FunDoPkt {
    public static final int COMMAND_CODE = 0x06;

    public NotificationPkt(byte[] rawBytes) {
        super(rawBytes);
    }

    /**
     * Returns a builder with only the module byte preset to COMMAND_CODE.
     */
    public static FunDoPkt.Builder newBuilder() {
        return FunDoPkt.newBuilder()
                .setModule(COMMAND_CODE);
    }
}
