/* Stand-in for the MediaTek wearable SDK: VxpControllerChangeListener as its callers in this project use it. */
package com.mediatek.wearable;

public interface VxpControllerChangeListener {
	void notifyAllVxpList(java.lang.String[] p0);
	void notifyAllVxpUninstallResult(boolean p0);
	void notifyConnectionChanged(int p0);
	void notifyDeleteResult(java.lang.String p0, boolean p1);
	void notifyProgressChanged(float p0);
	void notifyVxpInstallResult(java.lang.String p0, boolean p1, int p2);
	void notifyVxpListStatus(java.lang.String[] p0, java.lang.Integer[] p1);
	void notifyVxpPermissionSettingResult(java.lang.String p0, boolean p1);
	void notifyVxpPermissionStatus(java.lang.String p0, boolean p1, int p2, int p3);
	void notifyVxpUninstallResult(java.lang.String p0, boolean p1);
}
