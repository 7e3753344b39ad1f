/*
 * Adds no behaviour to MtkPkt: each of the four protected constructors passes its byte array,
 * string or field array unchanged to the matching MtkPkt constructor.
 */
package com.valbelia.bluetooth.pkt.mtk;

public class BasePacketS2 extends MtkPkt {

    protected BasePacketS2(byte[] bytes) {
        super(bytes);
    }

    protected BasePacketS2(String string) {
        super(string);
    }

    protected BasePacketS2(byte[] bytes, String string) {
        super(bytes, string);
    }

    protected BasePacketS2(byte[] bytes, String string, String[] fs) {
        super(bytes, string, fs);
    }
}
