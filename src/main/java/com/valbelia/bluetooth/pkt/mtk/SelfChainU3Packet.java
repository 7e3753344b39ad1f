/*
 * Its constructors only forward to MtkPkt. Its one override, buildClasses, hands the inherited
 * classes helper a single-entry array naming this same class, SelfChainU3Packet.
 */
package com.valbelia.bluetooth.pkt.mtk;

public class SelfChainU3Packet extends MtkPkt {

    protected SelfChainU3Packet(byte[] bytes) {
        super(bytes);
    }

    protected SelfChainU3Packet(String string) {
        super(string);
    }

    protected SelfChainU3Packet(byte[] bytes, String string) {
        super(bytes, string);
    }

    protected SelfChainU3Packet(byte[] bytes, String string, String[] fs) {
        super(bytes, string, fs);
    }

    @Override
    protected Class<? extends MtkPkt>[] buildClasses() {
        return classes(new Class[]{SelfChainU3Packet.class});
    }
}
