/*
 * Stand-in for the MediaTek wearable SDK's data sync controller: the controller of the sync
 * command type on the link.
 */
package com.mediatek.ctrl.sync;

import android.content.Context;

import com.mediatek.wearable.Controller;

public class DataSyncController extends Controller {
    private static DataSyncController instance;

    private DataSyncController() {
        super("DataSyncController", 1);
    }

    public static synchronized DataSyncController getInstance(Context context) {
        if (instance == null) {
            instance = new DataSyncController();
        }
        return instance;
    }
}
