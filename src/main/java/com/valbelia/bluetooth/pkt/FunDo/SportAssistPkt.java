package com.valbelia.bluetooth.pkt.FunDo;

/**
 * Module 0x19 packets: the phone's GPS assisting a workout (types 1 to 6).
 */
public class SportAssistPkt extends FunDoPkt {
    public static final int COMMAND_CODE = 0x19;

    public SportAssistPkt(byte[] rawBytes) {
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
