/*
 * Adds no behaviour to MtkPkt: each of the four protected constructors passes its byte array,
 * string or field array unchanged to the matching MtkPkt constructor.
 */
package com.valbelia.bluetooth.pkt.mtk;

public class BasePacketX1 extends MtkPkt {

    protected BasePacketX1(byte[] bytes) {
        super(bytes);
    }

    protected BasePacketX1(String string) {
        super(string);
    }

    protected BasePacketX1(byte[] bytes, String string) {
        super(bytes, string);
    }

    protected BasePacketX1(byte[] bytes, String string, String[] fs) {
        super(bytes, string, fs);
    }
}
