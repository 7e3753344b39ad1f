/* Stand-in for the CRP watch SDK: CRPStepsCategoryChangeListener as its callers in this project use it. */
package com.caltenex.ble.conn.listener;

public interface CRPStepsCategoryChangeListener {
	void onStepsCategoryChange(com.caltenex.ble.conn.bean.CRPStepsCategoryInfo p0);
}
