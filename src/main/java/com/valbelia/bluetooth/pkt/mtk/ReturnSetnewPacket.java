/*
 * Adds no behaviour to MtkPkt beyond the key RET,SETNEW,11 on its g0 annotation; all four
 * constructors forward their arguments unchanged to MtkPkt.
 */
package com.valbelia.bluetooth.pkt.mtk;

@g0(key = "RET,SETNEW,11")
public class ReturnSetnewPacket extends MtkPkt {

    protected ReturnSetnewPacket(byte[] bytes) {
        super(bytes);
    }

    protected ReturnSetnewPacket(String string) {
        super(string);
    }

    protected ReturnSetnewPacket(byte[] bytes, String string) {
        super(bytes, string);
    }

    protected ReturnSetnewPacket(byte[] bytes, String string, String[] fs) {
        super(bytes, string, fs);
    }
}
