/*
 * Its constructors only forward to MtkPkt. Its one override, buildClasses, hands the inherited
 * classes helper a single-entry array naming BasePacketX1.
 */
package com.valbelia.bluetooth.pkt.mtk;

public class X1ChainPacket extends MtkPkt {
    protected X1ChainPacket(byte[] bytes) {
        super(bytes);
    }

    protected X1ChainPacket(String string) {
        super(string);
    }

    protected X1ChainPacket(byte[] bytes, String string) {
        super(bytes, string);
    }

    protected X1ChainPacket(byte[] bytes, String string, String[] fs) {
        super(bytes, string, fs);
    }

    @Override
    protected Class<? extends MtkPkt>[] buildClasses() {
        return classes(new Class[]{BasePacketX1.class});
    }
}
