/*
 * Sends a cancel request for the update flow and, when the device answers with status zero,
 * finishes the session as user-cancelled. sendRequest queues the packet and stores it under the
 * stage tag so onResponse can look it up and mark it; any nonzero status marks it NotSend instead.
 */
package com.lorvevel.libfota.stage.common;

import com.lorvevel.libbase.RaceCommand.packet.PacketStatus;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libfota.FotaSession;
import com.lorvevel.libfota.constant.FotaCommand;
import com.lorvevel.libfota.constant.FotaResult;
import com.lorvevel.libfota.stage.FotaStage;

//FOTA cancel cmd
public class CancelStage extends FotaStage {

    private byte cancelType;
    private boolean immediate;

    public CancelStage(FotaSession session, boolean immediate, byte cancelType) {
        super(session);
        tag = "00_Cancel";
        commandId = 7171;
        typeFlag = 91;
        this.immediate = immediate;
        this.cancelType = cancelType;
        command = FotaCommand.Cancel;
    }

    @Override
    public void onResponse(int responseCommandId, byte[] responseData, byte status, int isCanceled) {
        log.info(tag, "resp status: " + status);
        RacePacket packet = pendingPackets.get(tag);
        if (status == 0) {
            packet.setState(PacketStatus.Success);
            // Header codes are switched back off before finishing, undoing the static flag that
            // StartStage turns on when it sends.
            RacePacket.setUseHeaderCode(false);
            session.finish(FotaCommand.None, FotaResult.USER_CANCELLED);
        } else {
            packet.setState(PacketStatus.NotSend);
        }
    }

    @Override
    public void sendRequest() {
        // Immediate cancel is sent as mode 3, otherwise 1; e.g. immediate false with cancelType 2
        // gives parameters {7, 1, 2}.
        byte mode = (byte) (immediate ? 3 : 1);
        byte[] parameters = { 7, mode, cancelType };
        RacePacket agentCancelRequestCmd = new RacePacket((byte) 90, 7171, parameters);
        sendQueue.offer(agentCancelRequestCmd);
        pendingPackets.put(tag, agentCancelRequestCmd);
    }
}
