/*
 * Keeps one process-wide registry of FotaExListener callbacks keyed by string id and sends each
 * FOTA event to every registered listener. addListener and removeListener change the map. The
 * package-private notify methods walk its values on the caller's thread, so only this package can
 * broadcast. This map is separate from FotaListenerManager's, so a listener receives events only
 * from the manager it registered with.
 */
package com.lorvevel.libfota;

import com.lorvevel.libbase.constant.DeviceRole;
import com.lorvevel.libfota.constant.FotaCommand;
import com.lorvevel.libfota.constant.FotaResult;
import com.lorvevel.libfota.constant.FotaResultMessages;
import com.lorvevel.liblogger.Logger;

import java.util.concurrent.ConcurrentHashMap;

public class FotaExListenerManager {
    private static final String TAG = "LorvevelFotaExListenerMgr";
    Logger logger = Logger.getInstance();
    private static FotaExListenerManager instance = null;
    private static Object lock = new Object();
    /**
     * Because this is a ConcurrentHashMap, a broadcast can iterate while ids are added or removed.
     * A change made during a loop may or may not be seen, and callbacks run in map order, not
     * registration order.
     */
    private ConcurrentHashMap<String, FotaExListener> listeners = new ConcurrentHashMap<>();
    public static FotaExListenerManager getInstance() {
        // The instance is created under the static lock, so concurrent first calls build only one
        // manager.
        synchronized (lock) {
            if (FotaExListenerManager.instance == null) {
                FotaExListenerManager.instance = new FotaExListenerManager();
            }
        }
        return FotaExListenerManager.instance;
    }

    private FotaExListenerManager() {

    }

    void notifyAborted() {
        // No loop catches exceptions, so a listener that throws stops delivery to every listener
        // after it.
        for (FotaExListener listener : this.listeners.values()) {
            if (listener != null) {
                listener.onAborted();
            }
        }
    }

    void notifyStarted() {
        for (FotaExListener listener : this.listeners.values()) {
            if (listener != null) {
                listener.onStarted();
            }
        }
    }

    void notifyTransferCompleted() {
        logger.debug(TAG, "TransferCompleted");
        for (FotaExListener listener : this.listeners.values()) {
            if (listener != null) {
                listener.onTransferCompleted();
            }
        }
    }

    public void addListener(String uuid, FotaExListener listener) {
        synchronized (this) {
            // Null ids or listeners are ignored, and a second listener under an existing id is
            // dropped, not swapped in. The check and the put share one lock, so concurrent adds of
            // the same id keep the first.
            if (uuid == null || listener == null) {
                return;
            }
            if (listeners.containsKey(uuid)) {
                return;
            }
            this.listeners.put(uuid, listener);
        }
    }

    public void removeListener(String uuid) {
        synchronized (this) {
            if (uuid == null) {
                return;
            }
            this.listeners.remove(uuid);
        }
    }

    void notifyPauseChanged(boolean isPause) {
        for (FotaExListener listener : this.listeners.values()) {
            if (listener != null) {
                listener.onPauseChanged(isPause);
            }
        }
    }

    void notifyStageError(int stageEnum, int errorEnum) {
        logger.debug(TAG, "stageEnum= " + stageEnum + ", errorEnum= " + errorEnum);
        for (FotaExListener listener : this.listeners.values()) {
            if (listener != null) {
                listener.onStageError(stageEnum, errorEnum);
            }
        }
    }
    void notifyError(FotaResult result) {
        logger.debug(TAG, "notifyError: " + FotaResultMessages.describe(result));
        for (FotaExListener fx : this.listeners.values()) {
            if (fx != null) {
                // Both codes are ordinals: the command is always FotaCommand.Unknown and the
                // result is its position in FotaResult.
                fx.onStageError(FotaCommand.Unknown.ordinal(), result.ordinal());
            }
        }
    }

    void notifyProgress(int percent) {
        for (FotaExListener fx : this.listeners.values()) {
            if (fx != null) {
                fx.onProgress(percent);
            }
        }
    }

    void notifyRoleStageChanged(DeviceRole role, int stage) {
        for (FotaExListener fx : this.listeners.values()) {
            if (fx != null) {
                // Sends the role's ordinal, so PARTNER arrives as 1.
                fx.onStageChanged(role.ordinal(), stage);
            }
        }
    }
}
