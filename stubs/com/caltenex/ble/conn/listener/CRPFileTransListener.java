/* Stand-in for the CRP watch SDK: CRPFileTransListener as its callers in this project use it. */
package com.caltenex.ble.conn.listener;

public interface CRPFileTransListener {
	void onError(int p0);
	void onTransCompleted();
	void onTransProgressChanged(int p0);
	void onTransProgressStarting();
}
