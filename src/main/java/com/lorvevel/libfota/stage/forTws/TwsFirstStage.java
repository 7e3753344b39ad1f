/*
 * Erases on both AGENT and PARTNER through SingleFirstStage's protected constructor, so it keeps
 * that commandId and the same erase packets and changes only tag and command. setSegmentCount
 * writes this class's own static field.
 */
package com.lorvevel.libfota.stage.forTws;

import com.lorvevel.libbase.constant.DeviceRole;
import com.lorvevel.libfota.FotaSession;
import com.lorvevel.libfota.constant.FotaCommand;
import com.lorvevel.libfota.stage.forSingle.SingleFirstStage;

/**
 * Erases, on agent and partner, the partitions the comparison found different.
 */
public class TwsFirstStage extends SingleFirstStage {
    public static int maxProgress = 100;
    public static int segmentCount;

    public TwsFirstStage(FotaSession session) {
        super(session, DeviceRole.AGENT, DeviceRole.PARTNER);
        tag = "20_TwsErase";
        command = FotaCommand.TwsDiffFlashPartitionEraseStorage;
    }

    @Override
    protected void setSegmentCount(int count) {
        segmentCount = count;
    }
}
