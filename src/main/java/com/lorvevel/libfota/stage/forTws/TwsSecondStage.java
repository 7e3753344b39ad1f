/*
 * Programs on both AGENT and PARTNER through SingleSecondStage's protected constructor, so it
 * keeps that commandId and the same chunked packets and changes only tag and command.
 * setSegmentCount writes this class's own static field.
 */
package com.lorvevel.libfota.stage.forTws;

import com.lorvevel.libbase.constant.DeviceRole;
import com.lorvevel.libfota.FotaSession;
import com.lorvevel.libfota.constant.FotaCommand;
import com.lorvevel.libfota.stage.forSingle.SingleSecondStage;

/**
 * Programs, on agent and partner, the partitions the comparison found different.
 */
public class TwsSecondStage extends SingleSecondStage {
    public static int maxProgress = 100;
    public static int segmentCount;

    public TwsSecondStage(FotaSession session) {
        super(session, DeviceRole.AGENT, DeviceRole.PARTNER);
        tag = "21_TwsProgram";
        command = FotaCommand.TwsProgramDiffFotaStorage;
    }

    @Override
    protected void setSegmentCount(int count) {
        segmentCount = count;
    }
}
