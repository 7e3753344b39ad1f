/*
 * Drives a firmware-over-the-air update for a single device or a TWS pair on top of FotaSession.
 * startFota configures the session and then either connects through LorvevelLinkerManager or
 * queries the device at once. The overridden query hooks turn the device's reported state codes
 * into one action: flash, commit or role switch. That action runs on the main looper after a 1000
 * ms delay. The actingSingleAction and actingDualAction fields, together with the inherited
 * pendingReset flag, decide whether a new action may start or the inputs are dropped. Stage
 * progress is scaled into one overall percentage, and all events go out through the shared
 * FotaExListenerManager.
 */
package com.lorvevel.libfota;

import android.os.Handler;

import com.lorvevel.libbase.constant.DeviceRole;
import com.lorvevel.libfota.constant.FotaFlowStep;
import com.lorvevel.libfota.constant.FotaResult;
import com.lorvevel.libfota.constant.FotaResultMessages;
import com.lorvevel.libfota.constant.FotaUpdateStep;
import com.lorvevel.libfota.stage.FotaStage;
import com.lorvevel.libfota.stage.common.CheckIntegrityStage;
import com.lorvevel.libfota.stage.forSingle.SingleFirstStage;
import com.lorvevel.libfota.stage.forSingle.SingleSecondStage;
import com.lorvevel.libfota.stage.forTws.TwsFirstStage;
import com.lorvevel.libfota.stage.forTws.TwsSecondStage;
import com.lorvevel.liblinker.LorvevelLinkerManager;
import com.lorvevel.liblinker.host.HostStateListener;
import com.lorvevel.liblinker.model.GattLinkConfig;
import com.lorvevel.liblinker.model.LinkConfig;
import com.lorvevel.liblinker.model.SppLinkConfig;
import com.lorvevel.libutils.ByteUtils;

import java.util.HashMap;

public class FotaManager extends FotaSession {
    /*-- log tag --*/
    private static final String LOG_TAG = "LorvevelFotaMgrEx";
    /*-- fields --*/
    private String filePath;
    /**
     * Used only together with filePath, and only when both are non-null.
     */
    private String partnerFilePath;
    /**
     * In-memory images that are flashed only when the matching file paths are null, because the
     * paths are checked first.
     */
    private byte[] binaryFile;
    private byte[] partnerBinaryFile;
    /**
     * Set by onPauseChanged. It decides which image goes first when a pair is flashed.
     */
    private boolean isAgentRightSide;
    private LinkConfig deviceModel;
    /**
     * Shared listener registry that receives every event this class reports outward.
     */
    private FotaExListenerManager callback = FotaExListenerManager.getInstance();
    /**
     * When this is StartFota, a repeated StartFota is ignored, and a state where both sides report
     * 785 moves on to TwsCommit instead.
     */
    private FotaUpdateStep actingDualAction = FotaUpdateStep.UNKNOWN;
    /**
     * While this is StartFota, performSingleAction returns at once. Only startSession sets it back
     * to UNKNOWN.
     */
    private FotaFlowStep actingSingleAction = FotaFlowStep.UNKNOWN;
    
    /**
     * Forwards only errors, completion, pause changes and status values to the registry; the other
     * callbacks do nothing.
     */
    FotaListener channelListener = new FotaListener() {
        @Override
        public void onStageStarted(String msg) { }

        @Override
        public void onErrorOccurred(int errorCode, int stateError, String msg) {
            callback.notifyStageError(errorCode, stateError);
        }

        @Override
        public void onCompleted() {
            callback.notifyTransferCompleted();
        }

        @Override
        public void onStatusChanged(FotaFlowStep status) { }

        @Override
        public void onPauseChanged(boolean isAgentRightSide) {
            // Stored before notifying, so a later StartFota dispatch flashes the pair in the
            // matching order.
            FotaManager.this.isAgentRightSide = isAgentRightSide;
            FotaManager.this.logger.debug(LOG_TAG, "onAgentChannelReceived: mIsAgentRightSide = " + FotaManager.this.isAgentRightSide);
            callback.notifyPauseChanged(FotaManager.this.isAgentRightSide);
        }

        @Override
        public void onCommandStatus(byte opcode, int status) { }

        @Override
        public void onDeviceInfo(String project, int dfu_mode, int max_bin_size, int max_patch_size, int max_data_size, int max_split_size) { }

        @Override
        public void onStageCompleted(String msg) { }

        @Override
        public void onStageFailed(String msg) { }

        @Override
        public void onMessage(String msg) { }

        @Override
        public void onCommandFailure(byte cmd, String msg) { }

        @Override
        public void onCommandMessage(byte cmd, String msg) { }

        @Override
        public void onStatus(int value) {
            // The raw status value is passed on as a progress value, without scaling.
            callback.notifyProgress(value);
        }

        @Override
        public void onStageChanged(FotaUpdateStep stage) { }
    };

    public FotaManager(String addr, LorvevelLinkerManager linkerMgr, LinkConfig dev) {
        super(addr, linkerMgr);
        this.address = addr;
        this.linkerManager = linkerMgr;
        // Registered under LOG_TAG so the session's events reach channelListener.
        attachListener(LOG_TAG, channelListener);
        deviceModel = dev;
    }

    @Override
    protected void queryAfterConnected() {
        logger.debug(LOG_TAG, "queryAfterConnected()");
        // Stages still queued means a transfer is in progress, so the query is retried 2000 ms
        // later instead of now.
        if (stagesQueue != null && !stagesQueue.isEmpty()) {
            logger.debug(LOG_TAG, "mStagesQueue is not empty");
            queryLater(2000);
            return;
        }
        if (isTws) {
            queryTwsStates();
        } else {
            querySingleStates();
        }
    }

    public LinkConfig getDeviceModel() {
        return deviceModel;
    }

    /**
     * Starts a single-device flash at most once per session, unless a pending reset consumes the
     * call first.
     */
    void performSingleAction() {
        logger.debug(LOG_TAG, "mActingSingleAciton= " + actingSingleAction);
        if ((FotaFlowStep.StartFota == actingSingleAction)) {
            return;
        }
        // The reset flag is used up here: all four inputs are cleared and an abort is reported, so
        // nothing is flashed.
        if (pendingReset) {
            pendingReset = false;
            filePath = null;
            partnerFilePath = null;
            binaryFile = null;
            partnerBinaryFile = null;

            actingSingleAction = FotaFlowStep.UNKNOWN;
            callback.notifyAborted();
            logger.debug(LOG_TAG, "mActingSingleAciton= " + actingSingleAction);
            return;
        }

        // Marked as started before the permission check. If flashing is not allowed, every later
        // call still returns early until startSession runs again.
        actingSingleAction = FotaFlowStep.StartFota;
        logger.debug(LOG_TAG, "mIsFlashOperationAllowed= " + isFlashOperationAllowed);
        if (!isFlashOperationAllowed) {
            return;
        }
        

        // After 1000 ms on the main looper, the file path is flashed if set, otherwise the binary.
        // If both are null, nothing happens.
        new Handler(linkerManager.getContext().getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                if (null != filePath) {
                    flashFile(filePath, agentConfig);
                } else if (null != binaryFile) {
                    flashBinary(binaryFile, agentConfig);
                }
            }
        }, 1000);
    }

    public void startCommit() {
        logger.debug(LOG_TAG, "startCommitProcess()");
        if (isTws) {
            startTwsCommit();
        } else {
            actingSingleAction = FotaFlowStep.Commit;
            startSingleCommit();
        }
        callback.notifyStarted();
        // The role is set to AGENT after notifyStarted, for both the single and the TWS path.
        role = DeviceRole.AGENT;
    }

    /**
     * Enabling turns notifications and polling on and auto-reconnect off; disabling does the
     * reverse. Retries are zeroed either way.
     */
    public void setActiveMode(boolean enable) {
        logger.debug(LOG_TAG, "setActiveMode: " + enable);
        setAutoReconnect(!enable);
        setRetryCount(0);
        setRetryDelay(0);
        setNotifyEnabled(enable);
        setPollingEnabled(enable);
    }

    @Override
    protected void handleQueriedStates() {
        logger.debug(LOG_TAG, "handleQueriedStates()");
        logger.debug(LOG_TAG, "mHistoryState= " + historyState);
        // These history states lead to a flash attempt, and 529 reports completion. Any other
        // value does nothing.
        if ((historyState == 257)
                || (historyState == 258)
                || (historyState == 512)
                || (historyState == 65535)
                || (historyState == 528)) {
            performSingleAction();
        } else if ((historyState == 529)) {
            callback.notifyTransferCompleted();
        }
    }

    @Override
    protected void handleTwsQueriedStates() {
        logger.debug(LOG_TAG, "handleTwsQueriedStates()");
        logger.debug(LOG_TAG, "mAgentFotaState= " + agentFotaState);
        logger.debug(LOG_TAG, "mPartnerFotaState= " + partnerFotaState);
        // Only an agent state of 785 leads to something other than StartFota: TwsCommit if the
        // partner is also 785 and a start is already acting, RoleSwitch if the partner is not 785.
        // Every other pair reaches StartFota, through a branch or the final fall-through.
        if ((agentFotaState == 65535)){
            if (partnerFotaState == 65535) {
                notifyDualAction(FotaUpdateStep.StartFota);
                return;
            } else if (partnerFotaState == 785) {
                notifyDualAction(FotaUpdateStep.StartFota);
                return;
            }
        }
        if ((agentFotaState == 257)){
            if (partnerFotaState == 257) {
                notifyDualAction(FotaUpdateStep.StartFota);
                return;
            } else if (partnerFotaState == 785) {
                notifyDualAction(FotaUpdateStep.StartFota);
                return;
            }
        }
        if ((agentFotaState == 785)){
            if (partnerFotaState == 785) {
                if (FotaUpdateStep.StartFota == actingDualAction) {
                    notifyDualAction(FotaUpdateStep.TwsCommit);
                } else {
                    notifyDualAction(FotaUpdateStep.StartFota);
                }
                return;
            } else {
                notifyDualAction(FotaUpdateStep.RoleSwitch);
                return;
            }
        }
        if ((agentFotaState != 785) && (partnerFotaState == 785)) {
            notifyDualAction(FotaUpdateStep.StartFota);
            return;
        }
        if ((agentFotaState == 513)){
            if (partnerFotaState == 513) {
                notifyDualAction(FotaUpdateStep.StartFota);
                return;
            } else if (partnerFotaState == 785) {
                notifyDualAction(FotaUpdateStep.StartFota);
                return;
            }
        }
        if ((agentFotaState == 784) && (partnerFotaState == 785)) {
            notifyDualAction(FotaUpdateStep.StartFota);
            return;
        }
        notifyDualAction(FotaUpdateStep.StartFota);
    }

    /**
     * Either array may be null. Flashing a pair needs both arrays non-null and both paths null.
     */
    public void setBinaryFiles(byte[] agentBin, byte[] partnerBin) {
        binaryFile = agentBin;
        partnerBinaryFile = partnerBin;
    }

    public void startFota(LinkConfig l, int mode, boolean isAdvanced, boolean isTws, boolean enableDebug) {
        // isAdvanced becomes hasDelay, and the chunk size is fixed at 2048.
        startSession(l, mode, isAdvanced, isTws, enableDebug, 2048);
    }

    public String getErrorMessage(int numericCode) {
        // The code is used as an ordinal of FotaResult. With N values, codes 0 to N-1 map to
        // messages, and N or above gives "Unknown Error".
        if (numericCode < FotaResult.values().length) {
            String errorStr = FotaResultMessages.describe(FotaResult.values()[numericCode]);
            return errorStr;
        } else {
            return "Unknown Error";
        }
    }

    void startSession(LinkConfig l, int mode, boolean hasDelay, boolean isTws, boolean enableDebug, int chunkSize) {
        logger.debug(LOG_TAG, "start()");
        this.address = l.getName();
        this.isTws = isTws;
        partnerConfig.mode = mode;
        agentConfig.mode = mode;
        // Both acting markers are cleared so the new session may start flashing again.
        actingDualAction = FotaUpdateStep.UNKNOWN;
        actingSingleAction = FotaFlowStep.UNKNOWN;
        // Delayed mode: auto-reconnect with 3 retries 200 ms apart, notifications and polling off,
        // and a 200 delay on both configs. Otherwise: no auto-reconnect, 3 retries with no gap,
        // notifications and polling on, and a 0 delay.
        if (hasDelay) {
            setAutoReconnect(true);
            setRetryCount(3);
            setRetryDelay(200);
            setNotifyEnabled(false);
            setPollingEnabled(false);
            agentConfig.delay = 200;
            partnerConfig.delay = 200;
        } else {
            setAutoReconnect(false);
            setRetryCount(3);
            setRetryDelay(0);
            setNotifyEnabled(true);
            setPollingEnabled(true);
            agentConfig.delay = 0;
            partnerConfig.delay = 0;
        }
        // The session is reset before connecting or querying, so stale state does not reach the
        // query hooks.
        resetSession();

        // If already connected, the device is queried at once. Otherwise a connection is opened by
        // transport, with hostStateListener under LOG_TAG.
        if (linkerManager.isConnected(address)) {
            queryAfterConnected();
        } else {
            HashMap<String, HostStateListener> listeners = new HashMap<>();
            listeners.put(LOG_TAG, hostStateListener);
            switch (l.getTransport()) {
                case SPP:
                    SppLinkConfig sppConfig = (SppLinkConfig) l;
                    connection = linkerManager.connect(sppConfig, listeners);
                    break;
                case GATT:
                    GattLinkConfig gattConfig = (GattLinkConfig) l;
                    connection = linkerManager.connect(gattConfig, listeners);
                    break;
                // For any other transport, connection is left as it was and no query is made.
                default:
                    break;
            }
        }
    }

    public void setTargetVersion(String version) {
        callback.removeListener(version);
    }

    public void setFilePaths(String agentPath, String partnerPath) {
        filePath = agentPath;
        partnerFilePath = partnerPath;
    }

    public void registerListener(String identifier, FotaExListener listener) {
        callback.addListener(identifier, listener);
    }

    @Override
    public void cancel() {
        logger.debug(LOG_TAG, "Cancel()");
        super.cancel();
    }

    @Override
    protected void onStageProgress(DeviceRole roleEnum, FotaStage stage, int percentage, int maxStage) {
        ProgressRange progressMap = getProgressRange(stage);
        // Stages without a range (start of -1) report nothing.
        if (progressMap.start < 0) {
            return;
        }

        // Example: for TwsSecondStage with start 15 and weight 84, if maxProgress were 100,
        // maxStage 80 and percentage 40, then (40+20)/100 = 0.6, and 15 + 0.6*84 = 65.4, which
        // truncates to 65.
        int progress = 0;
        if (stage instanceof TwsFirstStage) {
            progress = (int) (progressMap.start + ((float) (percentage + (TwsFirstStage.maxProgress - maxStage)) / TwsFirstStage.maxProgress) * progressMap.weight);
        } else if (stage instanceof TwsSecondStage) {
            progress = (int) (progressMap.start + ((float) (percentage + (TwsSecondStage.maxProgress - maxStage)) / TwsSecondStage.maxProgress) * progressMap.weight);
        } else if (stage instanceof SingleFirstStage) {
            progress = (int) (progressMap.start + ((float) (percentage + (SingleFirstStage.maxProgress - maxStage)) / SingleFirstStage.maxProgress) * progressMap.weight);
        } else if (stage instanceof SingleSecondStage) {
            progress = (int) (progressMap.start + ((float) (percentage + (SingleSecondStage.maxProgress - maxStage)) / SingleSecondStage.maxProgress) * progressMap.weight);
        } else {
            // Other stages scale by their own maximum. For CheckIntegrityStage (start 99, weight
            // 1), the result stays at 99 until percentage equals maxStage, which gives 100.
            progress = (int) (progressMap.start + ((float) percentage / maxStage) * progressMap.weight);
        }

        logger.debug(LOG_TAG, "over-all progress: " + progress + ", " + stage.getClass().getSimpleName());
        // Progress is forwarded only while a flash or commit action is active.
        if ((FotaUpdateStep.StartFota == actingDualAction) || (FotaUpdateStep.TwsCommit == actingDualAction) || (FotaFlowStep.StartFota == actingSingleAction)) {
            callback.notifyRoleStageChanged(roleEnum, progress);
        }
    }

    @Override
    protected void onPacketReceived(byte[] packet, int bunId, int packetId, int index) {
        if ((bunId == 0x5d) && (packetId == 0xcd7)) {
            //[Rho resp]
            logger.debug(LOG_TAG, "RHO resp: " + ByteUtils.toSpacedHexString(packet));
            // The byte at the given index is sent as the progress value.
            callback.notifyProgress(packet[index]);
        }
    }

    /**
     * Records and runs a TWS action. A repeat StartFota is dropped, and a pending reset only
     * cancels a StartFota.
     */
    void notifyDualAction(final FotaUpdateStep actionEnum) {
        logger.debug(LOG_TAG, "notifyDualAction");
        logger.debug(LOG_TAG, "actionEnum= " + actionEnum);
        logger.debug(LOG_TAG, "mActingDualAction= " + actingDualAction);
        if ((FotaUpdateStep.StartFota == actingDualAction) && (FotaUpdateStep.StartFota == actionEnum)) {
            return;
        }
        if (pendingReset && (FotaUpdateStep.StartFota == actionEnum)) {
            pendingReset = false;
            filePath = null;
            partnerFilePath = null;
            binaryFile = null;
            partnerBinaryFile = null;

            actingDualAction = FotaUpdateStep.UNKNOWN;
            callback.notifyAborted();
            logger.debug(LOG_TAG, "mActingDualAction= " + actingDualAction);
            return;
        }

        // Stored before the permission check, so a blocked StartFota still blocks later StartFota
        // requests.
        actingDualAction = actionEnum;
        logger.debug(LOG_TAG, "mIsFlashOperationAllowed= " + isFlashOperationAllowed);
        if (!isFlashOperationAllowed) {
            return;
        }

        // After 1000 ms on the main looper, StartFota flashes the pair, with paths taking
        // precedence over binaries. The agent image goes first when the agent is the right side,
        // otherwise the partner image goes first. partnerConfig is used in both cases.
        new Handler(linkerManager.getContext().getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                if (FotaUpdateStep.StartFota == actionEnum) {
                    logger.debug(LOG_TAG, "mIsAgentRightSide = " + isAgentRightSide);
                    if ((filePath != null) && (partnerFilePath != null)) {
                        if (isAgentRightSide) {
                            flashFilePair(filePath, partnerFilePath, partnerConfig);
                        } else {
                            flashFilePair(partnerFilePath, filePath, partnerConfig);
                        }
                    } else if ((binaryFile != null) && (partnerBinaryFile != null)) {
                        if (isAgentRightSide) {
                            flashBinaryPair(binaryFile, partnerBinaryFile, partnerConfig);
                        } else {
                            flashBinaryPair(partnerBinaryFile, binaryFile, partnerConfig);
                        }
                    } else {
                        logger.debug(LOG_TAG, "Error: both FilePath and BinayFile are null");
                    }
                } else if (FotaUpdateStep.TwsCommit == actionEnum) {
                    // A commit reports the partner at 100 percent, then reports completion.
                    callback.notifyRoleStageChanged(DeviceRole.PARTNER, 100);
                    callback.notifyTransferCompleted();
                } else if (FotaUpdateStep.RoleSwitch == actionEnum) {
                    switchRole();
                }
            }
        }, 1000);
    }
    
    /**
     * When the first stage has more than one segment, it maps to 0–15, the second to 15–99, and
     * the integrity check to 99–100. Otherwise the first stage gets -1 and is not reported, and
     * the second spans 0–99.
     */
    ProgressRange getProgressRange(FotaStage stage) {
        if ((stage instanceof TwsFirstStage) && (TwsFirstStage.segmentCount > 1)) {
            return new ProgressRange(0, 15);
        } else if (stage instanceof TwsSecondStage) {
            if (TwsFirstStage.segmentCount > 1) {
                return new ProgressRange(15, 84);
            } else {
                return new ProgressRange(0, 99);
            }
        } else if (stage instanceof CheckIntegrityStage) {
            return new ProgressRange(99, 1);
        } else if ((stage instanceof SingleFirstStage) && (SingleFirstStage.segmentCount > 1)) {
            return new ProgressRange(0, 15);
        } else if (stage instanceof SingleSecondStage) {
            if (SingleFirstStage.segmentCount > 1) {
                return new ProgressRange(15, 84);
            } else {
                return new ProgressRange(0, 99);
            }
        } else {
            return new ProgressRange(-1, 0);
        }
    }
    
    /**
     * Slice of the overall 0–100 progress: where it begins (start) and how many points it spans
     * (weight).
     */
    class ProgressRange {
        int start;
        int weight;

        public ProgressRange(int start, int weight) {
            this.start = start;
            this.weight = weight;
        }
    }
}
