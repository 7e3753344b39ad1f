/*
 * Built by the Factory for GET,69; buildClasses names only GetSelfRefPkt, so matches returns true
 * just for another packet whose runtime class is GetSelfRefPkt.
 */
package com.valbelia.bluetooth.pkt.mtk;

public class GetSelfRefPkt extends MtkPkt {

    protected GetSelfRefPkt(byte[]rawBytes){ super(rawBytes); }

    @Override
    protected Class<? extends MtkPkt>[] buildClasses() {
        return classes( GetSelfRefPkt.class );
    }

    protected GetSelfRefPkt(String text) { super(text); }

    protected GetSelfRefPkt(byte[]rawBytes, String text) { super(rawBytes, text); }

    protected GetSelfRefPkt(byte[] rawBytes, String text, String[]parts) { super(rawBytes, text, parts); }
}
