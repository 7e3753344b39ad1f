/*
 * Adds no behaviour to MtkPkt beyond the key RET,SETNEW,15 on its g0 annotation; all four
 * constructors forward their arguments unchanged to MtkPkt.
 */
package com.valbelia.bluetooth.pkt.mtk;

@g0(key = "RET,SETNEW,15")
public class ReturnSetnewPacketW2 extends MtkPkt {

    protected ReturnSetnewPacketW2(byte[] bytes) {
        super(bytes);
    }

    protected ReturnSetnewPacketW2(String string) {
        super(string);
    }

    protected ReturnSetnewPacketW2(byte[] bytes, String string) {
        super(bytes, string);
    }

    protected ReturnSetnewPacketW2(byte[] bytes, String string, String[] fs) {
        super(bytes, string, fs);
    }
}
