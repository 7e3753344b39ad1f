/*
 * Its constructors only forward to MtkPkt. Its one override, buildClasses, hands the inherited
 * classes helper a single-entry array naming BasePacketS2.
 */
package com.valbelia.bluetooth.pkt.mtk;

public class S2ChainPacket extends MtkPkt {

    protected S2ChainPacket(byte[] bytes) {
        super(bytes);
    }

    protected S2ChainPacket(String string) {
        super(string);
    }

    protected S2ChainPacket(byte[] bytes, String string) {
        super(bytes, string);
    }

    protected S2ChainPacket(byte[] bytes, String string, String[] fs) {
        super(bytes, string, fs);
    }

    @Override
    protected Class<? extends MtkPkt>[] buildClasses() {
        return classes(new Class[]{BasePacketS2.class});
    }
}
