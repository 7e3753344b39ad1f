/*
 * Its constructors only forward to MtkPkt. Its one override, buildClasses, hands the inherited
 * classes helper a single-entry array naming this same class, SelfChainXPacket.
 */
package com.valbelia.bluetooth.pkt.mtk;

public class SelfChainXPacket extends MtkPkt {

    protected SelfChainXPacket(byte[] bytes) {
        super(bytes);
    }

    protected SelfChainXPacket(String string) {
        super(string);
    }

    protected SelfChainXPacket(byte[] bytes, String string) {
        super(bytes, string);
    }

    protected SelfChainXPacket(byte[] bytes, String string, String[] fs) {
        super(bytes, string, fs);
    }

    @Override
    protected Class<? extends MtkPkt>[] buildClasses() {
        return classes(new Class[]{SelfChainXPacket.class});
    }
}
