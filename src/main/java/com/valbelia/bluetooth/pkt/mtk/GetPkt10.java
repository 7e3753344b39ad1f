/*
 * Parsed for GET,10; its class list names only itself, so matches is true just for another
 * GetPkt10, compared by exact runtime class.
 */
package com.valbelia.bluetooth.pkt.mtk;

@g0(key="GET,10")
public class GetPkt10 extends MtkPkt {

    protected GetPkt10(byte[]rawBytes){ super(rawBytes); }

    @Override
    protected Class<? extends MtkPkt>[] buildClasses() {
        return classes( GetPkt10.class );
    }

    protected GetPkt10(String text) { super(text); }

    protected GetPkt10(byte[]rawBytes, String text) { super(rawBytes, text); }

    protected GetPkt10(byte[] rawBytes, String text, String[]parts) { super(rawBytes, text, parts); }
}
