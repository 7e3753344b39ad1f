/* Stand-in for the CRP watch SDK: CRPContactListener as its callers in this project use it. */
package com.caltenex.ble.conn.listener;

public interface CRPContactListener {
	void onSavedFail(int p0);
	void onSavedSuccess(int p0);
}
