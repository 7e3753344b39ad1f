/* Stand-in for the MediaTek wearable SDK: SOSChangeListener as its callers in this project use it. */
package com.mediatek.ctrl.sos;

public interface SOSChangeListener {
	void onConnectionChanged(int p0);
	void onErrArrived(int p0, int p1);
	void onExtendReceive(byte[] p0);
	void onNewDataArrived();
}
