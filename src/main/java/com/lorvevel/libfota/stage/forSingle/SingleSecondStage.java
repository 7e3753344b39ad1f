/*
 * Queues program requests: queue() splits each partition entry's data into CHUNK-byte slices and
 * sends each through queuePacket at the entry's address plus the slice offset. For example, a
 * 2500-byte entry at 0x1000 sends 1024 bytes at 0x1000, 1024 at 0x1400 and 452 at 0x1800, and a
 * zero length sends nothing. The constructors work as in SingleFirstStage, with commandId fixed by
 * the protected one.
 */
package com.lorvevel.libfota.stage.forSingle;

import com.lorvevel.libbase.RaceCommand.constant.RaceCommandIds;
import com.lorvevel.libbase.constant.DeviceRole;
import com.lorvevel.libfota.FotaSession;
import com.lorvevel.libfota.constant.FotaCommand;
import com.lorvevel.libfota.stage.PartitionStage;
import com.lorvevel.libutils.ByteUtils;

import java.util.Arrays;

/**
 * Programs the erased partitions, CHUNK bytes a request: [role, storage type, address (4), data].
 */
public class SingleSecondStage extends PartitionStage {
    public static final int CHUNK = 1024;
    public static int maxProgress = 100;
    public static int segmentCount;

    public SingleSecondStage(FotaSession session) {
        this(session, DeviceRole.AGENT);
        tag = "11_Program";
        command = FotaCommand.ProgramDiffFotaStorage;
    }

    protected SingleSecondStage(FotaSession session, DeviceRole... roles) {
        super(session, roles);
        commandId = RaceCommandIds.RACE_CMD_0402;
    }

    @Override
    protected void queue(DeviceRole role, PartitionEntry entry) {
        int address = ByteUtils.littleEndianBytesToInt(entry.address);
        for (int offset = 0; offset < entry.length; offset += CHUNK) {
            queuePacket(role, address + offset, Arrays.copyOfRange(entry.data, offset, Math.min(entry.length, offset + CHUNK)));
        }
    }

    @Override
    protected void setSegmentCount(int count) {
        segmentCount = count;
    }
}
