package com.valbelia.bluetooth.pkt.mtk;

/**
 * Packet without follow-up packets, used as follow-up of {@link MtkTargetChainPkt}.
 */
public class MtkTargetPkt extends MtkPkt {

	/**
	 * Declares no follow-ups itself; adding one would lengthen every MtkTargetChainPkt chain.
	 */
	protected MtkTargetPkt(byte[] payload) {
		super(payload);
	}

	protected MtkTargetPkt(String payload) {
		super(payload);
	}

	protected MtkTargetPkt(byte[] ack, String block) {
		super(ack, block);
	}

	protected MtkTargetPkt(byte[] ack, String block, String[] cargo) {
		super(ack, block, cargo);
	}
}
