/*
 * Adds no behaviour to MtkPkt: each of the four protected constructors passes its byte array,
 * string or field array unchanged to the matching MtkPkt constructor.
 */
package com.valbelia.bluetooth.pkt.mtk;

public class BasePacketU1 extends MtkPkt {

    protected BasePacketU1(byte[] bytes) {
        super(bytes);
    }

    protected BasePacketU1(String string) {
        super(string);
    }

    protected BasePacketU1(byte[] bytes, String string) {
        super(bytes, string);
    }

    protected BasePacketU1(byte[] bytes, String string, String[] fs) {
        super(bytes, string, fs);
    }
}
