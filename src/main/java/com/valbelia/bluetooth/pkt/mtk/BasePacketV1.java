/*
 * Adds no behaviour to MtkPkt: each of the four protected constructors passes its byte array,
 * string or field array unchanged to the matching MtkPkt constructor.
 */
package com.valbelia.bluetooth.pkt.mtk;

public class BasePacketV1 extends MtkPkt {

    protected BasePacketV1(byte[] bytes) {
        super(bytes);
    }

    protected BasePacketV1(String string) {
        super(string);
    }

    protected BasePacketV1(byte[] bytes, String string) {
        super(bytes, string);
    }

    protected BasePacketV1(byte[] bytes, String string, String[] fs) {
        super(bytes, string, fs);
    }
}
