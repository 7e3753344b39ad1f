/*
 * Stand-in for the MediaTek wearable SDK's notification controller: the notifications sent to
 * the watch, in order.
 */
package com.mediatek.ctrl.notification;

import android.content.Context;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class NotificationController {
    private static NotificationController instance;

    public final List<NotificationData> sent = new CopyOnWriteArrayList<>();

    public static synchronized NotificationController getInstance(Context context) {
        if (instance == null) {
            instance = new NotificationController();
        }
        return instance;
    }

    public void sendNotfications(NotificationData data) {
        sent.add(data);
    }
}
