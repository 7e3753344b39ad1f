/*
 * Adds nothing to MtkPkt: its four protected constructors forward a byte or string payload, or an
 * ack and block with or without cargo.
 */
package com.valbelia.bluetooth.pkt.mtk;

/**
 * Packet without follow-up packets.
 */
public class MtkSimplePkt extends MtkPkt {

	protected MtkSimplePkt(byte[] payload) {
		super(payload);
	}

	protected MtkSimplePkt(String payload) {
		super(payload);
	}

	protected MtkSimplePkt(byte[] ack, String block) {
		super(ack, block);
	}

	protected MtkSimplePkt(byte[] ack, String block, String[] cargo) {
		super(ack, block, cargo);
	}
}
