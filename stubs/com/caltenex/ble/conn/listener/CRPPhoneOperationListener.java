/* Stand-in for the CRP watch SDK: CRPPhoneOperationListener as its callers in this project use it. */
package com.caltenex.ble.conn.listener;

public interface CRPPhoneOperationListener {
	void onOperationChange(int p0);
}
