package com.valbelia.bluetooth.pkt.mtk;

/**
 * SETNEW,1 packet followed by its return packet.
 */
@g0(key = "SETNEW,1")
public class MtkSetNew1Pkt extends MtkPkt {

	protected MtkSetNew1Pkt(byte[] payload) {
		super(payload);
	}

	/**
	 * Uses ReturnSetnewPacketX2, not ReturnSetnewPacketW2; otherwise this class matches
	 * MtkSetNew15Pkt except for its key.
	 */
	@Override
	protected Class<? extends MtkPkt>[] buildClasses() {
		return classes(ReturnSetnewPacketX2.class);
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
