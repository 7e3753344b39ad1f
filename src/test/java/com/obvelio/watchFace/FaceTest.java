/*
 * Builds face files with FaceFile and checks how Face reads them. The checks cover header fields,
 * the checksum, the preview, background and extra items, and icons decoded from RGB565 into ARGB
 * bitmaps and colour arrays. A second test checks which malformed files are refused. It also
 * checks that a PNG colour mode in an old version passes Face.parse but fails Face.parseChecked in
 * strict mode.
 */
package com.obvelio.watchFace;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertThrows;

import com.obvelio.watchFace.exception.WatchFaceDataException;
import com.obvelio.watchFace.exception.WatchFaceException;
import com.obvelio.watchFace.head.BaseHeader;
import com.obvelio.watchFace.item.ItemStyle;
import com.obvelio.watchFace.item.ItemType;
import java.io.File;
import java.nio.file.Files;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FaceTest {
    /**
     * Also used by WatchFaceViewTest to build its faces.
     */
    static final int MAGIC_6C = 0xE3FCFA6C;

    @Test
    public void loadFileGivesHeaderItemsAndDecodedIcons() throws Exception {
        // A heart-rate item at (5, 4) with three 2 by 3 icons, each filled with one RGB565 colour.
        FaceFile.Item heartRate = new FaceFile.Item(0x807, 2, 5, 4, new byte[28], 2, 3, 0x0000, 0xF800, 0x07E0);
        // Colour mode code 14 is read back as RGB565, as the header assertion below confirms.
        byte[] data = FaceFile.build(MAGIC_6C, 1, 14, FaceFile.plain(0x001F)[0], FaceFile.plain(0x001F)[1], heartRate);
        File file = File.createTempFile("face", ".bin");
        Files.write(file.toPath(), data);

        Face face = Face.loadFile(file);
        BaseHeader head = (BaseHeader) face.header;
        assertEquals(FaceMagic.E3FCFA6C, head.magic);
        assertEquals(data.length, head.size);
        assertEquals(ColorMode.RGB565, head.colorMode);
        // The CRC Face reports is the checksum FaceFile stamped into the first four bytes.
        assertEquals(java.nio.ByteBuffer.wrap(data).order(java.nio.ByteOrder.LITTLE_ENDIAN).getInt(0), face.getCrc());
        assertEquals(MAGIC_6C, face.getMagic());
        assertEquals(ItemType.STATIC_PREVIEW, face.mainItems.type);
        // RGB565 0x001F decodes by shifting its five blue bits up to 0xF8 with the low bits left
        // zero, hence 0xFF0000F8.
        assertEquals(0xFF0000F8, face.secondaryItems.layers[0].bitmap.getPixel(0, 0));
        // FaceFile writes the item count minus preview and background, so one extra item is
        // expected.
        assertEquals(1, face.extraItems.length);
        assertEquals(ItemType.DYNAMIC_HEART_RATE, face.extraItems[0].type);
        assertEquals(ItemStyle.OUTER_NUMSTRING, face.extraItems[0].style);
        assertEquals(5, face.extraItems[0].position.x);
        assertEquals(3, face.extraItems[0].layers.length);
        // Each icon holds 2 * 3 pixels of 2 bytes, 12 bytes in all.
        assertEquals(12, face.extraItems[0].layers[2].dataLength);
        // 0xF800 expands to red 0xF8, and 0x07E0 to green 0xFC, its six-bit field shifted up by
        // two; colors[5] is the last of the six pixels of the third icon.
        assertEquals(0xFFF80000, face.extraItems[0].layers[1].bitmap.getPixel(1, 2));
        assertEquals(0xFF00FC00, face.extraItems[0].layers[2].colors[5]);
        assertEquals(FaceMagic.E3FCFA6C, FaceMagic.fromObject("e3fcfa6c"));
        assertEquals("E3FCFA6F", FaceMagic.E3FCFA6F.getMagicName());
    }

    @Test
    public void refusesBadFilesStrictlyOrLeniently() throws Exception {
        byte[] good = FaceFile.build(MAGIC_6C, 1, 14, FaceFile.plain(0x001F));
        byte[] badCrc = good.clone();
        // Flipping one bit of the last byte makes the stored checksum stale.
        badCrc[good.length - 1] ^= 1;
        assertThrows(WatchFaceException.class, () -> Face.parse(badCrc));
        // Thirteen bytes, and a file cut to 40 bytes, are both shorter than the 64-byte header.
        assertThrows(WatchFaceException.class, () -> Face.parse(new byte[13]));
        assertThrows(WatchFaceException.class, () -> Face.parse(java.util.Arrays.copyOf(good, 40)));
        // This magic must raise WatchFaceDataException; an unrelated value such as 0x12345678 only
        // needs to raise WatchFaceException.
        assertThrows(WatchFaceDataException.class, () -> Face.parse(FaceFile.build(0xE3FCFA6E, 1, 14, FaceFile.plain(0))));
        assertThrows(WatchFaceException.class, () -> Face.parse(FaceFile.build(0x12345678, 1, 14, FaceFile.plain(0))));

        // PNG colour needs version 3: only a warning unless strict.
        byte[] oldPng = FaceFile.build(MAGIC_6C, 2, 23, new FaceFile.Item(1, 4, 0, 0, new byte[28], 1, 1),
                new FaceFile.Item(2, 4, 0, 0, new byte[28], 1, 1));
        // Colour mode 23 with version 2, with items that carry no icons, still parses in lenient
        // mode.
        assertNotNull(Face.parse(oldPng));
        assertThrows(WatchFaceException.class, () -> Face.parseChecked(oldPng, true));
    }
}
