package com.valbelia.bluetooth.pkt.FunDo;

/**
 * Module 0x0E packets: QR codes and meteorological data (types 0xE0 and 0xE1).
 */
public class QrCodePkt extends FunDoPkt {
    public static final int COMMAND_CODE = 0x0E;

    public QrCodePkt(byte[] rawBytes) {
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
