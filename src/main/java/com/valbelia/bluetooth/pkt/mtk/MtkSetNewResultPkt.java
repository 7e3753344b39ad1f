/*
 * Extends MtkPkt without overriding any method, so it relies wholly on inherited behaviour; the
 * four constructors pass a payload, or an ack and block with or without cargo, to the superclass.
 */
package com.valbelia.bluetooth.pkt.mtk;

/**
 * Packet containing the result of a SETNEW operation.
 */
@g0(key = "RET,SETNEW,2")
public class MtkSetNewResultPkt extends MtkPkt {

	protected MtkSetNewResultPkt(byte[] payload) {
		super(payload);
	}

	protected MtkSetNewResultPkt(String payload) {
		super(payload);
	}

	protected MtkSetNewResultPkt(byte[] ack, String block) {
		super(ack, block);
	}

	protected MtkSetNewResultPkt(byte[] ack, String block, String[] cargo) {
		super(ack, block, cargo);
	}

}
