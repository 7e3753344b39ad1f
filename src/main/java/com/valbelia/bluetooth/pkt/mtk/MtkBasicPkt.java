/*
 * Adds no overrides to MtkPkt; each of its four constructors passes a payload, or an ack and block
 * with or without cargo, straight to the superclass.
 */
package com.valbelia.bluetooth.pkt.mtk;

/**
 * Packet without follow-up packets.
 */
public class MtkBasicPkt extends MtkPkt {

	protected MtkBasicPkt(byte[] payload) {
		super(payload);
	}

	protected MtkBasicPkt(String payload) {
		super(payload);
	}

	protected MtkBasicPkt(byte[] ack, String block) {
		super(ack, block);
	}

	protected MtkBasicPkt(byte[] ack, String block, String[] cargo) {
		super(ack, block, cargo);
	}
}
