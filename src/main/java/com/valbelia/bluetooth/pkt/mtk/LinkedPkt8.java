/*
 * Built for SET,26; its class list names BasicPktBravo, the class parsed for RET,SET,26, so
 * matches returns true when it is given such a packet.
 */
package com.valbelia.bluetooth.pkt.mtk;

public class LinkedPkt8 extends MtkPkt {

    protected LinkedPkt8(byte[]rawBytes){ super(rawBytes); }

    @Override
    protected Class<? extends MtkPkt>[] buildClasses() {
        return classes( BasicPktBravo.class );
    }

    protected LinkedPkt8(String text) { super(text); }

    protected LinkedPkt8(byte[]rawBytes, String text) { super(rawBytes, text); }

    protected LinkedPkt8(byte[] rawBytes, String text, String[]parts) { super(rawBytes, text, parts); }
}
