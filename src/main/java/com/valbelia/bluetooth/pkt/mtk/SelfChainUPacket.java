/*
 * Its constructors only forward to MtkPkt. Its one override, buildClasses, hands the inherited
 * classes helper a single-entry array naming this same class, SelfChainUPacket.
 */
package com.valbelia.bluetooth.pkt.mtk;

public class SelfChainUPacket extends MtkPkt {

    protected SelfChainUPacket(byte[] bytes) {
        super(bytes);
    }

    protected SelfChainUPacket(String string) {
        super(string);
    }

    protected SelfChainUPacket(byte[] bytes, String string) {
        super(bytes, string);
    }

    protected SelfChainUPacket(byte[] bytes, String string, String[] fs) {
        super(bytes, string, fs);
    }

    @Override
    protected Class<? extends MtkPkt>[] buildClasses() {
        return classes(new Class[]{SelfChainUPacket.class});
    }
}
