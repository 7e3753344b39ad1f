/*
 * Adds no behaviour to MtkPkt: each of the four protected constructors passes its byte array,
 * string or field array unchanged to the matching MtkPkt constructor.
 */
package com.valbelia.bluetooth.pkt.mtk;

public class BasePacketR1 extends MtkPkt {

    protected BasePacketR1(byte[] bytes) {
        super(bytes);
    }

    protected BasePacketR1(String string) {
        super(string);
    }

    protected BasePacketR1(byte[] bytes, String string) {
        super(bytes, string);
    }

    protected BasePacketR1(byte[] bytes, String string, String[] fs) {
        super(bytes, string, fs);
    }
}
