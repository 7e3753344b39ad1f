/*
 * It carries the key GET,3 on its g0 annotation, and its constructors only forward to MtkPkt. Its
 * buildClasses override names this same class as its single entry.
 */
package com.valbelia.bluetooth.pkt.mtk;

@g0(key = "GET,3")
public class SelfChainSPacket extends MtkPkt {

    protected SelfChainSPacket(byte[] bytes) {
        super(bytes);
    }

    protected SelfChainSPacket(String string) {
        super(string);
    }

    protected SelfChainSPacket(byte[] bytes, String string) {
        super(bytes, string);
    }

    protected SelfChainSPacket(byte[] bytes, String string, String[] fs) {
        super(bytes, string, fs);
    }

    @Override
    protected Class<? extends MtkPkt>[] buildClasses() {
        return classes(new Class[]{SelfChainSPacket.class});
    }
}
