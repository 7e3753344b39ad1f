/*
 * Its constructors only forward to MtkPkt. Its one override, buildClasses, hands the inherited
 * classes helper a single-entry array naming this same class, SelfChainRPacket.
 */
package com.valbelia.bluetooth.pkt.mtk;

public class SelfChainRPacket extends MtkPkt {

    protected SelfChainRPacket(byte[] bytes) {
        super(bytes);
    }

    protected SelfChainRPacket(String string) {
        super(string);
    }

    protected SelfChainRPacket(byte[] bytes, String string) {
        super(bytes, string);
    }

    protected SelfChainRPacket(byte[] bytes, String string, String[] fs) {
        super(bytes, string, fs);
    }

    @Override
    protected Class<? extends MtkPkt>[] buildClasses() {
        return classes(new Class[]{SelfChainRPacket.class});
    }
}
