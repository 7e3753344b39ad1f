/*
 * Built for SET,25; its class list names GenericPkt6, the class parsed for RET,SET,25, so matches
 * returns true when it is given such a packet.
 */
package com.valbelia.bluetooth.pkt.mtk;

public class LinkedPkt4 extends MtkPkt {

    protected LinkedPkt4(byte[]rawBytes){ super(rawBytes); }

    @Override
    protected Class<? extends MtkPkt>[] buildClasses() {
        return classes( GenericPkt6.class );
    }

    protected LinkedPkt4(String text) { super(text); }

    protected LinkedPkt4(byte[]rawBytes, String text) { super(rawBytes, text); }

    protected LinkedPkt4(byte[] rawBytes, String text, String[]parts) { super(rawBytes, text, parts); }
}
