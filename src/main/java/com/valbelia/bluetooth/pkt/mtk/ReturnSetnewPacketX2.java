/*
 * Adds no behaviour to MtkPkt beyond the key RET,SETNEW,1 on its g0 annotation; all four
 * constructors forward their arguments unchanged to MtkPkt.
 */
package com.valbelia.bluetooth.pkt.mtk;

@g0(key = "RET,SETNEW,1")
public class ReturnSetnewPacketX2 extends MtkPkt {

    protected ReturnSetnewPacketX2(byte[] bytes) {
        super(bytes);
    }

    protected ReturnSetnewPacketX2(String string) {
        super(string);
    }

    protected ReturnSetnewPacketX2(byte[] bytes, String string) {
        super(bytes, string);
    }

    protected ReturnSetnewPacketX2(byte[] bytes, String string, String[] fs) {
        super(bytes, string, fs);
    }
}
