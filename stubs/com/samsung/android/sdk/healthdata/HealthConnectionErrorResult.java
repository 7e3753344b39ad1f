/* Stand-in for the Samsung Health SDK: HealthConnectionErrorResult as its callers in this project use it. */
package com.samsung.android.sdk.healthdata;

public class HealthConnectionErrorResult {
}
