/*
 * Sends a 16-bit state value as a two-byte parameter and defines no response handling of its own.
 */
package com.lorvevel.libfota.stage.common;

import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libfota.FotaSession;
import com.lorvevel.libfota.constant.FotaCommand;
import com.lorvevel.libfota.stage.FotaStage;

public class WriteStateStage extends FotaStage {
    private int stateValue;

    public WriteStateStage(FotaSession session, int stateValue) {
        super(session);
        tag = "00_WriteState";
        commandId = 7174;
        typeFlag = 91;
        this.stateValue = stateValue;
        command = FotaCommand.WriteState;
    }

    @Override
    public void sendRequest() {
        // Low byte first: 0x1234 is sent as {0x34, 0x12}, and bits above 16 are dropped.
        byte lowVal = (byte) (stateValue & 0xFF);
        byte highVal = (byte) ((stateValue >> 8) & 0xFF);
        byte[] parameters = { lowVal, highVal };
        RacePacket writeStateCmd = new RacePacket((byte) 90, commandId, parameters);
        sendQueue.offer(writeStateCmd);
        pendingPackets.put(tag, writeStateCmd);
    }
}
