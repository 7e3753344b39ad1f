/*
 * Built by the Factory for GET,66; buildClasses returns only GetRecordPkt.class, so matches holds
 * solely against another packet of exactly that class.
 */
package com.valbelia.bluetooth.pkt.mtk;

public class GetRecordPkt extends MtkPkt {

    @Override
    protected Class<? extends MtkPkt>[] buildClasses() { return classes( GetRecordPkt.class ); }

    protected GetRecordPkt(byte[]rawBytes){ super(rawBytes); }

    protected GetRecordPkt(String text) { super(text); }

    protected GetRecordPkt(byte[]rawBytes, String text) { super(rawBytes, text); }

    protected GetRecordPkt(byte[] rawBytes, String text, String[]parts) { super(rawBytes, text, parts); }
}
