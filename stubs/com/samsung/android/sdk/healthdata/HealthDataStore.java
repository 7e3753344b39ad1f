/* Stand-in for the Samsung Health SDK: HealthDataStore as its callers in this project use it. */
package com.samsung.android.sdk.healthdata;

public class HealthDataStore {

	public interface ConnectionListener {
		void onConnected();
		void onConnectionFailed(com.samsung.android.sdk.healthdata.HealthConnectionErrorResult p0);
		void onDisconnected();
	}
}
