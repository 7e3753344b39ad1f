/* Stand-in for the CRP watch SDK: CRPCameraOperationListener as its callers in this project use it. */
package com.caltenex.ble.conn.listener;

public interface CRPCameraOperationListener {
	void onTakePhoto();
}
