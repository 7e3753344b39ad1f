/*
 * Broadcasts FOTA flow events to every FotaListener registered in one lazily created, process-wide
 * manager. Listeners sit in a ConcurrentHashMap keyed by string id. Each notify method walks the
 * current values on the caller's thread and invokes one callback, so a change made mid-broadcast
 * may or may not be seen, and a listener that throws stops the rest. Error reports go through
 * notifyError into notifyErrorWithMessage, which turns enum values into ordinals.
 */
package com.lorvevel.libfota;

import com.lorvevel.libfota.constant.FotaCommand;
import com.lorvevel.libfota.constant.FotaFlowStep;
import com.lorvevel.libfota.constant.FotaResult;
import com.lorvevel.libfota.constant.FotaResultMessages;
import com.lorvevel.libfota.constant.FotaUpdateStep;
import com.lorvevel.liblogger.Logger;

import java.util.concurrent.ConcurrentHashMap;

/**
 * {@link FotaListener} 的單例集中管理器。
 * 用於新增、移除並同時將 FOTA 事件廣播給多個監聽者。
 */
public class FotaListenerManager {
    private static final String TAG = "LorvevelFotaListenerMgr";

    Logger logger = Logger.getInstance();
    private static FotaListenerManager instance = null;
    private static Object lock = new Object();
    private ConcurrentHashMap<String, FotaListener> listeners = new ConcurrentHashMap<>();

    /**
     * 取得單例實例。
     * @return FotaListenerManager 的共享實例
     */
    public static FotaListenerManager getInstance() {
        // The static lock makes concurrent first calls agree on a single instance.
        synchronized (lock) {
            if (FotaListenerManager.instance == null) {
                FotaListenerManager.instance = new FotaListenerManager();
            }
        }
        return FotaListenerManager.instance;
    }

    private FotaListenerManager() {

    }

    /**
     * This is package-private, unlike notifyStageCompleted and notifyStageFailed, so only code in
     * this package announces a stage start.
     */
    void notifyStageStarted(String title) {
        for (FotaListener listener : this.listeners.values()) {
            if (listener != null)
                listener.onStageStarted(title);
        }
    }

    /**
     * 透過使用者友善的訊息通知實例階段已完成的回呼。
     * @param title 人類可讀的標籤
     */
    public void notifyStageCompleted(String title) {
        for (FotaListener listener : this.listeners.values()) {
            if (listener != null) {
                listener.onStageCompleted(title);
            }
        }
    }

    /**
     * 透過使用者友善的訊息通知實例階段已失敗的回呼。
     * @param title 人類可讀的標籤
     */
    public void notifyStageFailed(String title) {
        for (FotaListener listener : this.listeners.values()) {
            if (listener != null) {
                listener.onStageFailed(title);
            }
        }
    }

    /**
     * 以 UUID 移除監聽者。
     * @param uuid 被移除監聽者的識別碼
     */
    public void removeListener(String uuid) {
        // Removing an unknown id does nothing; a null id returns before reaching the map, which
        // rejects null keys.
        synchronized (this) {
            if (uuid == null) {
                return;
            }
            this.listeners.remove(uuid);
        }
    }

    /**
     * 通知意外中斷。
     */
    void notifyAbnormalDisconnect() {
        // Reports FotaCommand.None with ABNORMALLY_DISCONNECTED, so listeners get onErrorOccurred
        // with those two ordinals and the text from FotaResultMessages.
        notifyError(FotaCommand.None, FotaResult.ABNORMALLY_DISCONNECTED);
    }

    /**
     * 通知流程已成功完成。
     */
    public void notifyCompleted() {
        for (FotaListener listener : this.listeners.values()) {
            if (listener != null)
                listener.onCompleted();
        }
    }

    /**
     * 通知特定命令的狀態訊息。
     * @param commandId 命令識別碼
     * @param message   狀態訊息
     */
    public void notifyCommandMessage(byte commandId, String message) {
        for (FotaListener listener : this.listeners.values()) {
            if (listener != null)
                listener.onCommandMessage(commandId, message);
        }
    }

    /**
     * 新增 FOTA 事件的監聽者。
     * @param uuid     監聽者識別碼
     * @param instance 要新增的監聽者實例
     */
    public void addListener(String uuid, FotaListener instance) {
        synchronized (this) {
            // Null ids or instances are ignored, and an id already present keeps its first
            // listener. Holding this lock across the check and the put stops two concurrent adds
            // of one id from both inserting.
            if (uuid == null || instance == null) {
                return;
            }
            if (listeners.containsKey(uuid)) {
                return;
            }
            this.listeners.put(uuid, instance);
        }
    }

    /**
     * The byte widens to int with its sign, so (byte) 0xFF reaches onStatus as -1, not 255.
     */
    void notifyStatus(byte status) {
        for (FotaListener listener : this.listeners.values()) {
            if (listener != null) {
                listener.onStatus(status);
            }
        }
    }

    /**
     * This is package-private, so only this package can announce pause changes.
     */
    void notifyPauseChanged(boolean isPause) {
        for (FotaListener listener : this.listeners.values()) {
            if (listener != null) {
                listener.onPauseChanged(isPause);
            }
        }
    }

    /**
     * 通知使用者友善訊息。
     * @param message 要廣播的人類可讀訊息
     */
    public void notifyMessage(String message) {
        for (FotaListener listener : this.listeners.values()) {
            if (listener != null) {
                listener.onMessage(message);
            }
        }
    }

    /**
     * 使用明確指定的人類可讀訊息通知錯誤。
     * @param command      對應的命令識別碼
     * @param result 表示 {@link com.lorvevel.libfota.constant.FotaResult}
     * @param message      人類可讀的錯誤描述
     */
    public void notifyErrorWithMessage(FotaCommand command, FotaResult result, String message) {
        // The message goes to logger.debug even when no listener is registered. command and result
        // are only dereferenced inside the loop, so both must be non-null whenever any listener is
        // present.
        logger.debug(TAG, "notifyAppListenerError: " + message);
        for (FotaListener fx : this.listeners.values()) {
            if (fx != null) {
                // These are ordinals, not fixed codes: reordering FotaCommand or FotaResult
                // constants changes the integers listeners receive.
                fx.onErrorOccurred(command.ordinal(), result.ordinal(), message);
            }
        }
    }

    /**
     * 以 {@link com.lorvevel.libfota.constant.FotaResult} 通知錯誤，
     * 並從 {@link com.lorvevel.libfota.constant.FotaResultMessages} 推導人類可讀訊息。
     * @param command      對應的命令識別碼
     * @param result 表示 {@link com.lorvevel.libfota.constant.FotaResult}
     */
    public void notifyError(FotaCommand command, FotaResult result) {
        // The text from FotaResultMessages.describe is computed before any listener is called.
        notifyErrorWithMessage(command, result, FotaResultMessages.describe(result));
    }

    /**
     * 通知流程內更細部階段的變更回呼。
     */
    public void notifyStageChanged(FotaUpdateStep stage) {
        for (FotaListener fx : this.listeners.values()) {
            if (fx != null) {
                fx.onStageChanged(stage);
            }
        }
    }

    /**
     * 通知流程內的總體狀態變更。
     */
    public void notifyStatusChanged(FotaFlowStep status) {
        for (FotaListener fx : this.listeners.values()) {
            if (fx != null) {
                fx.onStatusChanged(status);
            }
        }
    }

    /**
     * 通知特定命令的失敗訊息。
     *
     * @param command
     * @param info
     */
    public void notifyCommandFailure(byte command, String info) {
        for (FotaListener fx : this.listeners.values()) {
            if (fx != null) {
                fx.onCommandFailure(command, info);
            }
        }
    }

    /**
     * 通知特定 byte command 的狀態。
     */
    public void notifyCommandStatus(byte getStatus, int code) {
        // The command reaches the listener still as a byte, while the code is passed as a full
        // int.
        for (FotaListener fx : this.listeners.values()) {
            if (fx != null) {
                fx.onCommandStatus(getStatus, code);
            }
        }
    }

    /**
     * Arguments pass by position, so version, decreaseFlag and isUpgrading arrive as the
     * listener's partitionVersion, majorVersion and minorVersion.
     */
    public void notifyDeviceInfo(String deviceName, int role, int partitionId, int version, int decreaseFlag, int isUpgrading) {
        for (FotaListener fx : this.listeners.values()) {
            if (fx != null) {
                fx.onDeviceInfo(deviceName, role, partitionId, version, decreaseFlag, isUpgrading);
            }
        }
    }

}
