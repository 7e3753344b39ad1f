/*
 * Queues erase requests: for each partition entry and role, queue() turns the entry's
 * little-endian address into an int and passes it, with the length as bytes, to PartitionStage's
 * queuePacket. The public constructor targets only AGENT and sets this stage's tag and command.
 * The protected one takes the roles and fixes commandId, and TwsFirstStage builds on it.
 */
package com.lorvevel.libfota.stage.forSingle;

import com.lorvevel.libbase.RaceCommand.constant.RaceCommandIds;
import com.lorvevel.libbase.constant.DeviceRole;
import com.lorvevel.libfota.FotaSession;
import com.lorvevel.libfota.constant.FotaCommand;
import com.lorvevel.libfota.stage.PartitionStage;
import com.lorvevel.libutils.ByteUtils;

/**
 * Erases the partitions that the new image changes: one request a partition,
 * [role, storage type, address (4), length (4)].
 */
public class SingleFirstStage extends PartitionStage {
    public static int maxProgress = 100;
    public static int segmentCount;

    public SingleFirstStage(FotaSession session) {
        this(session, DeviceRole.AGENT);
        tag = "10_Erase";
        command = FotaCommand.DiffFlashPartitionEraseStorage;
    }

    protected SingleFirstStage(FotaSession session, DeviceRole... roles) {
        super(session, roles);
        commandId = RaceCommandIds.RACE_CMD_0430;
    }

    @Override
    protected void queue(DeviceRole role, PartitionEntry entry) {
        queuePacket(role, ByteUtils.littleEndianBytesToInt(entry.address), ByteUtils.intToBytes(entry.length));
    }

    @Override
    protected void setSegmentCount(int count) {
        segmentCount = count;
    }
}
