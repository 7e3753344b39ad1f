/*
 * Runs firmware updates on the session's own looper thread. Flash, query, commit and cancel calls,
 * link callbacks and timer tasks all post their work to one Handler, so the stage queue,
 * currentStage, afterStages and the answer timeout change on that thread. Stages run one at a
 * time: nextStage starts the head of the queue, sendQueued sends its packets, onFrame matches each
 * answer to it and resends refused packets, and stageDone moves on. When the queue empties, a
 * follow-up given through runStage runs, or otherwise the states are queried again. finish ends
 * any run and reports a failure to the shared listener manager.
 */
package com.lorvevel.libfota;

import android.os.Handler;
import android.os.HandlerThread;

import com.lorvevel.libbase.RaceCommand.constant.RaceCommandIds;
import com.lorvevel.libbase.RaceCommand.packet.PacketStatus;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libbase.constant.DeviceRole;
import com.lorvevel.libfota.constant.FotaCommand;
import com.lorvevel.libfota.constant.FotaResult;
import com.lorvevel.libfota.constant.PacketCodes;
import com.lorvevel.libfota.stage.FotaStage;
import com.lorvevel.libfota.stage.common.CancelStage;
import com.lorvevel.libfota.stage.common.CheckIntegrityStage;
import com.lorvevel.libfota.stage.common.GetAgentClientVersionStage;
import com.lorvevel.libfota.stage.common.GetLeLinkStatusStage;
import com.lorvevel.libfota.stage.common.StartStage;
import com.lorvevel.libfota.stage.common.WriteStateStage;
import com.lorvevel.libfota.stage.forSingle.SingleFirstStage;
import com.lorvevel.libfota.stage.forSingle.SingleSecondStage;
import com.lorvevel.libfota.stage.forTws.TwsComparePartitionStage;
import com.lorvevel.libfota.stage.forTws.TwsFirstStage;
import com.lorvevel.libfota.stage.forTws.TwsSecondStage;
import com.lorvevel.liblinker.LorvevelLinkerManager;
import com.lorvevel.liblinker.host.AbstractHost;
import com.lorvevel.liblinker.host.GeneralHost;
import com.lorvevel.liblinker.host.HostDataListener;
import com.lorvevel.liblinker.host.HostStateListener;
import com.lorvevel.liblinker.host.TxScheduler;
import com.lorvevel.liblogger.Logger;
import com.lorvevel.libutils.ByteUtils;
import com.lorvevel.libutils.Sha256Util;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Queue;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * One firmware update of a device, or of a TWS agent and partner, over a RACE link.
 * <p>
 * Once the link is initialized the session listens to its frames and queries the FOTA states
 * (QueryState 0x1C05 answers [state (2)], TwsQueryState 0x1C0A [agent (2), partner (2)], all
 * little-endian). A flash runs its stages one after another on the session's own thread: Start,
 * (single: the agent's version and the LE link status; TWS: the partition comparison,) erase,
 * program, CheckIntegrity and WriteState; then the states
 * are queried again. The image is flashed from address 0 in PARTITION-byte partitions: erase
 * (0x0430) and program (0x0402) requests name a role and an address, and their answers repeat them.
 * Commit is 0x1C02 [role], the role switch 0x0CD7. A packet answered with an error is sent again, at
 * most three times; no answer for ANSWER_TIMEOUT ms ends the run.
 */
public class FotaSession {
    /**
     * Serves as the log tag, the thread and timer name, and the key the data listener is
     * registered under.
     */
    private static final String TAG = "FotaSession";
    /**
     * e.g. a 10000-byte image splits into partitions at 0, 4096 and 8192, of 4096, 4096 and 1808
     * bytes.
     */
    public static final int PARTITION = 0x1000;
    /**
     * Counted by the Timer on the wall clock; each send and each matching answer restarts it.
     */
    static final int ANSWER_TIMEOUT = 10000;
    /**
     * Each is the commandId of a CommandStage, and onFrame accepts an answer only when its id
     * equals the current stage's commandId.
     */
    static final int CMD_QUERY_STATE = RaceCommandIds.RACE_CMD_1C05;
    static final int CMD_TWS_QUERY_STATE = RaceCommandIds.RACE_CMD_1C0A;
    static final int CMD_COMMIT = RaceCommandIds.RACE_CMD_1C02;
    static final int CMD_ROLE_SWITCH = RaceCommandIds.RACE_CMD_0CD7;

    /**
     * Per-role settings: the Start mode (non-zero: full) and the delay between packets, in ms.
     */
    public static class Cfg {
        /**
         * Passed to StartStage as a flag, mode != 0.
         */
        public int mode;
        /**
         * Read from currentConfig by sendQueued; zero or less sends a stage's whole queue back to
         * back.
         */
        public int delay;
    }

    protected final Logger logger = Logger.getInstance();
    protected String address;
    protected LorvevelLinkerManager linkerManager;
    /**
     * The head is the running stage: nextStage only peeks, and stageDone removes it once the stage
     * completes.
     */
    protected final Queue<FotaStage> stagesQueue = new ConcurrentLinkedQueue<>();
    /**
     * Selects the TWS state query over the single one and decides isAgentFirst.
     */
    protected boolean isTws;
    protected boolean pendingReset;
    protected boolean isFlashOperationAllowed;
    protected Cfg agentConfig = new Cfg();
    protected Cfg partnerConfig = new Cfg();
    protected DeviceRole role = DeviceRole.AGENT;
    /**
     * CODE_65535 is the starting value and also what le16 returns for an answer too short to carry
     * the field.
     */
    protected int historyState = PacketCodes.CODE_65535;
    protected int agentFotaState = PacketCodes.CODE_65535;
    protected int partnerFotaState = PacketCodes.CODE_65535;
    protected GeneralHost connection;
    /**
     * Keyed by partition start address in ascending order, as split inserts them; stages get these
     * same maps through FotaStage's constructor.
     */
    public final Map<Integer, FotaStage.PartitionEntry> agentEntries = new LinkedHashMap<>();
    public final Map<Integer, FotaStage.PartitionEntry> partnerEntries = new LinkedHashMap<>();

    /**
     * All session work is posted here, so the stage runner never runs on two threads at once.
     */
    private final Handler handler;
    /**
     * The only stage whose answers onFrame accepts; null while idle.
     */
    private FotaStage currentStage;
    /**
     * Replaced by the Cfg passed to each flash call; sendQueued takes its packet delay from it.
     */
    private Cfg currentConfig = agentConfig;
    /**
     * secondImage stays null for a single-image run; the image getters use that to tell the two
     * kinds apart.
     */
    private byte[] firstImage;
    private byte[] secondImage;
    /**
     * A daemon timer; its tasks only post back to the handler, so timed work still runs on the
     * session thread.
     */
    private final Timer timer = new Timer(TAG, true);
    /**
     * At most one timeout is pending; waitForAnswer cancels the previous one before arming a new
     * one.
     */
    private TimerTask answerTimeout;

    private final HostDataListener dataListener = new HostDataListener() {
        @Override
        public void onDataReceived(byte[] data) {
            // Frames arrive on the link's thread and are moved onto the session thread, so onFrame
            // never races the stage runner.
            handler.post(() -> onFrame(data));
        }

        @Override
        public void onScheduleTimeout(TxScheduler.TxData data) {
        }
    };

    protected final HostStateListener hostStateListener = new HostStateListener() {
        @Override
        public void onConnected() {
            handler.post(() -> linkerManager.isInitialized(address));
        }

        @Override
        public void onInitialized() {
            // The data listener is attached only once the link is initialized, so frames before
            // that are not seen; the state query follows at once.
            handler.post(() -> {
                AbstractHost host = linkerManager.getHost(address);
                host.addDataListener(TAG, dataListener);
                isFlashOperationAllowed = true;
                queryAfterConnected();
            });
        }

        @Override
        public void onWaitingConnectable() {
        }

        @Override
        public void onDisconnected() {
            // A disconnect during a stage ends the run as ABNORMALLY_DISCONNECTED; with no stage
            // running, nothing is reported.
            handler.post(() -> {
                isFlashOperationAllowed = false;
                if (currentStage != null) {
                    finish(currentStage.command, FotaResult.ABNORMALLY_DISCONNECTED);
                }
            });
        }

        @Override
        public void onError(int errorCode) {
            // Only logged; a stage waiting for an answer is still ended by the answer timeout.
            logger.warn(TAG, "link error " + errorCode);
        }
    };

    public FotaSession(String addr, LorvevelLinkerManager linkerManager) {
        this.address = addr;
        this.linkerManager = linkerManager;
        // Each session starts its own looper thread, on which every posted task runs.
        HandlerThread thread = new HandlerThread(TAG);
        thread.start();
        handler = new Handler(thread.getLooper());
    }

    public void attachListener(String tag, FotaListener listener) {
        // The manager is a shared singleton, so a listener added here also receives errors that
        // finish reports for any other session.
        FotaListenerManager.getInstance().addListener(tag, listener);
    }

    /* ---- settings: retryDelay spaces the resending of a refused packet ---- */

    private boolean autoReconnect, notifyEnabled, pollingEnabled;
    private int retryCount, retryDelay;

    public void setAutoReconnect(boolean autoReconnect) {
        this.autoReconnect = autoReconnect;
    }

    public void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
    }

    public void setRetryDelay(int retryDelay) {
        this.retryDelay = retryDelay;
    }

    public void setNotifyEnabled(boolean notifyEnabled) {
        this.notifyEnabled = notifyEnabled;
    }

    public void setPollingEnabled(boolean pollingEnabled) {
        this.pollingEnabled = pollingEnabled;
    }

    /**
     * Forgets the stages, images and states of an earlier run.
     */
    public void resetSession() {
        // Runs on the caller's thread rather than the handler; it leaves the images, afterStages
        // and cancelling as they are.
        stopWaiting();
        stagesQueue.clear();
        currentStage = null;
        agentEntries.clear();
        partnerEntries.clear();
        // The chained assignment sets all three states to CODE_65535.
        historyState = agentFotaState = partnerFotaState = PacketCodes.CODE_65535;
        role = DeviceRole.AGENT;
        // A static flag on RacePacket, so resetting it affects every packet built afterwards.
        RacePacket.setUseHeaderCode(false);
    }

    /* ---- state queries ---- */

    public void queryLater(int ms) {
        // switchRole uses this with 1000 ms after its stage completes.
        handler.postDelayed(this::queryAfterConnected, ms);
    }

    public void querySingleStates() {
        // Going through runStage matters: the follow-up replaces the default state query at the
        // end of the queue, which would otherwise query again without end.
        runStage(new CommandStage(this, FotaCommand.QueryState, CMD_QUERY_STATE, new byte[0]) {
            @Override
            void onData(byte[] frame) {
                // Bytes 7–8 are the first data bytes after the 7-byte frame header; e.g. 0x34 0x12
                // give 0x1234. onData runs only on status 0, so a refused answer leaves the state
                // unchanged.
                historyState = le16(frame, 7);
            }
        }, this::handleQueriedStates);
    }

    public void queryTwsStates() {
        runStage(new CommandStage(this, FotaCommand.TwsQueryState, CMD_TWS_QUERY_STATE, new byte[0]) {
            @Override
            void onData(byte[] frame) {
                // Agent at bytes 7–8, partner at 9–10; a frame too short for either field gives
                // CODE_65535 for it.
                agentFotaState = le16(frame, 7);
                partnerFotaState = le16(frame, 9);
            }
        }, this::handleTwsQueriedStates);
    }

    /**
     * Also called by nextStage when the queue empties with no follow-up, so every run ends with a
     * fresh state query.
     */
    protected void queryAfterConnected() {
        if (isTws) {
            queryTwsStates();
        } else {
            querySingleStates();
        }
    }

    /**
     * Empty hooks for subclasses, called on the session thread after a state query completes;
     * finish drops them when the query fails.
     */
    protected void handleQueriedStates() {
    }

    protected void handleTwsQueriedStates() {
    }

    /* ---- flashing ---- */

    public void flashFile(String path, Cfg config) {
        // The file is read on the caller's thread; a missing or unreadable file becomes null and
        // is reported as FOTA_BIN_FILE_NOT_FOUND.
        flashBinary(read(path), config);
    }

    public void flashBinary(byte[] image, Cfg config) {
        handler.post(() -> {
            // Checked on the session thread, so the failure goes through finish like any other.
            if (image == null || image.length == 0) {
                finish(FotaCommand.None, FotaResult.FOTA_BIN_FILE_NOT_FOUND);
                return;
            }
            firstImage = image;
            secondImage = null;
            currentConfig = config;
            split(image, agentEntries);
            // queueStages appends, so if another run is active these stages wait behind it; no
            // follow-up is set, so the states are queried after WriteState.
            queueStages(new StartStage(this, config.mode != 0), new GetAgentClientVersionStage(this, DeviceRole.AGENT.getCode()),
                    new GetLeLinkStatusStage(this), new SingleFirstStage(this), new SingleSecondStage(this),
                    new CheckIntegrityStage(this), new WriteStateStage(this, PacketCodes.CODE_529));
        });
    }

    public void flashFilePair(String first, String second, Cfg config) {
        flashBinaryPair(read(first), read(second), config);
    }

    /**
     * Flashes the agent with the first image and the partner with the second; only the partitions
     * whose SHA-256 differs from what the device holds are erased and programmed.
     */
    public void flashBinaryPair(byte[] first, byte[] second, Cfg config) {
        handler.post(() -> {
            if (first == null || first.length == 0 || second == null || second.length == 0) {
                finish(FotaCommand.None, FotaResult.FOTA_BIN_FILE_NOT_FOUND);
                return;
            }
            firstImage = first;
            secondImage = second;
            currentConfig = config;
            // Each image gets its own partition map; how a PartitionStage picks a map for a role
            // follows isAgentFirst.
            split(first, agentEntries);
            split(second, partnerEntries);
            queueStages(new StartStage(this, config.mode != 0), new TwsComparePartitionStage(this), new TwsFirstStage(this),
                    new TwsSecondStage(this), new CheckIntegrityStage(this), new WriteStateStage(this, PacketCodes.CODE_785));
        });
    }

    public void startSingleCommit() {
        // A commit stage has no follow-up: stageDone ends the run with SUCCESS, which reports
        // nothing to listeners and queries no states.
        handler.post(() -> queueStages(new CommandStage(this, FotaCommand.Commit, CMD_COMMIT, new byte[] {DeviceRole.AGENT.getCode()})));
    }

    public void startTwsCommit() {
        // DeviceRole.BOTH's code is the one-byte payload, where the single commit sends AGENT's.
        handler.post(() -> queueStages(new CommandStage(this, FotaCommand.TwsCommit, CMD_COMMIT, new byte[] {DeviceRole.BOTH.getCode()})));
    }

    /**
     * Hands the agent role over to the partner, then queries the states again.
     */
    public void switchRole() {
        // The query comes through the follow-up, so it runs 1 s after the switch succeeds, and not
        // at all if finish ends the stage.
        handler.post(() -> runStage(new CommandStage(this, FotaCommand.RoleSwitch, CMD_ROLE_SWITCH, new byte[0]),
                () -> queryLater(1000)));
    }

    /**
     * Stops the running stages at the next packet and asks the device to cancel; its answer ends
     * the run as USER_CANCELLED.
     */
    public void cancel() {
        // Set at once on the caller's thread, so send drops every packet still due, including
        // delayed sends and retries, before the posted cleanup runs. It is cleared inside the post
        // before CancelStage is queued, so the cancel request itself goes out.
        cancelling = true;
        handler.post(() -> {
            cancelling = false;
            stagesQueue.clear();
            stopWaiting();
            currentStage = null;
            // The queue was just cleared and currentStage nulled, so the session is idle and the
            // cancel stage starts at once.
            queueStages(new CancelStage(this, true, (byte) 0));
        });
    }

    /**
     * Ends the run: later stages are dropped, and a result other than SUCCESS goes to the
     * listeners as the error of the command.
     */
    public void finish(FotaCommand command, FotaResult result) {
        // Stopping the timeout and clearing afterStages here means no stale timeout fires and no
        // follow-up or state query runs after a failed stage.
        stopWaiting();
        stagesQueue.clear();
        currentStage = null;
        afterStages = null;
        RacePacket.setUseHeaderCode(false);
        logger.info(TAG, "finish " + command + ": " + result);
        // SUCCESS is only logged.
        if (result != FotaResult.SUCCESS) {
            FotaListenerManager.getInstance().notifyError(command, result);
        }
    }

    /**
     * Called after every matching answer with the share of the stage's packets in Success; e.g. 3
     * of 8 gives 37, by integer division.
     */
    protected void onStageProgress(DeviceRole role, FotaStage stage, int percentage, int maxStage) {
    }

    /**
     * Receives every frame of at least 7 bytes, before it is matched to a stage; 7 is the offset
     * where the data begins.
     */
    protected void onPacketReceived(byte[] packet, int header, int id, int index) {
    }

    /* ---- what the stages ask ---- */

    public byte getRegion() {
        return 0;
    }

    /**
     * Goes into byte 1 of every PartitionStage payload.
     */
    public byte getStorageType() {
        return 0;
    }

    public boolean isFullUpdate() {
        return true;
    }

    public boolean isRightFirst() {
        return false;
    }

    /**
     * Whether the first image of a pair is the agent's. FotaManager hands the right side's image
     * first, and the agent counts as the left side while nothing reports otherwise. A single
     * device's image is the agent's.
     */
    public boolean isAgentFirst() {
        // For a single device this is true, so a PartitionStage takes the agent's packets from
        // agentEntries. In a TWS run it is false, so a PartitionStage reads partnerEntries for the
        // agent role and agentEntries for the partner role.
        return !isTws;
    }

    /**
     * The room each image has on the device.
     */
    public int getLeftLimit() {
        // 0x400000 bytes is 4194304, room for 1024 partitions of PARTITION bytes.
        return 0x400000;
    }

    public int getRightLimit() {
        return 0x400000;
    }

    public InputStream getCombinedImage() {
        // Only a single-image run has a combined image; each call returns a new stream from the
        // start of the same array.
        return secondImage == null && firstImage != null ? new ByteArrayInputStream(firstImage) : null;
    }

    public InputStream getLeftImage() {
        // Left is the first image and right the second; both are null outside a pair run.
        return secondImage == null ? null : new ByteArrayInputStream(firstImage);
    }

    public InputStream getRightImage() {
        return secondImage == null ? null : new ByteArrayInputStream(secondImage);
    }

    public void onAgentVersion(byte[] version) {
        logger.info(TAG, "agent version " + ByteUtils.toPrintableString(version));
    }

    public void onPartnerVersion(byte[] version) {
        logger.info(TAG, "partner version " + ByteUtils.toPrintableString(version));
    }

    public void onLeLinkStatus(byte[] address, byte type) {
        logger.info(TAG, "LE link " + ByteUtils.toSpacedHexString(address) + " type " + type);
    }

    public void setModelName(String modelName) {
        logger.info(TAG, "model " + modelName);
    }

    /* ---- the stage runner ---- */

    private Runnable afterStages;
    private volatile boolean cancelling;

    private void runStage(FotaStage stage, Runnable then) {
        handler.post(() -> {
            // afterStages holds one follow-up, run only when the whole queue empties; a second
            // runStage before then replaces the first.
            afterStages = then;
            queueStages(stage);
        });
    }

    private void queueStages(FotaStage... stages) {
        // Checked before adding: a busy session only queues, and the new stages start when
        // stageDone reaches them.
        boolean idle = stagesQueue.isEmpty() && currentStage == null;
        stagesQueue.addAll(Arrays.asList(stages));
        if (idle) {
            nextStage();
        }
    }

    private void nextStage() {
        // Peek, not poll: the running stage stays in the queue so queueStages sees the session as
        // busy.
        currentStage = stagesQueue.peek();
        if (currentStage == null) {
            stopWaiting();
            Runnable then = afterStages;
            afterStages = null;
            if (then != null) {
                then.run();
            } else {
                // The state queries go through runStage with a follow-up, so the end of a query
                // runs its handler instead of querying again.
                queryAfterConnected();
            }
            return;
        }
        FotaStage stage = currentStage;
        // initialize may already fail the stage through resultCode, and then no packet is sent.
        stage.initialize();
        if (stage.resultCode != null && stage.resultCode != FotaResult.SUCCESS) {
            finish(stage.command, stage.resultCode);
            return;
        }
        stage.sendRequest();
        // A stage that queued nothing, e.g. a PartitionStage with no partition to update,
        // completes at once without waiting for an answer.
        if (stage.pendingPackets.isEmpty()) {
            stageDone(stage);
            return;
        }
        sendQueued(stage);
    }

    private void sendQueued(FotaStage stage) {
        RacePacket packet = stage.sendQueue.poll();
        // Drops a delayed send for a stage that has ended or been replaced in the meantime.
        if (packet == null || stage != currentStage) {
            return;
        }
        send(packet);
        // Packets are pipelined without waiting for answers: with a 10 ms delay, three packets go
        // out at about 0, 10 and 20 ms.
        if (currentConfig.delay > 0) {
            // Timed on the wall clock, as the answer timeout is: a simulated host may run its uptime
            // clock ahead of it.
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    handler.post(() -> sendQueued(stage));
                }
            }, currentConfig.delay);
        } else {
            // Without a delay it calls itself, so the whole queue goes out in one handler turn.
            sendQueued(stage);
        }
    }

    private void send(RacePacket packet) {
        // A dropped packet arms no timeout, so a cancel leaves no stale timeout behind.
        if (cancelling) {
            return;
        }
        // The packet keeps its own send count, and onFrame asks it through isRetryExhausted before
        // sending it again.
        packet.incrementSendCount();
        packet.setState(PacketStatus.Sent);
        waitForAnswer();
        linkerManager.send(address, packet.encode());
    }

    /**
     * Ends the run when the current stage gets no answer for ANSWER_TIMEOUT ms.
     */
    private void waitForAnswer() {
        // The previous timeout is cancelled first so that only the latest send or answer counts.
        stopWaiting();
        FotaStage stage = currentStage;
        answerTimeout = new TimerTask() {
            @Override
            public void run() {
                handler.post(() -> {
                    // A cancelled TimerTask may already have posted; checking that it is still the
                    // armed task for the same stage makes a stale one do nothing.
                    if (answerTimeout == this && currentStage == stage) {
                        finish(stage.command, FotaResult.RESPONSE_TIMEOUT);
                    }
                });
            }
        };
        timer.schedule(answerTimeout, ANSWER_TIMEOUT);
    }

    private void stopWaiting() {
        if (answerTimeout != null) {
            answerTimeout.cancel();
            answerTimeout = null;
        }
    }

    private void onFrame(byte[] frame) {
        // Frame layout: type at byte 1, command id little-endian at 4–5, status at 6, data from 7;
        // shorter frames carry no status and are dropped.
        if (frame.length < 7) {
            return;
        }
        int type = frame[1] & 0xFF;
        int id = le16(frame, 4);
        onPacketReceived(frame, type, id, 7);
        FotaStage stage = currentStage;
        // The cast compares as signed bytes, so a type of 0x80 or above still matches a negative
        // typeFlag.
        if (stage == null || (byte) type != stage.typeFlag || id != stage.commandId) {
            return;
        }
        waitForAnswer();
        // The whole frame is passed, so a stage counts data offsets from the frame start
        // (PartitionStage reads the role at 7 and the address at 8–11); the last argument is the
        // frame length.
        stage.onResponse(id, frame, frame[6], frame.length);
        // The stage may have ended the run from inside onResponse; nothing more is done for it
        // then.
        if (stage != currentStage) {
            return;
        }
        if (stage.aborted) {
            finish(stage.command, stage.resultCode != null ? stage.resultCode : FotaResult.ERROR_STATUS);
            return;
        }
        int done = 0;
        for (RacePacket packet : stage.pendingPackets.values()) {
            if (packet.getState() == PacketStatus.Success) {
                done++;
            } else if (packet.getState() == PacketStatus.NotSend && !stage.sendQueue.contains(packet)) {
                if (packet.isRetryExhausted()) {
                    finish(stage.command, FotaResult.ERROR_STATUS);
                    return;
                }
                // Marked Sent at once so that a later answer within retryDelay does not schedule
                // the same packet twice.
                packet.setState(PacketStatus.Sent);
                handler.postDelayed(() -> {
                    if (stage == currentStage) {
                        send(packet);
                    }
                }, retryDelay);
            }
        }
        onStageProgress(role, stage, done * 100 / stage.pendingPackets.size(), 100);
        // isComparisonDone lets a stage hold back completion even when all its packets have
        // succeeded; by default it does not.
        if (done == stage.pendingPackets.size() && stage.isComparisonDone()) {
            stageDone(stage);
        }
    }

    private void stageDone(FotaStage stage) {
        // Removes the finished stage from the head, which nextStage only peeked.
        stagesQueue.poll();
        if (stage.command == FotaCommand.Commit || stage.command == FotaCommand.TwsCommit) {
            finish(stage.command, FotaResult.SUCCESS);
            return;
        }
        nextStage();
    }

    /**
     * One request whose answer carries data the session reads.
     */
    private static class CommandStage extends FotaStage {
        private final byte[] payload;

        CommandStage(FotaSession session, FotaCommand command, int commandId, byte[] payload) {
            super(session);
            // The tag is the key in both sendRequest and FotaStage.onResponse, which is how the
            // default handler finds the single packet.
            this.tag = command.name();
            this.command = command;
            this.commandId = commandId;
            this.payload = payload;
        }

        @Override
        public void sendRequest() {
            RacePacket packet = createPacket(payload);
            sendQueue.offer(packet);
            pendingPackets.put(tag, packet);
        }

        @Override
        public void onResponse(int responseCommandId, byte[] responseData, byte status, int isCanceled) {
            // super marks the packet Success on status 0, or NotSend so onFrame resends it; only a
            // successful answer reaches onData.
            super.onResponse(responseCommandId, responseData, status, isCanceled);
            if (status == 0) {
                onData(responseData);
            }
        }

        void onData(byte[] frame) {
        }
    }

    /* ---- images ---- */

    private static byte[] read(String path) {
        try {
            // Any IOException gives null, which the flash calls report as FOTA_BIN_FILE_NOT_FOUND.
            return Files.readAllBytes(Paths.get(path));
        } catch (IOException e) {
            return null;
        }
    }

    private static void split(byte[] image, Map<Integer, FotaStage.PartitionEntry> entries) {
        // Cleared first so that partitions of an earlier, longer image do not remain.
        entries.clear();
        for (int address = 0; address < image.length; address += PARTITION) {
            // A new entry has needUpdate true and skip false, so every partition is flashed unless
            // a stage changes that.
            FotaStage.PartitionEntry entry = new FotaStage.PartitionEntry();
            entry.address = ByteUtils.intToBytes(address);
            entry.data = Arrays.copyOfRange(image, address, Math.min(image.length, address + PARTITION));
            entry.length = entry.data.length;
            entry.sha256 = Sha256Util.sha256(entry.data);
            entries.put(address, entry);
        }
    }

    private static int le16(byte[] b, int at) {
        // Little-endian: bytes 0x34 0x12 give 0x1234; fewer than two bytes at the offset give
        // CODE_65535.
        return b.length < at + 2 ? PacketCodes.CODE_65535 : (b[at] & 0xFF) | (b[at + 1] & 0xFF) << 8;
    }
}
