/* Stand-in for the MediaTek wearable SDK: NotificationEventListener as its callers in this project use it. */
package com.mediatek.ctrl.notification;

public interface NotificationEventListener {
	void clearAllNotificationData();
	void notifyBlockListChanged(java.lang.String p0);
	void notifyNotificationActionOperate(java.lang.String p0, java.lang.String p1);
	void notifyNotificationDeleted(java.lang.String p0);
}
