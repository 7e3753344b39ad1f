/* Stand-in for the CRP watch SDK: CRPCallNumberListener as its callers in this project use it. */
package com.caltenex.ble.conn.listener;

public interface CRPCallNumberListener {
	void onCallNumber(java.lang.String p0);
}
