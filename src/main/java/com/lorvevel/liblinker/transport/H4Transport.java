package com.lorvevel.liblinker.transport;

import com.lorvevel.libutils.ByteUtils;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Reassembles packets from a byte stream. Bytes stay in buffer across receive calls until a whole
 * packet is present.
 */
public class H4Transport extends AbstractTransport {
    private ArrayList<Byte> buffer;

    public H4Transport(){
        buffer = new ArrayList<>();
        // Overwrites the shared static tag for all transports.
        tag = "H4Transport";
    }

    @Override
    public boolean send(byte[] data, int chunkSize) {
        int chunkCount = data.length / chunkSize;
        int remain = data.length % chunkSize;
        int start = 0;
        int end = 0;

        for (int i = 0; i < chunkCount; i++) {
            start = end;
            end = start + chunkSize;
            byte[] tmpData = Arrays.copyOfRange(data, start, end);
            enqueueTx(tmpData);
        }

        if (remain != 0) {
            start = end;
            end = start + remain;
            byte[] tmpData = Arrays.copyOfRange(data, start, end);
            enqueueTx(tmpData);
        }

        return true;
    }

    // Returns true once at least one complete packet has been queued.
    @Override
    public boolean receive(byte[] data) {
        boolean ret = false;

        for (byte b : data) {
            buffer.add(b);
        }

        // Dispatches on the first byte. A parser returns false both when it needs more bytes and
        // after dropping one noise byte; parsing goes on after a dropped byte and otherwise waits
        // for the next receive call. An unknown lead byte is dropped to resync.
        while (buffer.size() >= 2) {
            int sizeBefore = buffer.size();
            if (buffer.get(0) == 0x04) { // hci event
                if (parseHciEvent()) {
                    ret = true;
                    continue;
                } else {
                    if (buffer.size() == sizeBefore) break;
                }
            } else if (buffer.get(0) == 0x02) { // ACL data
                if (parseAcl()) {
                    ret = true;
                    continue;
                } else {
                    if (buffer.size() == sizeBefore) break;
                }
            } else if (buffer.get(0) == 0x05 || buffer.get(0) == 0x15) { // Race, and huge race
                if (parseRace()) {
                    ret = true;
                    continue;
                } else {
                    if (buffer.size() == sizeBefore) break;
                }
            }else if (buffer.get(0) == 0x07) { // Sync
                // 0x07 frames share the RACE length layout.
                if (parseRace()) {
                    ret = true;
                    continue;
                } else {
                    if (buffer.size() == sizeBefore) break;
                }
            } else {
                buffer.remove(0);
            }
        }

        return ret;
    }

    /**
     * ACL frame: bytes 1-2 must be 00 0F, and the body length comes from bytes 3 and 4. Total is
     * body + 5, e.g. body 10 gives 15 bytes. A total over 2000 or a zero body drops the first byte
     * as noise.
     */
    boolean parseAcl() {
        boolean ret = true;
        int totalLength = 0;
        int bodyLength;

        // With only two bytes the header check is skipped and the size check below waits for more
        // data.
        if (buffer.size() > 2 )    // avoid IndexOfBoundException
            if (buffer.get(1) != 0x00 || buffer.get(2) != (byte) 0x0F) {
                ret = false;
                logger.error(tag, "<<Noise?>> parsing_acl");

                buffer.remove(0);
                return ret;
            }

        if (buffer.size() < 5) {    // the number of bytes of acl, hci event < total length
            return ret = false;
        }

        bodyLength = ByteUtils.bytesToUnsignedInt(buffer.get(4), buffer.get(3));
        totalLength = bodyLength + 5;

        if (totalLength > 2000) {
            ret = false;
            logger.error(tag, "<<Noise?>> ACL lenght > 2000");
            buffer.remove(0);
            return ret;
        }

        if (bodyLength == 0) {
            ret = false;
            logger.error(tag, "<<Noise?>> ACL body_len == 0");
            buffer.remove(0);
            return ret;
        }

        if (buffer.size() < totalLength) {    // the number of bytes of acl, hci event < total length
            return ret = false;
        }

        // Copies the frame out and removes it from the head one byte at a time.
        byte[] tmp = new byte[totalLength];
        for (int i = 0; i < totalLength; i++) {
            tmp[i] = buffer.get(0);
            buffer.remove(0);
        }

        enqueueRx(tmp);

        return ret;
    }

    /**
     * HCI event: byte 1 must be FF, 0E or 0F and byte 2 is the body length. Total is body + 3, so
     * 3 to 258 bytes, e.g. 0x06 gives 9.
     */
    boolean parseHciEvent() {
        boolean ret = true;
        int bodyLength;
        int totalLength;

        if (buffer.size() > 1)    // avoid IndexOfBoundException
            if (buffer.get(1) != (byte) 0xFF && buffer.get(1) != (byte) 0x0E && buffer.get(1) != (byte) 0x0F) {
                ret = false;
                logger.error(tag, "<<Noise?>> parsing_hci_event");

                buffer.remove(0);
                return ret;
            }

        if (buffer.size() < 3) {    // the number of bytes of acl, hci event < total length
            return ret = false;
        }
        bodyLength = buffer.get(2);
        // Undoes sign extension: byte 0xF0 reads as -16 and the mask makes it 240.
        bodyLength &= 0x0000ff;
        totalLength = bodyLength + 3;

        if (buffer.size() < totalLength) {    // the number of bytes of acl, hci event < total length
            return ret = false;
        }

        byte[] tmp = new byte[totalLength];
        for (int i = 0; i < totalLength; i++) {
            tmp[i] = buffer.get(0);
            buffer.remove(0);
        }

        enqueueRx(tmp);

        return ret;
    }

    /**
     * The body length comes from bytes 2 and 3, and the total is body + 4. Only totals of 6 to
     * 2000 are accepted (body 2 to 1996). Outside that, the first byte is dropped.
     */
    boolean parseRace() {
        boolean ret = true;
        int totalLength = 0;
        int bodyLength;

        if (buffer.size() < 4) {    // the number of bytes of acl, hci event < total length
            return ret = false;
        }

        bodyLength = ByteUtils.bytesToUnsignedInt(buffer.get(3), buffer.get(2));
        totalLength = bodyLength + 4;

        if (totalLength > 2000) {
            ret = false;
            logger.error(tag, "<<Noise?>> ACL lenght > 2000");
            buffer.remove(0);
            return ret;
        }

        if (totalLength < 6) {
            ret = false;
            logger.error(tag, "<<Noise?>> RACE lenght < 6, wrong format");
            buffer.remove(0);
            return ret;
        }

        if (bodyLength == 0) {
            ret = false;
            logger.error(tag, "<<Noise?>> RACE body_len == 0");
            buffer.remove(0);
            return ret;
        }

        if (buffer.size() < totalLength) {    // the number of bytes of acl, hci event < total length
            return ret = false;
        }

        byte[] tmp = new byte[totalLength];
        for (int i = 0; i < totalLength; i++) {
            tmp[i] = buffer.get(0);
            buffer.remove(0);
        }

        enqueueRx(tmp);
        return ret;
    }
}
