/* Stand-in for the Samsung Health SDK: HealthResultHolder as its callers in this project use it. */
package com.samsung.android.sdk.healthdata;

public class HealthResultHolder {

	public interface ResultListener {
		void onResult(com.samsung.android.sdk.healthdata.HealthResultHolder.BaseResult p0);
	}

	public static class BaseResult {}
}
