/*
 * Adds no behaviour to MtkPkt: each of the four protected constructors passes its byte array,
 * string or field array unchanged to the matching MtkPkt constructor.
 */
package com.valbelia.bluetooth.pkt.mtk;

public class BasePacketX0 extends MtkPkt {

    protected BasePacketX0(byte[] bytes) {
        super(bytes);
    }

    protected BasePacketX0(String string) {
        super(string);
    }

    protected BasePacketX0(byte[] bytes, String string) {
        super(bytes, string);
    }

    protected BasePacketX0(byte[] bytes, String string, String[] fs) {
        super(bytes, string, fs);
    }
}
