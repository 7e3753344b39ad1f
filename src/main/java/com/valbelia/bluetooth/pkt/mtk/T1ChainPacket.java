/*
 * Its constructors only forward to MtkPkt. Its one override, buildClasses, hands the inherited
 * classes helper a single-entry array naming BasePacketT1.
 */
package com.valbelia.bluetooth.pkt.mtk;

public class T1ChainPacket extends MtkPkt {

    protected T1ChainPacket(byte[] bytes) {
        super(bytes);
    }

    protected T1ChainPacket(String string) {
        super(string);
    }

    protected T1ChainPacket(byte[] bytes, String string) {
        super(bytes, string);
    }

    protected T1ChainPacket(byte[] bytes, String string, String[] fs) {
        super(bytes, string, fs);
    }

    @Override
    protected Class<? extends MtkPkt>[] buildClasses() {
        return classes(new Class[]{BasePacketT1.class});
    }
}
