/*
 * Requests the LE link status with no parameters and, when the reply reports at least one link,
 * passes the first link's 6-byte address and its type byte to the session.
 */
package com.lorvevel.libfota.stage.common;

import com.lorvevel.libbase.RaceCommand.packet.PacketStatus;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libfota.FotaSession;
import com.lorvevel.libfota.constant.FotaCommand;
import com.lorvevel.libfota.stage.FotaStage;

import java.util.Arrays;

public class GetLeLinkStatusStage extends FotaStage {

    public GetLeLinkStatusStage(FotaSession session) {
        super(session);
        tag = "00_GetLeLinkStatus";
        commandId = 3282;
        typeFlag = 93;
        command = FotaCommand.GetLeLinkStatus;
    }

    @Override
    public void onResponse(int responseCommandId, byte[] responseData, byte status, int isCanceled) {
        log.info(tag, "resp status: " + status);
        // Replies under 15 bytes return before any state change, so the pending packet keeps
        // whatever state it had.
        if(responseData.length<15)
        {
            return;
        }
        RacePacket packet = pendingPackets.get(tag);
        if (status == 0) {
            // Index 7 holds the link count; the address is read from indexes 8 to 13 and the type
            // from index 14.
            int count=responseData[7];
            if(count>0){
                byte[] address = Arrays.copyOfRange(responseData, 8, 14);
                byte type=responseData[14];
                session.onLeLinkStatus(address,type);
                packet.setState(PacketStatus.Success);
            }
        } else {
            packet.setState(PacketStatus.NotSend);
        }
    }

    @Override
    public void sendRequest() {
        RacePacket getLeLinkStatusCmd = new RacePacket((byte) 90, commandId);
        sendQueue.offer(getLeLinkStatusCmd);
        pendingPackets.put(tag, getLeLinkStatusCmd);
    }
}
