/*
 * Stand-in for the MediaTek wearable SDK's LE profile manager: the profiles the app set up, the
 * find-me alerter it registered, and the find-target level it last asked for.
 */
package com.mediatek.leprofiles;

import android.content.Context;

import com.mediatek.leprofiles.fmppxp.FmpServerAlerter;

public class LocalBluetoothLEManager {
    private static final LocalBluetoothLEManager instance = new LocalBluetoothLEManager();

    private int profiles;
    private FmpServerAlerter alerter;
    private int findTargetLevel;

    public static LocalBluetoothLEManager getInstance() {
        return instance;
    }

    public void init(Context context, int profiles) {
        this.profiles |= profiles;
    }

    public void setCustomizedAlerter(FmpServerAlerter alerter) {
        this.alerter = alerter;
    }

    /** Asks the watch to alert at a level (0 none, 1 mild, 2 high). */
    public void findTargetDevice(int level) {
        findTargetLevel = level;
    }

    public int getFindTargetLevel() {
        return findTargetLevel;
    }
}
