/*
 * Its constructors only forward to MtkPkt. Its one override, buildClasses, hands the inherited
 * classes helper a single-entry array naming PairingPkt.
 */
package com.valbelia.bluetooth.pkt.mtk;

public class Q2ChainPacket extends MtkPkt {

    protected Q2ChainPacket(byte[] bytes) {
        super(bytes);
    }

    protected Q2ChainPacket(String string) {
        super(string);
    }

    protected Q2ChainPacket(byte[] bytes, String string) {
        super(bytes, string);
    }

    protected Q2ChainPacket(byte[] bytes, String string, String[] fs) {
        super(bytes, string, fs);
    }

    @Override
    protected Class<? extends MtkPkt>[] buildClasses() {
        return classes(new Class[]{PairingPkt.class});
    }
}
