/*
 * Asks the device for a client version and hands the returned bytes to the session as either the
 * agent's or the partner's version, chosen by the role byte in the reply. The request carries one
 * clientType byte; the reply is read as role at index 7, version length at index 8 and version
 * bytes from index 9.
 */
package com.lorvevel.libfota.stage.common;

import com.lorvevel.libbase.RaceCommand.packet.PacketStatus;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libbase.constant.DeviceRole;
import com.lorvevel.libfota.FotaSession;
import com.lorvevel.libfota.constant.FotaCommand;
import com.lorvevel.libfota.stage.FotaStage;

public class GetAgentClientVersionStage extends FotaStage {
    private byte clientType;

    public GetAgentClientVersionStage(FotaSession session, byte clientType) {
        super(session);
        DeviceRole.AGENT.getCode();
        tag = "00_GetAgentClientVersion";
        commandId = 7175;
        this.clientType = clientType;
        typeFlag = 93;
        command = FotaCommand.GetAgentClientVersion;
    }

    @Override
    public void onResponse(int responseCommandId, byte[] responseData, byte status, int isCanceled) {
        log.info(tag, "resp status: " + status);
        RacePacket packet = pendingPackets.get(tag);
        if (status != 0) {
            packet.setState(PacketStatus.NotSend);
            return;
        }
        packet.setState(PacketStatus.Success);

        // Replies shorter than 9 bytes, or with a zero length, still count as success but report
        // no version.
        if (responseData == null || responseData.length < 9) {
            return;
        }
        byte deviceRole = responseData[7];
        // Masking keeps a length byte above 127 positive, so it reads as up to 255.
        int verLen = responseData[8] & 0xFF;
        if (verLen == 0) {
            return;
        }
        // Guards the copy; e.g. a 12-byte reply holds at most 3 version bytes, so a length of 4 is
        // logged and dropped.
        if (verLen > responseData.length - 9) {
            log.warn(tag, "version length exceeds response size: " + verLen);
            return;
        }

        byte[] versionData = new byte[verLen];
        System.arraycopy(responseData, 9, versionData, 0, verLen);
        // A role matching neither code is ignored after the packet is already marked successful.
        if (deviceRole == DeviceRole.AGENT.getCode()) {
            session.onAgentVersion(versionData);
        } else if (deviceRole == DeviceRole.PARTNER.getCode()) {
            session.onPartnerVersion(versionData);
        }
    }

    @Override
    public void sendRequest() {
        byte[] parameters = { clientType };
        RacePacket cmd = new RacePacket((byte) 90, commandId, parameters);
        sendQueue.offer(cmd);
        pendingPackets.put(tag, cmd);
    }
}
