/*
 * Parsed for RET,SET,25 and named in LinkedPkt4's class list; its own list is empty, so its
 * matches returns false.
 */
package com.valbelia.bluetooth.pkt.mtk;

public class GenericPkt6 extends MtkPkt {

    protected GenericPkt6(byte[]rawBytes){ super(rawBytes); }

    protected GenericPkt6(String text) { super(text); }

    protected GenericPkt6(byte[]rawBytes, String text) { super(rawBytes, text); }

    protected GenericPkt6(byte[] rawBytes, String text, String[]parts) { super(rawBytes, text, parts); }
}
