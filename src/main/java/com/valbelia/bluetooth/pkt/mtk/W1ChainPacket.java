/*
 * Its constructors only forward to MtkPkt. Its one override, buildClasses, hands the inherited
 * classes helper a single-entry array naming BasePacketW1.
 */
package com.valbelia.bluetooth.pkt.mtk;

public class W1ChainPacket extends MtkPkt {

    protected W1ChainPacket(byte[] bytes) {
        super(bytes);
    }

    protected W1ChainPacket(String string) {
        super(string);
    }

    protected W1ChainPacket(byte[] bytes, String string) {
        super(bytes, string);
    }

    protected W1ChainPacket(byte[] bytes, String string, String[] fs) {
        super(bytes, string, fs);
    }

    @Override
    protected Class<? extends MtkPkt>[] buildClasses() {
        return classes(new Class[]{BasePacketW1.class});
    }
}
