/*
 * A packet type whose buildClasses hands classes() the BasicPktOscar class rather than its own;
 * otherwise the four constructors forward their arguments unchanged to MtkPkt.
 */
package com.valbelia.bluetooth.pkt.mtk;

public class RelayPktOscar extends MtkPkt {

    @Override
    protected Class<? extends MtkPkt>[] buildClasses() {
        return classes(BasicPktOscar.class);
    }

    protected RelayPktOscar(byte[] data) {
        super(data);
    }

    protected RelayPktOscar(String payload) {
        super(payload);
    }

    protected RelayPktOscar(byte[] data, String key) {
        super(data, key);
    }

    protected RelayPktOscar(byte[] data, String prefix, String[] fields) {
        super(data, prefix, fields);
    }
}
