/*
 * Its constructors only forward to MtkPkt. Its one override, buildClasses, hands the inherited
 * classes helper a single-entry array naming BasePacketR2.
 */
package com.valbelia.bluetooth.pkt.mtk;

public class R2ChainPacket extends MtkPkt {

    protected R2ChainPacket(byte[] bytes) {
        super(bytes);
    }

    protected R2ChainPacket(String string) {
        super(string);
    }

    protected R2ChainPacket(byte[] bytes, String string) {
        super(bytes, string);
    }

    protected R2ChainPacket(byte[] bytes, String string, String[] fs) {
        super(bytes, string, fs);
    }

    @Override
    protected Class<? extends MtkPkt>[] buildClasses() {
        return classes(new Class[]{BasePacketR2.class});
    }
}
