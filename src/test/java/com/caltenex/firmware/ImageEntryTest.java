/*
 * Writes a 64-byte little-endian file holding a header at offset 16, parses an image entry from it
 * and checks each parsed field. It then parses from a start too close to the end and expects -1
 * markers. Last, it checks how ChunkedData splits a buffer into chunks.
 */
package com.caltenex.firmware;

import static org.junit.Assert.assertEquals;

import com.caltenex.dfu.ChunkedData;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ImageEntryTest {
    @Test
    public void parseReadsTheImageHeaderAtItsStartAddress() throws Exception {
        ByteBuffer bin = ByteBuffer.allocate(64).order(ByteOrder.LITTLE_ENDIAN);
        bin.position(16);
        // The header at offset 16 is one byte 5, a zero byte, three shorts (bin id, image id, crc)
        // and an int 20: 1 + 1 + 2 + 2 + 2 + 4 = 12 bytes, the header length expected below.
        bin.put((byte) 0x05).put((byte) 0).putShort((short) 0x0102).putShort((short) 0x2793).putShort((short) 0xBEEF).putInt(20);
        File file = File.createTempFile("image", ".bin");
        Files.write(file.toPath(), bin.array());

        // The last array is read little-endian: bytes 0,0x10,0,0 give download address 0x1000 and
        // bytes 0x20,0,0,0 give size 0x20.
        ImageEntry entry = ImageEntry.parse(5, file.getPath(), 10, 8, 16, new byte[] {0, 0x10, 0, 0, 0x20, 0, 0, 0});
        assertEquals(0x1000, entry.downloadAddr);
        assertEquals(0x20, entry.size);
        assertEquals(0x2793, entry.imageId);
        assertEquals(0x0102, entry.binId);
        assertEquals(0xBEEF, entry.crc);
        assertEquals(16, entry.binStart);
        assertEquals(12, entry.headerData.length);
        assertEquals(2, entry.bitOffset());

        // Start 60 leaves only four of the 64 bytes, too few for the twelve-byte header, and the
        // entry reports -1 for both start and crc.
        ImageEntry pastTheEnd = ImageEntry.parse(5, file.getPath(), 10, 8, 60, new byte[8]);
        assertEquals(-1, pastTheEnd.binStart);
        assertEquals(-1, pastTheEnd.crc);

        ChunkedData chunks = new ChunkedData(new byte[10], 4, "image");
        // Ten bytes in chunks of four give 4, 4 and 2: three chunks, the last one two bytes long.
        assertEquals(3, chunks.getChunkCount());
        assertEquals(2, chunks.getChunk(2).length);
    }
}
