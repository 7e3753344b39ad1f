/* Stand-in for the MediaTek wearable SDK: PDMSListener as its callers in this project use it. */
package com.mediatek.leprofiles.pdms;

public interface PDMSListener {
	void onPedometerNotify(int p0, int p1, int p2);
	void onSleepNotify(long p0, long p1, int p2);
}
