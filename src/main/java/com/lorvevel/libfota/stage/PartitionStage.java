package com.lorvevel.libfota.stage;

import com.lorvevel.libbase.RaceCommand.packet.PacketStatus;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libbase.constant.DeviceRole;
import com.lorvevel.libfota.FotaSession;
import com.lorvevel.libutils.ByteUtils;

import java.util.Arrays;
import java.util.Map;

/**
 * A stage that sends one packet a piece of the partitions that need updating, for each of its
 * roles. A packet's payload starts with [role, storage type, address (4, little-endian)]; its
 * answer's data with [role, address (4)], which picks the packet it answers.
 */
public abstract class PartitionStage extends FotaStage {
    private final DeviceRole[] roles;

    protected PartitionStage(FotaSession session, DeviceRole... roles) {
        super(session);
        this.roles = roles;
    }

    /**
     * Queues the packets for one partition of the role's image.
     */
    protected abstract void queue(DeviceRole role, PartitionEntry entry);

    protected abstract void setSegmentCount(int count);

    @Override
    public void sendRequest() {
        int count = 0;
        for (DeviceRole role : roles) {
            Map<Integer, PartitionEntry> entries = (role == DeviceRole.AGENT) == session.isAgentFirst() ? agentEntries : partnerEntries;
            for (PartitionEntry entry : entries.values()) {
                if (!entry.skip && entry.needUpdate) {
                    queue(role, entry);
                    count++;
                }
            }
        }
        setSegmentCount(count);
    }

    protected void queuePacket(DeviceRole role, int address, byte[] data) {
        byte[] addressBytes = ByteUtils.intToBytes(address);
        byte[] payload = new byte[6 + data.length];
        payload[0] = role.getCode();
        payload[1] = session.getStorageType();
        System.arraycopy(addressBytes, 0, payload, 2, 4);
        System.arraycopy(data, 0, payload, 6, data.length);
        RacePacket packet = createPacket(payload);
        sendQueue.offer(packet);
        pendingPackets.put(key(role.getCode(), addressBytes), packet);
    }

    @Override
    public void onResponse(int responseCommandId, byte[] responseData, byte status, int isCanceled) {
        if (responseData.length < 12) {
            return;
        }
        RacePacket packet = pendingPackets.get(key(responseData[7], Arrays.copyOfRange(responseData, 8, 12)));
        if (packet != null) {
            packet.setState(status == 0 ? PacketStatus.Success : PacketStatus.NotSend);
        }
    }

    private static String key(byte role, byte[] address) {
        return ByteUtils.byteToHex(role) + ByteUtils.toHexLowerString(address);
    }
}
