/*
 * Extends MtkPkt with four forwarding constructors and overrides buildClasses to return a
 * one-entry array holding MtkTargetPkt.
 */
package com.valbelia.bluetooth.pkt.mtk;

/**
 * Packet followed by a {@link MtkTargetPkt}.
 */
public class MtkTargetChainPkt extends MtkPkt {

	protected MtkTargetChainPkt(byte[] payload) {
		super(payload);
	}

	/**
	 * Changing this entry changes which packet type follows, while MtkTargetPkt's documentation
	 * still names this class as what it follows.
	 */
	@Override
	protected Class<? extends MtkPkt>[] buildClasses() {
		return classes(MtkTargetPkt.class);
	}

	protected MtkTargetChainPkt(String payload) {
		super(payload);
	}

	protected MtkTargetChainPkt(byte[] ack, String block) {
		super(ack, block);
	}

	protected MtkTargetChainPkt(byte[] ack, String block, String[] cargo) {
		super(ack, block, cargo);
	}
}
