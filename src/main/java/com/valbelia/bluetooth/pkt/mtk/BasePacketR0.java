/*
 * Adds no behaviour to MtkPkt: each of the four protected constructors passes its byte array,
 * string or field array unchanged to the matching MtkPkt constructor.
 */
package com.valbelia.bluetooth.pkt.mtk;

public class BasePacketR0 extends MtkPkt {

    protected BasePacketR0(byte[] bytes) {
        super(bytes);
    }

    protected BasePacketR0(String string) {
        super(string);
    }

    protected BasePacketR0(byte[] bytes, String string) {
        super(bytes, string);
    }

    protected BasePacketR0(byte[] bytes, String string, String[] fs) {
        super(bytes, string, fs);
    }
}
