/*
 * Sends the start command for the update flow and, on the reply, checks the image sizes against
 * per-side limits before accepting it. Limits come from the session minus 4096 and are swapped
 * between sides when the session runs right side first; sizes come either from the combined image
 * for both sides or from the separate images. An oversize image, a stream error or a nonzero
 * status sets aborted and turns header codes off again, the static flag sendRequest turns on.
 */
package com.lorvevel.libfota.stage.common;

import com.lorvevel.libbase.RaceCommand.packet.PacketStatus;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libfota.FotaSession;
import com.lorvevel.libfota.constant.FotaCommand;
import com.lorvevel.libfota.constant.FotaResult;
import com.lorvevel.libfota.stage.FotaStage;

import java.io.InputStream;

//FOTA start cmd
public class StartStage extends FotaStage {

    private boolean fullMode;

    public StartStage(FotaSession session, boolean fullMode) {
        super(session);
        tag = "00_Start";
        commandId = 7176;
        this.fullMode = fullMode;
        typeFlag = 93;
        command = FotaCommand.Start;

    }

    @Override
    public void onResponse(int responseCommandId, byte[] responseData, byte status, int isCanceled) {
        log.info(tag, "resp status: " + status);
        RacePacket packet = pendingPackets.get(tag);
        InputStream all = session.getCombinedImage();
        InputStream right = session.getRightImage();
        InputStream left = session.getLeftImage();
        // E.g. when the right side goes first, a left limit of 1048576 becomes a right limit of
        // 1044480.
        int leftBinLimit;
        int rightBinLimit;
        if(session.isRightFirst()){
            rightBinLimit = session.getLeftLimit()-4096;
            leftBinLimit = session.getRightLimit()-4096;
        } else {
            leftBinLimit = session.getLeftLimit()-4096;
            rightBinLimit = session.getRightLimit()-4096;
        }

        try {
            int rightSize;
            int leftSize;

            // a combined image is checked against both limits
            if(all!=null){
                // Both sides take the same available() count from the combined stream.
                rightSize=all.available();
                leftSize=all.available();
            } else if(session.isRightFirst()){
                rightSize = right.available();
                leftSize = left.available();
            } else{
                leftSize = right.available();
                rightSize = left.available();
            }

            // round up to whole 4 KB blocks
            if (leftSize % 0x1000 != 0x0) {
                // E.g. 5000 bytes rounds up to 8192, while 8192 stays as it is.
                leftSize = (leftSize / 0x1000 + 1)* 0x1000;
            }

            if (rightSize % 0x1000 != 0x0) {
                rightSize = (rightSize / 0x1000 + 1) * 0x1000;
            }

            // A limit of zero or below, such as a session limit of 4096 or less, skips the check
            // for that side.
            if (rightBinLimit > 0 && rightSize > rightBinLimit) {
                log.warn(tag, "Right Bin File Size is too large");
                aborted = true;
                resultCode = FotaResult.FOTA_BIN_FILE_SIZE_TOO_LARGE;
                RacePacket.setUseHeaderCode(false);
                return;
            }

            if (leftBinLimit > 0 && leftSize > leftBinLimit) {
                log.warn(tag, "Left Bin File Size is too large");
                aborted = true;
                resultCode = FotaResult.FOTA_BIN_FILE_SIZE_TOO_LARGE;
                RacePacket.setUseHeaderCode(false);
                return;
            }
        } catch (Exception e) {
            // Any failure while reading sizes, including a missing stream, aborts without a result
            // code and leaves the packet state untouched.
            log.info(tag, e.getMessage());
            aborted = true;
            RacePacket.setUseHeaderCode(false);
            return;
        }

        // Status is only checked after the size checks pass, so an oversize image aborts even on a
        // zero status.
        if (status == 0) {
            packet.setState(PacketStatus.Success);
        } else {
            aborted = true;
            RacePacket.setUseHeaderCode(false);
        }
    }

    @Override
    public void sendRequest() {
        // fullMode sends 3, otherwise 1; dualFlag is 0 for a full update and 1 otherwise.
        byte rightFirstVal = (byte) (fullMode ? 3 : 1);
        byte dualFlag = (byte) (session.isFullUpdate() ? 0 : 1);
        byte[] parameters = { rightFirstVal, dualFlag };
        RacePacket agentPartnerFotaFlowStart = new RacePacket((byte) 90, 7176, parameters);
        // The flag is set through a static method, so it is shared rather than per packet; failure
        // paths here and CancelStage's success path set it back to false.
        RacePacket.setUseHeaderCode(true);
        sendQueue.offer(agentPartnerFotaFlowStart);
        pendingPackets.put(tag, agentPartnerFotaFlowStart);
    }
}
