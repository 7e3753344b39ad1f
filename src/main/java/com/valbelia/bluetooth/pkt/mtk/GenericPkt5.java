/*
 * Parsed for RET,GET,35; without a buildClasses override its class list stays empty, so matches
 * always returns false.
 */
package com.valbelia.bluetooth.pkt.mtk;

public class GenericPkt5 extends MtkPkt {

    protected GenericPkt5(byte[]rawBytes){ super(rawBytes); }

    protected GenericPkt5(String text) { super(text); }

    protected GenericPkt5(byte[]rawBytes, String text) { super(rawBytes, text); }

    protected GenericPkt5(byte[] rawBytes, String text, String[]parts) { super(rawBytes, text, parts); }
}
