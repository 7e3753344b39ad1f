/*
 * Sends LE connection parameters for a 6-byte address and counts the reply as success only when
 * the address it echoes matches. The constructor keeps a byte-reversed copy of the given params,
 * which is both written into the request and compared with reply bytes 9 to 14. It uses the same
 * command id as GetLeLinkStatusStage.
 */
package com.lorvevel.libfota.stage.common;

import com.lorvevel.libbase.RaceCommand.packet.PacketStatus;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libfota.FotaSession;
import com.lorvevel.libfota.constant.FotaCommand;
import com.lorvevel.libfota.stage.FotaStage;

import java.util.Arrays;

public class SetLeConnectionParamStage extends FotaStage {
    byte [] expectedParams;
    byte paramsFlag;
    public SetLeConnectionParamStage(FotaSession session,byte[] params,byte flag) {
        super(session);
        tag = "00_SetLeConnectionParam";
        commandId = 3282;
        typeFlag = 93;
        expectedParams=params.clone();
        // Swaps ends toward the middle; e.g. {1,2,3,4,5,6} becomes {6,5,4,3,2,1}, while the clone
        // leaves the caller's array unchanged.
        for (int i = 0; i < expectedParams.length / 2; i++) {
            byte b = expectedParams[i];
            expectedParams[i] = expectedParams[expectedParams.length - 1 - i];
            expectedParams[expectedParams.length - 1 - i] = b;
        }
        paramsFlag=flag;
        command = FotaCommand.SetLeConnectionParam;
    }

    @Override
    public void onResponse(int responseCommandId, byte[] responseData, byte status, int isCanceled) {
        log.info(tag, "resp status: " + status);
        // Short replies return without touching the packet state, as do a zero count and a
        // mismatched address below.
        if(responseData.length<15)
        {
            return;
        }
        RacePacket packet = pendingPackets.get(tag);
        if (status == 0) {
            int count=responseData[7];
            if(count>0){
                byte mask=responseData[8];
                byte[] params = Arrays.copyOfRange(responseData, 9, 15);
                // A mismatch leaves the packet in its current state instead of marking it NotSend.
                boolean ok =Arrays.equals(this.expectedParams,params);
                if(ok){
                    packet.setState(PacketStatus.Success);
                }
            }
        } else {
            packet.setState(PacketStatus.NotSend);
        }
    }

    @Override
    public void sendRequest() {
        byte[] min = {0x0C, 0x00};
        byte[] max = {0x0C, 0x00};
        byte[] latency = {0x00, 0x00};
        byte[] timeout = {0x00, 0x02};
        // Fifteen bytes: the flag at 0, six address bytes at 1 to 6, then min, max, latency and
        // timeout at 7, 9, 11 and 13; params must hold at least 6 bytes or the copy throws.
        byte[] parameters = new byte[1 + 6 + 2 + 2 + 2 + 2];
        parameters[0] = paramsFlag;
        System.arraycopy(this.expectedParams, 0, parameters, 1, 6);
        System.arraycopy(min, 0, parameters, 7, 2);
        System.arraycopy(max, 0, parameters, 9, 2);
        System.arraycopy(latency, 0, parameters, 11, 2);
        System.arraycopy(timeout, 0, parameters, 13, 2);
        RacePacket setLeConnectionParamCmd = new RacePacket((byte) 90, commandId, parameters);
        sendQueue.offer(setLeConnectionParamCmd);
        pendingPackets.put(tag, setLeConnectionParamCmd);
    }
}
