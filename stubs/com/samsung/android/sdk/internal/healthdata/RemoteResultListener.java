/* Stand-in for the Samsung Health SDK: RemoteResultListener as its callers in this project use it. */
package com.samsung.android.sdk.internal.healthdata;

public interface RemoteResultListener {
	void onReceiveHealthResult(int p0, com.samsung.android.sdk.healthdata.HealthResultHolder.BaseResult p1);
}
