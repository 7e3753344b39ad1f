/* Stand-in for the CRP watch SDK: CRPA2DPConnectStateListener as its callers in this project use it. */
package com.caltenex.ble.conn.listener;

public interface CRPA2DPConnectStateListener {
	void onConnectState(com.caltenex.ble.conn.listener.CRPA2DPConnectStateListener.A2DPConnectState p0);

	public enum A2DPConnectState {}
}
