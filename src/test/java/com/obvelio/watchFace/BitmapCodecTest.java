/*
 * Round-trips a 4 by 3 pixel array through BitmapCodec.encode and decode in each packed colour
 * mode, in both row and column order, then with run-length packing and with a key colour. It also
 * checks that PNG mode writes a palette PNG that Android decodes back to the same colours and
 * alpha.
 */
package com.obvelio.watchFace;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BitmapCodecTest {
    // Each colour is exact in every mode below: its channels use only the top bits the modes keep.
    private static final int[] PIXELS = {0xFFC00000, 0xFF00C000, 0xFF0000C0, 0xFFC0C0C0, 0xFF000000, 0xFF000000,
            0xFF000000, 0xFF000000, 0xFF000000, 0xFF000000, 0xFFC000C0, 0xFF00C0C0};

    @Test
    public void encodeThenDecodeGivesColoursBackInEveryPackedMode() {
        for (ColorMode mode : new ColorMode[] {ColorMode.RGB565, ColorMode.BGR565, ColorMode.RGB332, ColorMode.RGBX2222}) {
            for (boolean columnMajor : new boolean[] {false, true}) {
                byte[] packed = BitmapCodec.encode(PIXELS, 4, 3, false, mode, columnMajor, false, false, false);
                // Each pixel takes a whole number of bytes, so a 16-bit mode such as RGB565 gives
                // 12 * 2 = 24 bytes.
                assertEquals(mode.toString(), 12 * ((BitmapCodec.getPacker(mode).getBitDepth() + 7) / 8), packed.length);
                assertArrayEquals(mode + " " + columnMajor, PIXELS, BitmapCodec.decode(packed, 4, 3, mode, false, 0, columnMajor, false));
            }
        }
        // The final flag turns on run-length packing; the six black pixels in a row let the result
        // come in under the 24 plain RGB565 bytes.
        byte[] rle = BitmapCodec.encode(PIXELS, 4, 3, false, ColorMode.RGB565, false, false, false, true);
        assertTrue(rle.length < 24);
        assertArrayEquals(PIXELS, BitmapCodec.decode(rle, 4, 3, ColorMode.RGB565, false, 0, false, false));
        // The key colour becomes transparent.
        int[] keyed = BitmapCodec.decode(rle, 4, 3, ColorMode.RGB565, true, 0xFF000000, false, false);
        // Pixel 4 is one of the black pixels matching the key 0xFF000000, so it decodes fully
        // transparent; pixel 0 does not match and keeps its colour.
        assertEquals(0x00000000, keyed[4]);
        assertEquals(0xFFC00000, keyed[0]);
    }

    @Test
    public void pngModeWritesPalettePngThatAndroidDecodes() {
        int[] argb = {0xFFFF0000, 0x8000FF00, 0xFF0000FF, 0xFFFF0000, 0x00000000, 0xFFFFFFFF};
        byte[] png = BitmapCodec.encode(argb, 3, 2, true, ColorMode.PNG, false, false, false, false);
        Bitmap bitmap = BitmapFactory.decodeByteArray(png, 0, png.length);
        assertEquals(3, bitmap.getWidth());
        assertEquals(2, bitmap.getHeight());
        assertEquals(0xFFFF0000, bitmap.getPixel(0, 0));
        assertEquals(0xFF0000FF, bitmap.getPixel(2, 0));
        // Pixel (1, 0) is the entry 0x8000FF00, whose alpha 0x80 must survive the palette.
        assertEquals(0x80, bitmap.getPixel(1, 0) >>> 24);
        assertEquals(0xFFFFFFFF, bitmap.getPixel(2, 1));
    }
}
