/*
 * Packet type whose only override, buildClasses, returns the single class AudioPkt through
 * classes. Its four constructors pass their arguments unchanged to MtkPkt.
 */
package com.valbelia.bluetooth.pkt.mtk;

public class ChainToAudioPkt extends MtkPkt {

    @Override
    protected Class<? extends MtkPkt>[] buildClasses() {
        return classes(AudioPkt.class);
    }

    protected ChainToAudioPkt(byte[] bytes) {
        super(bytes);
    }

    protected ChainToAudioPkt(String msg) {
        super(msg);
    }

    protected ChainToAudioPkt(byte[] original, String msg) {
        super(original, msg);
    }

    protected ChainToAudioPkt(byte[] original, String msg, String[] strings) {
        super(original, msg, strings);
    }
}
