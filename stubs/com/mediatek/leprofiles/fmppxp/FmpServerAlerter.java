/*
 * Stand-in for the MediaTek wearable SDK: the alerter the find-me profile calls when the watch
 * asks the phone to alert.
 */
package com.mediatek.leprofiles.fmppxp;

public interface FmpServerAlerter {
    boolean alert(int alertLevel);
}
