/*
 * Adds no behaviour to MtkPkt: each of the four protected constructors passes its byte array,
 * string or field array unchanged to the matching MtkPkt constructor.
 */
package com.valbelia.bluetooth.pkt.mtk;

public class BasePacketW4 extends MtkPkt {
    protected BasePacketW4(byte[] bytes) {
        super(bytes);
    }

    protected BasePacketW4(String string) {
        super(string);
    }

    protected BasePacketW4(byte[] bytes, String string) {
        super(bytes, string);
    }

    protected BasePacketW4(byte[] bytes, String string, String[] fs) {
        super(bytes, string, fs);
    }
}
