/* Stand-in for the CRP watch SDK: CRPMovementStateListener as its callers in this project use it. */
package com.caltenex.ble.conn.listener;

public interface CRPMovementStateListener {
	void onMeasureState(int p0);
}
