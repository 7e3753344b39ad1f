/*
 * Extends MtkPkt and overrides only buildClasses, which returns a one-entry array naming
 * GenericPkt2; the four constructors forward their arguments unchanged to the superclass.
 */
package com.valbelia.bluetooth.pkt.mtk;

/**
 * Packet followed by a generic action packet.
 */
public class MtkChainedPkt extends MtkPkt {

	protected MtkChainedPkt(byte[] payload) {
		super(payload);
	}

	@Override
	protected Class<? extends MtkPkt>[] buildClasses() {
		return classes(GenericPkt2.class);
	}

	protected MtkChainedPkt(String payload) {
		super(payload);
	}

	protected MtkChainedPkt(byte[] ack, String block) {
		super(ack, block);
	}

	protected MtkChainedPkt(byte[] ack, String block, String[] cargo) {
		super(ack, block, cargo);
	}
}
