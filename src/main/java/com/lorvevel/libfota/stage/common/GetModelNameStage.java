/*
 * Requests a model name by sending modelId as a short parameter and, when the reply's length field
 * exceeds 40, stores the printable text of reply bytes 28 to 47 as the session's model name. A
 * shorter reply marks the packet NotSend so it can be sent again.
 */
package com.lorvevel.libfota.stage.common;

import com.lorvevel.libbase.RaceCommand.packet.PacketStatus;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libfota.FotaSession;
import com.lorvevel.libfota.constant.FotaCommand;
import com.lorvevel.libfota.stage.FotaStage;
import com.lorvevel.libutils.ByteUtils;

import java.util.Arrays;

public class GetModelNameStage extends FotaStage {

    private int modelId = 62720;

    public GetModelNameStage(FotaSession session) {
        super(session);
        tag = "00_GetModelName";
        command = FotaCommand.GetModelName;
    }


    @Override
    public void onResponse(int responseCommandId, byte[] responseData, byte status, int isCanceled) {
        // The length field comes from reply bytes 2 and 3, passed to bytesToShort with byte 3
        // first.
        short length = ByteUtils.bytesToShort(responseData[3], responseData[2]);
        log.info(tag, "resp length: " + length);
        RacePacket packet = pendingPackets.get(tag);
        if (length > 40) {
            Arrays.copyOfRange(responseData, 8, 28);
            byte[] response = Arrays.copyOfRange(responseData, 28, 48);
            String modelName =ByteUtils.toPrintableString(response);
            session.setModelName(modelName);
            // Success also flags the name as received and clears the inherited retry counter.
            nameReceived = true;
            retryCount = 0;
            packet.setState(PacketStatus.Success);
        } else {
            packet.setState(PacketStatus.NotSend);
        }
    }

    @Override
    public void sendRequest() {
        // The cast keeps the low 16 bits of modelId, so its value above 32767 survives as the same
        // bit pattern.
        byte[] parameters = ByteUtils.shortToBytes((short) modelId);
        RacePacket getModelNameCmd = createPacket(parameters);
        sendQueue.offer(getModelNameCmd);
        pendingPackets.put(tag, getModelNameCmd);
    }
}
