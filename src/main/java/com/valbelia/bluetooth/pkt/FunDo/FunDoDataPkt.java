package com.valbelia.bluetooth.pkt.FunDo;

/**
 * A packet of recorded data the watch sends in answer to a sync; its header's tag tells the kind
 * of data that follows.
 */
public class FunDoDataPkt extends FunDoPkt {
    public FunDoDataPkt(byte[] rawBytes) {
        super(rawBytes);
    }

    public int getHeader() {
        return getTag();
    }
}
