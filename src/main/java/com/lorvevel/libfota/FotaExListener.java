package com.lorvevel.libfota;

/**
 * FOTA 進階事件通知的回呼介面。使用此介面來接收 FOTA 流程中詳細的狀態與錯誤回報。
 */
public interface FotaExListener {
    /**
     * 一般進度回呼。
     * @param percent 進度
     */
    void onProgress(int percent);

    /** FOTA 流程已成功啟動。 */
    void onStarted();

    /** 傳輸階段完成。 */
    void onTransferCompleted();

    /** 流程已被中止。 */
    void onAborted();

    /**
     * 角色/階段變更通知。
     * @param role Agent / Partner / Both（{@link com.lorvevel.libbase.constant.DeviceRole} 的 ordinal）
     * @param stage 階段編號
     */
    void onStageChanged(int role, int stage);

    /** 暫停旗標變更。 */
    void onPauseChanged(boolean paused);

    /**
     * 錯誤回報，附帶命令與結果碼；
     * 參考 {@link com.lorvevel.libfota.constant.FotaCommand} 及 {@link com.lorvevel.libfota.constant.FotaResult}
     */
    void onStageError(int command, int result);
}
