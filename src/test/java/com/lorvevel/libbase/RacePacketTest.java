/*
 * Checks the building blocks beneath the update flow. It covers RACE frame encoding and parsing,
 * the static header-code switch and the relay length field, then CRC16 and SHA-256 against
 * standard check values. Last, it checks that the file printer writes only entries addressed to
 * its configured file name.
 */
package com.lorvevel.libbase;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libbase.RaceCommand.packet.fota.FotaWritePacket;
import com.lorvevel.libbase.relay.RelayPacketUtils;
import com.lorvevel.liblogger.LogEntry;
import com.lorvevel.liblogger.printer.FilePrinter;
import com.lorvevel.libutils.ByteUtils;
import com.lorvevel.libutils.Crc16;
import com.lorvevel.libutils.Sha256Util;
import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** What the update flow is built on: RACE frames, the SHA-256 of partitions, CRC16 and the file log. */
@RunWith(RobolectricTestRunner.class)
public class RacePacketTest {
    @Test
    public void packetsChecksumsAndFileLog() throws Exception {
        RacePacket start = new RacePacket((byte) 0x5A, 0x1C08, new byte[] {3, 0});
        // Header 0x05, type 0x5A, a little-endian length of 4 (two id bytes plus two payload
        // bytes), the id 0x1C08 little-endian, then the payload.
        assertArrayEquals(new byte[] {0x05, 0x5A, 0x04, 0x00, 0x08, 0x1C, 0x03, 0x00}, start.encode());
        // The header-code switch is static, so it is turned off right away to keep later encodings
        // starting with 0x05.
        RacePacket.setUseHeaderCode(true);
        assertEquals(0x15, start.encode()[0]);
        RacePacket.setUseHeaderCode(false);
        FotaWritePacket compare = new FotaWritePacket((byte) 1, (byte) 0, ByteUtils.intToBytes(0x2000), ByteUtils.intToBytes(0x1000));
        // The length is 0x0C = 2 id bytes + 2 single bytes + two four-byte little-endian
        // addresses, with 0x2000 written as 00 20 00 00.
        assertArrayEquals(new byte[] {0x05, 0x5A, 0x0C, 0x00, 0x31, 0x04, 0, 1, 0, 0x20, 0, 0, 0, 0x10, 0, 0}, compare.encode());
        // The length 7 covers the two id bytes and five more; getData skips the first byte after
        // the id and returns the remaining four.
        RacePacket answer = new RacePacket(new byte[] {0x05, 0x5B, 0x07, 0x00, 0x01, 0x1C, 0x02, 9, 8, 7, 6});
        assertArrayEquals(new byte[] {9, 8, 7, 6}, answer.getData());
        // The relay frame's length field is read from its little-endian bytes 0x0C 0x00 as 12.
        assertEquals(12, RelayPacketUtils.getLength(new byte[] {0x05, 0x5D, 0x0C, 0x00, 0x01, 0x0D, 0, 0, 0x05, 0x5B, 0x03, 0x00, 0x05, 0x1C, 0}));

        // 0x29B1 is the standard check value of CRC-16/CCITT-FALSE over "123456789".
        assertEquals((short) 0x29B1, Crc16.calculate("123456789".getBytes()));
        // The standard SHA-256 test vector for "abc".
        assertEquals("ba7816bf8f01cfea414140de5dae2223b00361a396177a9cb410ff61f20015ad",
                ByteUtils.toHexLowerString(Sha256Util.sha256("abc".getBytes())));

        FilePrinter printer = new FilePrinter();
        HashMap<String, String> config = new HashMap<>();
        config.put("file_name", "fota.log");
        assertTrue(printer.open(config));
        // The copied string is equal to the configured file name but not the same object, so the
        // printer must match names by equality.
        printer.print(new LogEntry(new String("fota.log".toCharArray()), "Stage", "erase done"));
        // An entry for another file name must not be written.
        printer.print(new LogEntry("other.log", "Stage", "not this file"));
        printer.close();
        File file = new File(android.os.Environment.getExternalStorageDirectory(), "Lorvevel/AB155x/fota.log");
        String text = new String(Files.readAllBytes(file.toPath()));
        assertTrue(text, text.endsWith("--Stage:erase done\n"));
        // A single line proves that only the matching entry reached the file.
        assertEquals(1, text.split("\n").length);
    }
}
