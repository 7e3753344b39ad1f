/* Stand-in for the CRP watch SDK: CRPFindPhoneListener as its callers in this project use it. */
package com.caltenex.ble.conn.listener;

public interface CRPFindPhoneListener {
	void onFindPhone();
	void onFindPhoneComplete();
}
