package com.valbelia.bluetooth.pkt.mtk;

/**
 * SETNEW,15 packet followed by its return packet.
 */
@g0(key = "SETNEW,15")
public class MtkSetNew15Pkt extends MtkPkt {

	protected MtkSetNew15Pkt(byte[] payload) {
		super(payload);
	}

	/**
	 * Only ReturnSetnewPacketW2 is listed; keep it in step with the SETNEW,15 key when either one
	 * changes.
	 */
	@Override
	protected Class<? extends MtkPkt>[] buildClasses() {
		return classes(ReturnSetnewPacketW2.class);
	}

	protected MtkSetNew15Pkt(String payload) {
		super(payload);
	}

	protected MtkSetNew15Pkt(byte[] ack, String block) {
		super(ack, block);
	}

	protected MtkSetNew15Pkt(byte[] ack, String block, String[] cargo) {
		super(ack, block, cargo);
	}
}
