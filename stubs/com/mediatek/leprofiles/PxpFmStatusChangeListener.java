/* Stand-in for the MediaTek wearable SDK: PxpFmStatusChangeListener as its callers in this project use it. */
package com.mediatek.leprofiles;

public interface PxpFmStatusChangeListener {
	void onStatusChange();
}
