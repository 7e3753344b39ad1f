/*
 * Sends one request carrying the session's region byte; on a zero status it marks the pending
 * packet successful and logs the storage type from the reply, otherwise it marks the packet
 * NotSend.
 */
package com.lorvevel.libfota.stage.common;

import com.lorvevel.libbase.RaceCommand.packet.PacketStatus;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libfota.FotaSession;
import com.lorvevel.libfota.constant.FotaCommand;
import com.lorvevel.libfota.stage.FotaStage;

public class CheckIntegrityStage extends FotaStage {

    public CheckIntegrityStage(FotaSession session) {
        super(session);
        tag = "00_CheckIntegrity";
        commandId = 7169;
        typeFlag = 91;
        command = FotaCommand.CheckIntegrity;
    }

    @Override
    public void onResponse(int responseCommandId, byte[] responseData, byte status, int isCanceled) {
        log.info(tag, "resp status: " + status);
        RacePacket packet = pendingPackets.get(tag);
        if (status == 0) {
            packet.setState(PacketStatus.Success);
            // Byte 7 of the reply holds the storage type; it is only logged and not stored on the
            // session.
            byte storageType =responseData[7];
            log.info(tag, "storageType:"+storageType);
        } else {
            packet.setState(PacketStatus.NotSend);
        }
    }

    @Override
    public void sendRequest() {
        // The single parameter is the region the session reports.
        byte[] parameters = { session.getRegion() };
        RacePacket checkIntegrityCmd = new RacePacket((byte) 90, commandId, parameters);
        sendQueue.offer(checkIntegrityCmd);
        pendingPackets.put(tag, checkIntegrityCmd);
    }
}
