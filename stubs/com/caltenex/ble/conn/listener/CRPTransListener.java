/* Stand-in for the CRP watch SDK: CRPTransListener as its callers in this project use it. */
package com.caltenex.ble.conn.listener;

public interface CRPTransListener {
	void onError(int p0);
	void onTransCompleted();
	void onTransProgressChanged(int p0);
	void onTransProgressStarting();
}
