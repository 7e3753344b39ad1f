package com.valbelia.bluetooth.pkt.mtk;

/**
 * SETNEW,1 packet followed by its return packet.
 */
@PacketKey(key = "SETNEW,1")
public class MtkSetNew1Pkt extends MtkPkt {

	protected MtkSetNew1Pkt(byte[] payload) {
		super(payload);
	}

	/**
	 * Uses ReturnSetnew1Packet, not ReturnSetnew15Packet; otherwise this class matches
	 * MtkSetNew15Pkt except for its key.
	 */
	@Override
	protected Class<? extends MtkPkt>[] buildClasses() {
		return classes(ReturnSetnew1Packet.class);
	}

	protected MtkSetNew1Pkt(String payload) {
		super(payload);
	}

	protected MtkSetNew1Pkt(byte[] ack, String block) {
		super(ack, block);
	}

	protected MtkSetNew1Pkt(byte[] ack, String block, String[] cargo) {
		super(ack, block, cargo);
	}
}
