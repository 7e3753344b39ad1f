package com.lorvevel.libfota.stage;

import com.lorvevel.libbase.RaceCommand.packet.PacketStatus;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libfota.FotaListenerManager;
import com.lorvevel.libfota.FotaSession;
import com.lorvevel.libfota.constant.FotaCommand;
import com.lorvevel.libfota.constant.FotaResult;
import com.lorvevel.libfota.stage.model.StageSet;
import com.lorvevel.liblogger.Logger;

import java.util.ArrayDeque;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Queue;

/**
 * One step of an update. sendRequest puts its RACE packets into sendQueue and pendingPackets; the
 * session sends them and hands each answer whose type flag and command id are the stage's to
 * onResponse, which marks its packet Success, or NotSend to have it sent again. The stage is done
 * when every pending packet is Success, and fails when aborted is set.
 */
public abstract class FotaStage {
    public String tag = "";
    public int commandId;
    public byte typeFlag = 91;
    public FotaCommand command = FotaCommand.Unknown;
    protected final Logger log = Logger.getInstance();
    public final Map<String, RacePacket> pendingPackets = new LinkedHashMap<>();
    public final Queue<RacePacket> sendQueue = new ArrayDeque<>();
    protected final FotaSession session;
    public boolean aborted;
    protected boolean nameReceived;
    protected int retryCount;
    public FotaResult resultCode;
    protected final FotaListenerManager listener = FotaListenerManager.getInstance();
    protected final Map<Integer, PartitionEntry> agentEntries;
    protected final Map<Integer, PartitionEntry> partnerEntries;
    public StageSet targetStages = StageSet.None;

    /**
     * A piece of an image as it is flashed: its address on the device, its bytes and their SHA-256.
     */
    public static class PartitionEntry {
        public boolean skip;
        public boolean needUpdate = true;
        public byte[] address;
        public byte[] sha256;
        public byte[] data;
        public int length;
    }

    protected FotaStage(FotaSession session) {
        this.session = session;
        this.agentEntries = session.agentEntries;
        this.partnerEntries = session.partnerEntries;
    }

    public void initialize() {
    }

    /**
     * Queues the stage's packets; a stage may queue them in initialize instead.
     */
    public void sendRequest() {
    }

    /**
     * By default the stage's one packet succeeds on status 0.
     */
    public void onResponse(int responseCommandId, byte[] responseData, byte status, int isCanceled) {
        RacePacket packet = pendingPackets.get(tag);
        if (packet != null) {
            packet.setState(status == 0 ? PacketStatus.Success : PacketStatus.NotSend);
        }
    }

    public boolean isComparisonDone() {
        return true;
    }

    protected RacePacket createPacket(byte[] payload) {
        return new RacePacket((byte) 90, commandId, payload);
    }
}
