/*
 * Parsed for RET,GET,30; with no buildClasses override its class list is empty, so matches always
 * returns false.
 */
package com.valbelia.bluetooth.pkt.mtk;

public class GenericPkt1 extends MtkPkt {

    protected GenericPkt1(byte[]rawBytes){ super(rawBytes); }

    protected GenericPkt1(String text) { super(text); }

    protected GenericPkt1(byte[]rawBytes, String text) { super(rawBytes, text); }

    protected GenericPkt1(byte[] rawBytes, String text, String[]parts) { super(rawBytes, text, parts); }
}
