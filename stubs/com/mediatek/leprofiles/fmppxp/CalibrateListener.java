/* Stand-in for the MediaTek wearable SDK: CalibrateListener as its callers in this project use it. */
package com.mediatek.leprofiles.fmppxp;

public interface CalibrateListener {
	void onCalibrateFinished(boolean p0, int p1, int p2);
}
