/*
 * Its constructors only forward to MtkPkt. Its one override, buildClasses, hands the inherited
 * classes helper a single-entry array naming BasePacketS1.
 */
package com.valbelia.bluetooth.pkt.mtk;

public class S1ChainPacket extends MtkPkt {

    protected S1ChainPacket(byte[] bytes) {
        super(bytes);
    }

    protected S1ChainPacket(String string) {
        super(string);
    }

    protected S1ChainPacket(byte[] bytes, String string) {
        super(bytes, string);
    }

    protected S1ChainPacket(byte[] bytes, String string, String[] fs) {
        super(bytes, string, fs);
    }

    @Override
    protected Class<? extends MtkPkt>[] buildClasses() {
        return classes(new Class[]{BasePacketS1.class});
    }
}
