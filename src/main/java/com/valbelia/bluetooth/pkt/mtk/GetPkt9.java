/*
 * Parsed for GET,9; it lists only its own class, so matches accepts exactly another GetPkt9, and
 * subclasses fail the class-equality test.
 */
package com.valbelia.bluetooth.pkt.mtk;

@g0(key="GET,9")
public class GetPkt9 extends MtkPkt {

    protected GetPkt9(byte[]rawBytes){ super(rawBytes); }

    @Override
    protected Class<? extends MtkPkt>[] buildClasses() {
        return classes( GetPkt9.class );
    }

    protected GetPkt9(String text) { super(text); }

    protected GetPkt9(byte[]rawBytes, String text) { super(rawBytes, text); }

    protected GetPkt9(byte[] rawBytes, String text, String[]parts) { super(rawBytes, text, parts); }
}
