/*
 * It carries the key SETNEW,11 on its g0 annotation. In buildClasses, it hands the inherited
 * classes helper a single-entry array naming ReturnSetnewPacket, whose own key is RET,SETNEW,11.
 */
package com.valbelia.bluetooth.pkt.mtk;

@g0(key = "SETNEW,11")
public class SetnewV2ChainPacket extends MtkPkt {

    protected SetnewV2ChainPacket(byte[] bytes) {
        super(bytes);
    }

    protected SetnewV2ChainPacket(String string) {
        super(string);
    }

    protected SetnewV2ChainPacket(byte[] bytes, String string) {
        super(bytes, string);
    }

    protected SetnewV2ChainPacket(byte[] bytes, String string, String[] fs) {
        super(bytes, string, fs);
    }

    @Override
    protected Class<? extends MtkPkt>[] buildClasses() {
        return classes(new Class[]{ReturnSetnewPacket.class});
    }
}
