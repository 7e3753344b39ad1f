/* Stand-in for the CRP watch SDK: CRPDeviceGoalStepCallback as its callers in this project use it. */
package com.caltenex.ble.conn.callback;

public interface CRPDeviceGoalStepCallback {
	void onGoalStep(int goalStep);
}
