/* Stand-in for the CRP watch SDK: CRPBleSendStateListener as its callers in this project use it. */
package com.caltenex.ble.conn.listener;

public interface CRPBleSendStateListener {
	void onSendStateChange(int p0);
}
