/*
 * Extends MtkPkt with four forwarding constructors and one override, buildClasses, whose single
 * entry is this class itself.
 */
package com.valbelia.bluetooth.pkt.mtk;

/**
 * Packet followed by another packet of its own type.
 */
public class MtkSelfChainedPkt extends MtkPkt {

	protected MtkSelfChainedPkt(byte[] payload) {
		super(payload);
	}

	/**
	 * A subclass that does not override this inherits the same list, naming MtkSelfChainedPkt
	 * rather than the subclass.
	 */
	@Override
	protected Class<? extends MtkPkt>[] buildClasses() {
		return classes(MtkSelfChainedPkt.class);
	}

	protected MtkSelfChainedPkt(String payload) {
		super(payload);
	}

	protected MtkSelfChainedPkt(byte[] ack, String block) {
		super(ack, block);
	}

	protected MtkSelfChainedPkt(byte[] ack, String block, String[] cargo) {
		super(ack, block, cargo);
	}
}
