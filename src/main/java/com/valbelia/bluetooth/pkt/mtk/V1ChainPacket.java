/*
 * Its constructors only forward to MtkPkt. Its one override, buildClasses, hands the inherited
 * classes helper a single-entry array naming BasePacketV1.
 */
package com.valbelia.bluetooth.pkt.mtk;

public class V1ChainPacket extends MtkPkt {
    protected V1ChainPacket(byte[] bytes) {
        super(bytes);
    }

    protected V1ChainPacket(String string) {
        super(string);
    }

    protected V1ChainPacket(byte[] bytes, String string) {
        super(bytes, string);
    }

    protected V1ChainPacket(byte[] bytes, String string, String[] fs) {
        super(bytes, string, fs);
    }

    @Override
    protected Class<? extends MtkPkt>[] buildClasses() {
        return classes(new Class[]{BasePacketV1.class});
    }
}
