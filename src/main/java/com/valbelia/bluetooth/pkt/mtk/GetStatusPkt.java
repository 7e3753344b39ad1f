/*
 * Built by the Factory for GET,0; its class list holds only GetStatusPkt, so matches is true only
 * for another packet whose exact runtime class is GetStatusPkt.
 */
package com.valbelia.bluetooth.pkt.mtk;

@g0(key="GET,0")
public class GetStatusPkt extends MtkPkt {

    @Override
    protected Class<? extends MtkPkt>[] buildClasses() {
        return classes( GetStatusPkt.class );
    }

    protected GetStatusPkt(byte[]rawBytes){ super(rawBytes); }

    protected GetStatusPkt(String text) { super(text); }

    protected GetStatusPkt(byte[]rawBytes, String text) { super(rawBytes, text); }

    protected GetStatusPkt(byte[] rawBytes, String text, String[]parts) { super(rawBytes, text, parts); }
}
