/*
 * Stand-in for the MediaTek wearable SDK's find-me status: its listeners and current status.
 */
package com.mediatek.leprofiles;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public class PxpFmStatusRegister {
    private static final PxpFmStatusRegister instance = new PxpFmStatusRegister();

    private final Set<PxpFmStatusChangeListener> listeners = new CopyOnWriteArraySet<>();
    private int findMeStatus;

    public static PxpFmStatusRegister getInstance() {
        return instance;
    }

    public void registerFmListener(PxpFmStatusChangeListener listener) {
        listeners.add(listener);
    }

    public int getFindMeStatus() {
        return findMeStatus;
    }

    /** The watch's find-me status changed. */
    public void setFindMeStatus(int status) {
        findMeStatus = status;
        for (PxpFmStatusChangeListener listener : listeners) {
            listener.onStatusChange();
        }
    }
}
