/*
 * Built by the Factory for GET,100; its class list holds only GetSelfPkt, so matches is true
 * solely for another GetSelfPkt instance.
 */
package com.valbelia.bluetooth.pkt.mtk;

public class GetSelfPkt extends MtkPkt {

    protected GetSelfPkt(byte[]rawBytes){ super(rawBytes); }

    @Override
    protected Class<? extends MtkPkt>[] buildClasses() {
        return classes( GetSelfPkt.class );
    }

    protected GetSelfPkt(String text) { super(text); }

    protected GetSelfPkt(byte[]rawBytes, String text) { super(rawBytes, text); }

    protected GetSelfPkt(byte[] rawBytes, String text, String[]parts) { super(rawBytes, text, parts); }
}
