/*
 * Its constructors only forward to MtkPkt. Its one override, buildClasses, hands the inherited
 * classes helper a single-entry array naming this same class, SelfChainWPacket.
 */
package com.valbelia.bluetooth.pkt.mtk;

public class SelfChainWPacket extends MtkPkt {

    protected SelfChainWPacket(byte[] bytes) {
        super(bytes);
    }

    protected SelfChainWPacket(String string) {
        super(string);
    }

    protected SelfChainWPacket(byte[] bytes, String string) {
        super(bytes, string);
    }

    protected SelfChainWPacket(byte[] bytes, String string, String[] fs) {
        super(bytes, string, fs);
    }

    @Override
    protected Class<? extends MtkPkt>[] buildClasses() {
        return classes(new Class[]{SelfChainWPacket.class});
    }
}
