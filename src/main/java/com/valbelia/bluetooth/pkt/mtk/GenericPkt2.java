/*
 * Parsed for RET,SET,24; lacking a buildClasses override, it lists no classes, so matches returns
 * false for every packet.
 */
package com.valbelia.bluetooth.pkt.mtk;

public class GenericPkt2 extends MtkPkt {

    protected GenericPkt2(byte[]rawBytes){ super(rawBytes); }

    protected GenericPkt2(String text) { super(text); }

    protected GenericPkt2(byte[]rawBytes, String text) { super(rawBytes, text); }

    protected GenericPkt2(byte[] rawBytes, String text, String[]parts) { super(rawBytes, text, parts); }
}
