/*
 * It carries the key GET,4 on its g0 annotation, and its constructors only forward to MtkPkt. Its
 * buildClasses override names this same class as its single entry.
 */
package com.valbelia.bluetooth.pkt.mtk;

@g0(key = "GET,4")
public class SelfChainTPacket extends MtkPkt {

    protected SelfChainTPacket(byte[] bytes) {
        super(bytes);
    }

    protected SelfChainTPacket(String string) {
        super(string);
    }

    protected SelfChainTPacket(byte[] bytes, String string) {
        super(bytes, string);
    }

    protected SelfChainTPacket(byte[] bytes, String string, String[] fs) {
        super(bytes, string, fs);
    }

    @Override
    protected Class<? extends MtkPkt>[] buildClasses() {
        return classes(new Class[]{SelfChainTPacket.class});
    }
}
