/*
 * Its constructors only forward to MtkPkt. Its one override, buildClasses, hands the inherited
 * classes helper a single-entry array naming MtkSimplePkt.
 */
package com.valbelia.bluetooth.pkt.mtk;

public class Y1ChainPacket extends MtkPkt {

    protected Y1ChainPacket(byte[] bytes) {
        super(bytes);
    }

    protected Y1ChainPacket(String string) {
        super(string);
    }

    protected Y1ChainPacket(byte[] bytes, String string) {
        super(bytes, string);
    }

    protected Y1ChainPacket(byte[] bytes, String string, String[] fs) {
        super(bytes, string, fs);
    }

    @Override
    protected Class<? extends MtkPkt>[] buildClasses() {
        return classes(new Class[]{MtkSimplePkt.class});
    }
}
