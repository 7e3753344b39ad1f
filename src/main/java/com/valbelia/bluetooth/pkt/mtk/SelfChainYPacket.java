/*
 * Its constructors only forward to MtkPkt. Its one override, buildClasses, hands the inherited
 * classes helper a single-entry array naming this same class, SelfChainYPacket.
 */
package com.valbelia.bluetooth.pkt.mtk;

public class SelfChainYPacket extends MtkPkt {

    protected SelfChainYPacket(byte[] bytes) {
        super(bytes);
    }

    protected SelfChainYPacket(String string) {
        super(string);
    }

    protected SelfChainYPacket(byte[] bytes, String string) {
        super(bytes, string);
    }

    protected SelfChainYPacket(byte[] bytes, String string, String[] fs) {
        super(bytes, string, fs);
    }

    @Override
    protected Class<? extends MtkPkt>[] buildClasses() {
        return classes(new Class[]{SelfChainYPacket.class});
    }
}
