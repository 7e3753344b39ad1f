/*
 * Decides which firmware-update stages still have to run by asking each earbud role for the
 * SHA-256 of what its flash already holds and comparing that with the hashes of the image to be
 * written. For each role, the entry list is split into a "second" part and a "first" part. The
 * second part is the last non-skipped entry, and the first part is the run of non-skipped entries
 * before it, hashed together. initialize queues one read packet per part, and onResponse stores
 * each reported hash and marks its packet. isComparisonDone waits until every pending packet
 * succeeds, then calls resolveStage for both roles and merges the two results into targetStages.
 */
package com.lorvevel.libfota.stage.forTws;

import com.lorvevel.libbase.RaceCommand.packet.PacketStatus;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libbase.RaceCommand.packet.fota.FotaWritePacket;
import com.lorvevel.libbase.constant.DeviceRole;
import com.lorvevel.libfota.FotaSession;
import com.lorvevel.libfota.constant.FotaCommand;
import com.lorvevel.libfota.constant.FotaResult;
import com.lorvevel.libfota.stage.FotaStage;
import com.lorvevel.libfota.stage.FotaStage.PartitionEntry;
import com.lorvevel.libfota.stage.model.StageSet;
import com.lorvevel.libutils.ArrayUtils;
import com.lorvevel.libutils.ByteUtils;
import com.lorvevel.libutils.Sha256Util;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;

/**
 * Queries the SHA-256 of the agent and partner partitions and decides which stages still need to run.
 */
public class TwsComparePartitionStage extends FotaStage {

    /**
     * Lookup keys (lowercase address hex followed by role hex) of the queued packets, per role
     * byte; onResponse rebuilds the same string to match replies.
     */
    private HashMap<Byte, String> firstPartitionKeys;
    private HashMap<Byte, String> secondPartitionKeys;
    /**
     * Per role, the entries covered by the combined first hash, and the single entry checked as
     * the second part.
     */
    private HashMap<Byte, ArrayList<PartitionEntry>> firstPartitionEntries;
    private HashMap<Byte, PartitionEntry> secondPartitionEntries;
    /**
     * Per role, the final list entry, skipped or not; resolveStage compares its address with the
     * second entry's address.
     */
    private HashMap<Byte, PartitionEntry> lastEntries;
    /**
     * Expected hashes, computed locally from the image data or taken from the entry.
     */
    private HashMap<Byte, byte[]> targetSha256_1;
    private HashMap<Byte, byte[]> targetSha256_2;
    /**
     * Hashes reported by the device, filled in by onResponse.
     */
    private HashMap<Byte, byte[]> realSha256_1;
    private HashMap<Byte, byte[]> realSha256_2;

    /**
     * Progress counters for the "Comparing: n / total" message; comparedCount rises on every
     * response, failed ones included.
     */
    private int totalCount = 0;
    private int comparedCount = 0;

    public TwsComparePartitionStage(FotaSession session) {
        super(session);
        this.tag = "23_TwsComparePartition";
        this.commandId = 1073;
        this.typeFlag = 93;
        this.command = FotaCommand.TwsComparePartitionV2Storage;
    }

    /**
     * Queues up to two hash reads for one role and records the keys and target hashes they are
     * checked against. With entries [A, B, C(skip)], C becomes the last entry and B the second
     * part, and the first part is [A] with target sha256(A.data).
     */
    private void queuePartitionChecks(Byte raceRole,
                                      ArrayList<PartitionEntry> entries) {
        int lastElementPosition = entries.size() - 1;
        lastEntries.put(raceRole, entries.get(lastElementPosition));

        // find the last entry that is not skipped
        int i = lastElementPosition;
        for (; i >= 0 ; i--) {
            if (!entries.get(i).skip) {
                break;
            }
        }
        if (i < 0) {
            i = -1;
        }

        // Even with only one non-skipped entry, that entry is still queued as the second part.
        if (i >= 0) {
            PartitionEntry secondPartitionEntry = entries.get(i);

            secondPartitionEntries.put(raceRole, secondPartitionEntry);

            byte[] sha256_2_addr = secondPartitionEntry.address;
            String commandQueueKey_2 = ByteUtils.toHexLowerString(sha256_2_addr);
            secondPartitionKeys.put(raceRole, commandQueueKey_2 + ByteUtils.byteToHex(raceRole));
            targetSha256_2.put(raceRole, secondPartitionEntry.sha256);
            byte[] sha256_2_byteLen = ByteUtils.intToBytes(secondPartitionEntry.length);
            log.info(tag, "target role: " + ByteUtils.byteToHex(raceRole));
            log.info(tag, "target sha256_2_addr: " + ByteUtils.toHexLowerString(sha256_2_addr));
            log.info(tag, "target sha256_2_byteLen: " + ByteUtils.toHexLowerString(sha256_2_byteLen));
            log.info(tag, "target targetSHA256_2: " + ByteUtils.toHexLowerString(secondPartitionEntry.sha256));

            FotaWritePacket fotaWritePacket = new FotaWritePacket(raceRole, session.getStorageType(), sha256_2_addr, sha256_2_byteLen);
            sendQueue.offer(fotaWritePacket);
            pendingPackets.put(secondPartitionKeys.get(raceRole), fotaWritePacket);
        }

        //----------------------------------
        if (i > 0) {
            // The first part exists only when something precedes the second entry. Its read covers
            // entries.get(0).address for the summed length of the collected entries.
            ArrayList<PartitionEntry> firstPartitionEntriesSub = new ArrayList<>();
            firstPartitionEntries.put(raceRole, firstPartitionEntriesSub);
            byte[] decryptedBin = new byte[0];
            // Collection stops at the first skipped entry, so entries past a gap are neither
            // hashed nor counted in the length.
            for(int k = 0; k < i; k= k+1) {
                PartitionEntry entry = entries.get(k);
                if (entry.skip) {
                    break;
                }
                firstPartitionEntriesSub.add(entry);

                decryptedBin = ArrayUtils.concat(decryptedBin, entry.data);
            }

            targetSha256_1.put(raceRole, Sha256Util.sha256(decryptedBin));

            byte[] sha256_1_addr = entries.get(0).address;
            String commandQueueKey_1 = ByteUtils.toHexLowerString(sha256_1_addr);
            firstPartitionKeys.put(raceRole, commandQueueKey_1 + ByteUtils.byteToHex(raceRole));

            int totalLen = 0;
            for (PartitionEntry entry: firstPartitionEntries.get(raceRole)) { totalLen += entry.length; }
            // When every collected entry has zero length, no packet is sent and both hashes are
            // set to empty arrays. They compare equal in resolveStage, which treats the first part
            // as matching.
            if (totalLen == 0) {
                targetSha256_1.put(raceRole, new byte[0]);
                realSha256_1.put(raceRole, new byte[0]);
            } else {
                byte[] sha256_1_byteLen = ByteUtils.intToBytes(totalLen);
                FotaWritePacket fotaWritePacket = new FotaWritePacket(raceRole, session.getStorageType(), sha256_1_addr,sha256_1_byteLen);
                sendQueue.offer(fotaWritePacket);
                pendingPackets.put(firstPartitionKeys.get(raceRole), fotaWritePacket);
                log.info(tag, "target role: " + ByteUtils.byteToHex(raceRole));
                log.info(tag, "target sha256_1_addr: " + ByteUtils.toHexLowerString(sha256_1_addr));
                log.info(tag, "target sha256_1_byteLen: " + ByteUtils.toHexLowerString(sha256_1_byteLen));
                log.info(tag, "target targetSHA256_1: " + ByteUtils.toHexLowerString(targetSha256_1.get(raceRole)));
            }
        }
    }

    @Override
    public void initialize() {
        firstPartitionKeys = new HashMap<>();
        secondPartitionKeys = new HashMap<>();
        firstPartitionEntries = new HashMap<>();
        secondPartitionEntries = new HashMap<>();
        lastEntries = new HashMap<>();
        targetSha256_1 = new HashMap<>();
        targetSha256_2 = new HashMap<>();
        realSha256_1 = new HashMap<>();
        realSha256_2 = new HashMap<>();

        byte[] addrBuf = new byte[4096];
        Arrays.fill(addrBuf, (byte)0xFF);

        ArrayList<PartitionEntry> agentEntryList, partnerEntryList;
        try {
            // When the session is not agent-first, the two entry sets are swapped, so the AGENT
            // role is checked against partnerEntries.
            if (session.isAgentFirst()) {
                agentEntryList = new ArrayList<>(agentEntries.values());
                partnerEntryList = new ArrayList<>(partnerEntries.values());
            }
            else {
                agentEntryList = new ArrayList<>(partnerEntries.values());
                partnerEntryList = new ArrayList<>(agentEntries.values());
            }

            // A role whose first entry is skipped queues nothing. resolveStage then finds no
            // second target for it and returns Erase_stages.
            if (!agentEntryList.get(0).skip) {
                queuePartitionChecks((byte)DeviceRole.AGENT.ordinal(), agentEntryList);
            }

            if (!partnerEntryList.get(0).skip) {
                queuePartitionChecks((byte)DeviceRole.PARTNER.ordinal(), partnerEntryList);
            }
        } catch (Exception e) {
            // An empty entry list throws here from get(0). The error is reported and totalCount
            // keeps its previous value.
            resultCode = FotaResult.EXCEPTION;
            listener.notifyErrorWithMessage(command, resultCode, e.getMessage());
            return;
        }

        // Total equals the number of read packets now queued, at most two per role.
        totalCount = sendQueue.size();
        comparedCount = 0;
    }

    @Override
    public boolean isComparisonDone() {
        // Any packet not yet marked Success keeps the stage waiting. A reply with non-zero status
        // sets the packet back to NotSend, so it also blocks completion.
        Collection<RacePacket> writePackets= pendingPackets.values();

        for(RacePacket packet: writePackets) {
            if (packet.getState() != PacketStatus.Success) {
                FotaWritePacket fotaWritePacket = (FotaWritePacket)packet;

                String log = "addr is not resp yet: addr = " + ByteUtils.toHexLowerString(fotaWritePacket.getAddress())
                        + ", role = " + ByteUtils.byteToHex(fotaWritePacket.getType());
                this.log.info(tag, log);
                return false;
            }
        }

        // all resp
        StageSet stage_agent = this.resolveStage((byte)DeviceRole.AGENT.ordinal());
        StageSet stage_partner = this.resolveStage((byte)DeviceRole.PARTNER.ordinal());

        // Default result, kept when neither role needs the steps below. For example, an agent
        // result of Erase_stages with a partner result of All_stages yields Erase_stages. An agent
        // result of None with a partner result of Erase_stages yields Client_Erase_stages.
        this.targetStages = StageSet.Sinlge_StateUpdate_stages;

        // An agent result of All_stages wins whatever the partner's result is.
        if (stage_agent == StageSet.All_stages) {
            this.targetStages = StageSet.All_stages;

        }
        else if (stage_partner == StageSet.All_stages || stage_partner == StageSet.Erase_stages) {
            if (stage_agent == StageSet.Erase_stages) {
                this.targetStages = StageSet.Erase_stages;
            }
            else {
                this.targetStages = StageSet.Client_Erase_stages;
            }
        }

        return true;
    }

    @Override
    public void onResponse(int contextId, byte[] payload, byte status, int packetLength) {
        log.info(tag, "resp status: " + status);

        // notify the progress info
        comparedCount++;
        // The counter is incremented before the payload is read, so repeated or failed replies can
        // push it past totalCount.
        String info = String.format("Comparing: %d / %d", comparedCount, totalCount);
        listener.notifyMessage(info);

        // Fixed layout: storage type at 7, role at 8, address at 9..12, length at 13..16, hash at
        // 17..48. The payload must therefore hold at least 49 bytes.
        byte storageType = payload[7];
        byte role = payload[8];
        byte[] partitionAddress = new byte[4]; //from index 9 to 12
        System.arraycopy(payload, 9, partitionAddress, 0, 4);
        byte[] partitionLength = new byte[4]; //from index 13 to 16
        System.arraycopy(payload, 13, partitionLength, 0, 4);
        byte[] sha256 = new byte[32]; //from index 17 to 48
        System.arraycopy(payload, 17, sha256, 0, 32);

        log.info(tag, "resp storageType " + ByteUtils.byteToHex(storageType));
        log.info(tag, "resp role: " + ByteUtils.byteToHex(role));
        log.info(tag, "resp partitionAddress: " + ByteUtils.toHexLowerString(partitionAddress));
        log.info(tag, "resp partitionLength: " + ByteUtils.toHexLowerString(partitionLength));
        log.info(tag, "resp sha256: " + ByteUtils.toHexLowerString(sha256));

        // Built exactly like the keys in queuePartitionChecks, so a reply matches its request only
        // when both the address bytes and the role agree.
        String commandQueueKey = ByteUtils.toHexLowerString(partitionAddress) + ByteUtils.byteToHex(role);

        // If the first and second parts share an address, the reply counts as the first part.
        if (commandQueueKey.equals(firstPartitionKeys.get(role))) {
            realSha256_1.put(role, sha256);
        }
        else if (commandQueueKey.equals(secondPartitionKeys.get(role))) {
            realSha256_2.put(role, sha256);
        }

        // Replies whose key was never queued change no packet state.
        RacePacket packet = pendingPackets.get(commandQueueKey);
        if (packet != null) {
            if (status == 0) {
                packet.setState(PacketStatus.Success);
            } else {
                packet.setState(PacketStatus.NotSend);
            }
        }
    }

    /**
     * Returns one role's verdict and clears needUpdate on entries whose device hash already
     * matches. It gives None when something still differs and Erase_stages when the role was not
     * queued or its data already matches. It gives All_stages only when both parts match and the
     * second entry is also the list's last entry.
     */
    StageSet resolveStage(Byte race_role) {
        StageSet eraseStage = StageSet.None;

        if (targetSha256_2.containsKey(race_role)) {
            //compare target sha256 with real sha256 to check whether bin_2 still needs an update

            log.info(tag, "mTargetSHA256_2_"+ race_role + ByteUtils.toHexLowerString(targetSha256_2.get(race_role)));
            log.info(tag, "mRealSHA256_2"+ race_role + ByteUtils.toHexLowerString(realSha256_2.get(race_role)));

            // If no reply was stored, the real hash is null, and Arrays.equals then reports a
            // mismatch.
            if (Arrays.equals(targetSha256_2.get(race_role), realSha256_2.get(race_role))) {
                secondPartitionEntries.get(race_role).needUpdate = false;
            }

            // With no first part, the second entry alone decides: None while it still differs,
            // otherwise Erase_stages.
            if (!targetSha256_1.containsKey(race_role)) {
                if (secondPartitionEntries.get(race_role).needUpdate) {
                    eraseStage = StageSet.None;
                }
                else {
                    eraseStage = StageSet.Erase_stages;
                }
            }
            else {
                //compare target sha256 with real sha256 to check whether bin_1 still needs an update
                log.info(tag, "mTargetSHA256_1: " + ByteUtils.toHexLowerString(targetSha256_1.get(race_role)));
                log.info(tag, "mRealSHA256_1: " + ByteUtils.toHexLowerString(realSha256_1.get(race_role)));

                // A matching first part clears needUpdate on each of its entries, even when the
                // second part still differs, which leaves the result at None.
                if (Arrays.equals(targetSha256_1.get(race_role), realSha256_1.get(race_role))) {
                    ArrayList<PartitionEntry> first = firstPartitionEntries.get(race_role);
                    for (int i = 0; i < first.size(); i = i+1) {
                        first.get(i).needUpdate = false;
                    }

                    if (!secondPartitionEntries.get(race_role).needUpdate) {
                        // Differing addresses mean the list ends with skipped entries past the
                        // second one. For [A, B, C(skip)] this gives Erase_stages, while for [A,
                        // B] it gives All_stages.
                        if (!Arrays.equals(lastEntries.get(race_role).address, secondPartitionEntries.get(race_role).address)) {
                            eraseStage = StageSet.Erase_stages;
                        }
                        else {
                            eraseStage = StageSet.All_stages;
                        }
                    }
                }
            }
        }
        else {
            // Reached for roles that initialize did not queue because their first entry was
            // skipped.
            eraseStage = StageSet.Erase_stages;
        }

        return  eraseStage;
    }
}
