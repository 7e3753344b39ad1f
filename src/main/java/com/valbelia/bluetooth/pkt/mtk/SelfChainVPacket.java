/*
 * Its constructors only forward to MtkPkt. Its one override, buildClasses, hands the inherited
 * classes helper a single-entry array naming this same class, SelfChainVPacket.
 */
package com.valbelia.bluetooth.pkt.mtk;

public class SelfChainVPacket extends MtkPkt {

    protected SelfChainVPacket(byte[] bytes) {
        super(bytes);
    }

    protected SelfChainVPacket(String string) {
        super(string);
    }

    protected SelfChainVPacket(byte[] bytes, String string) {
        super(bytes, string);
    }

    protected SelfChainVPacket(byte[] bytes, String string, String[] fs) {
        super(bytes, string, fs);
    }

    @Override
    protected Class<? extends MtkPkt>[] buildClasses() {
        return classes(new Class[]{SelfChainVPacket.class});
    }
}
