/*
 * Its constructors only forward to MtkPkt. Its one override, buildClasses, hands the inherited
 * classes helper a single-entry array naming BasePacketU1.
 */
package com.valbelia.bluetooth.pkt.mtk;

public class U1ChainPacket extends MtkPkt {
    protected U1ChainPacket(byte[] bytes) {
        super(bytes);
    }

    protected U1ChainPacket(String string) {
        super(string);
    }

    protected U1ChainPacket(byte[] bytes, String string) {
        super(bytes, string);
    }

    protected U1ChainPacket(byte[] bytes, String string, String[] fs) {
        super(bytes, string, fs);
    }

    @Override
    protected Class<? extends MtkPkt>[] buildClasses() {
        return classes(new Class[]{BasePacketU1.class});
    }
}
