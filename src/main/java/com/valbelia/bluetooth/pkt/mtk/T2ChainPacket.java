/*
 * Its constructors only forward to MtkPkt. Its one override, buildClasses, hands the inherited
 * classes helper a single-entry array naming BasePacketT2.
 */
package com.valbelia.bluetooth.pkt.mtk;

public class T2ChainPacket extends MtkPkt {

    protected T2ChainPacket(byte[] bytes) {
        super(bytes);
    }

    protected T2ChainPacket(String string) {
        super(string);
    }

    protected T2ChainPacket(byte[] bytes, String string) {
        super(bytes, string);
    }

    protected T2ChainPacket(byte[] bytes, String string, String[] fs) {
        super(bytes, string, fs);
    }

    @Override
    protected Class<? extends MtkPkt>[] buildClasses() {
        return classes(new Class[]{BasePacketT2.class});
    }
}
