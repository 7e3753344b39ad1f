package com.valbelia.bluetooth.conn;

import android.graphics.Bitmap;

import com.obvelio.watchFace.BitmapCodec;
import com.obvelio.watchFace.ColorMode;

/**
 * Encodes a dial background into the watch's pixel format (BitmapCodec), after a header of the
 * given size that the caller fills in.
 */
public class DialBitmapEncoder {
    private final Bitmap bitmap;
    private final boolean compress;
    private final int headerSize;

    public DialBitmapEncoder(Bitmap bitmap, boolean compress, int headerSize) {
        this.bitmap = bitmap;
        this.compress = compress;
        this.headerSize = headerSize;
    }

    public byte[] encode(ColorMode colorMode) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        byte[] data = BitmapCodec.encode(pixels, width, height, bitmap.hasAlpha(), colorMode, false, false, false, compress);
        byte[] file = new byte[headerSize + data.length];
        System.arraycopy(data, 0, file, headerSize, data.length);
        return file;
    }

    /**
     * A whole face's background. The preview and 659-chip offset tables these flags ask for are
     * not shown anywhere in the code, so the background is encoded without them.
     */
    public byte[] encode(ColorMode colorMode, boolean genPreviewOffsets, boolean previewOffsets, boolean gen659Offsets, boolean offsets659) {
        return encode(colorMode);
    }
}
