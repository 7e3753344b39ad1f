package com.lorvevel.libfota;

import com.lorvevel.libfota.constant.FotaFlowStep;
import com.lorvevel.libfota.constant.FotaUpdateStep;

/**
 * FOTA 事件通知的回呼介面。使用此介面來接收 FOTA 流程的進度、狀態、結果與錯誤回報。
 */
public interface FotaListener {
    /** FOTA 流程正常完成時回呼。 */
    void onCompleted();

    /**
     * 針對特定命令的狀態訊息。
     * @param commandId 命令值
     * @param status    狀態訊息
     */
    void onCommandMessage(byte commandId, String status);

    /**
     * 發生錯誤時回呼。請以 {@link com.lorvevel.libfota.constant.FotaResult} 判斷結果碼。
     * @param commandId 表示 {@link com.lorvevel.libfota.constant.FotaCommand}
     * @param errorCode 表示 {@link com.lorvevel.libfota.constant.FotaResult}
     * @param message 為使用者友善資訊，可透過 {@link com.lorvevel.libfota.constant.FotaResultMessages} 取得
     */
    void onErrorOccurred(int commandId, int errorCode, String message);

    /**
     * 流程內更細部階段變更回呼。
     */
    void onStageChanged(FotaUpdateStep stage);

    /**
     * 流程內總體狀態變更回呼。
     */
    void onStatusChanged(FotaFlowStep status);

    /**
     * 通用文字回報（進度、偵錯、提示等）。
     */
    void onMessage(String message);

    /** 裝置資訊回呼。 */
    void onDeviceInfo(String name, int role, int partitionId, int partitionVersion, int majorVersion, int minorVersion);

    /** 暫停/繼續旗標變更通知。 */
    void onPauseChanged(boolean isPause);
    /**
     * 命令失敗的回呼（為何失敗的說明）。
     */
    void onCommandFailure(byte findMethod, String reason);

    /**
     * 透過使用者友善的訊息表示實例階段開始的回呼。
     */
    void onStageStarted(String title);

    /** 實例階段完成時回呼。 */
    void onStageCompleted(String title);

    /**
     * 實例階段失敗時回呼。
     */
    void onStageFailed(String title);

    /**
     * 通用狀態碼回呼。
     */
    void onStatus(int status);

    /** 特定命令的狀態碼回呼。 */
    void onCommandStatus(byte cmdGetStatus, int status);

}
