/*
 * Its constructors only forward to MtkPkt. Its one override, buildClasses, hands the inherited
 * classes helper a single-entry array naming BasePacketU2.
 */
package com.valbelia.bluetooth.pkt.mtk;

public class U2ChainPacket extends MtkPkt {
    protected U2ChainPacket(byte[] bytes) {
        super(bytes);
    }

    protected U2ChainPacket(String string) {
        super(string);
    }

    protected U2ChainPacket(byte[] bytes, String string) {
        super(bytes, string);
    }

    protected U2ChainPacket(byte[] bytes, String string, String[] fs) {
        super(bytes, string, fs);
    }


    @Override
    protected Class<? extends MtkPkt>[] buildClasses() {
        return classes(new Class[]{BasePacketU2.class});
    }
}
