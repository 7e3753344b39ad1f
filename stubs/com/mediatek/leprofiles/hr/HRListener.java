/* Stand-in for the MediaTek wearable SDK: HRListener as its callers in this project use it. */
package com.mediatek.leprofiles.hr;

public interface HRListener {
	void onHRNotify(int p0);
}
