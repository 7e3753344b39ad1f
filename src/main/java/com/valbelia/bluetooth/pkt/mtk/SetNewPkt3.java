/*
 * Built by the Factory for SETNEW,3; its class list holds only SetNewPkt3, so matches is true only
 * for another packet whose runtime class is exactly SetNewPkt3.
 */
package com.valbelia.bluetooth.pkt.mtk;

@g0(key="SETNEW,3")
public class SetNewPkt3 extends MtkPkt {

    protected SetNewPkt3(byte[]rawBytes){ super(rawBytes); }

    @Override
    protected Class<? extends MtkPkt>[] buildClasses() {
        return classes( SetNewPkt3.class );
    }

    protected SetNewPkt3(String text) { super(text); }

    protected SetNewPkt3(byte[]rawBytes, String text) { super(rawBytes, text); }

    protected SetNewPkt3(byte[] rawBytes, String text, String[]parts) { super(rawBytes, text, parts); }
}
