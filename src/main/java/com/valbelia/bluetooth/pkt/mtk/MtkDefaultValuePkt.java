/*
 * Forwards all four constructors to MtkPkt and overrides only getTimeout, which returns a fixed 0
 * whatever the payload.
 */
package com.valbelia.bluetooth.pkt.mtk;

import androidx.annotation.Nullable;

/**
 * Packet with a timeout of zero.
 */
public class MtkDefaultValuePkt extends MtkPkt {

	protected MtkDefaultValuePkt(byte[] payload) {
		super(payload);
	}

	/**
	 * Still marked nullable, though this override never returns null.
	 */
	@Nullable
	@Override
	public Long getTimeout() {
		return 0L;
	}

	protected MtkDefaultValuePkt(String payload) {
		super(payload);
	}

	protected MtkDefaultValuePkt(byte[] ack, String block) {
		super(ack, block);
	}

	protected MtkDefaultValuePkt(byte[] ack, String block, String[] cargo) {
		super(ack, block, cargo);
	}
}
