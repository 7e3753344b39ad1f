package com.obvelio.watchFace;

import com.valbelia.bluetooth.utils.Checksum;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Builds E3FCFA6C face files as FaceDecoder reads them: a 64-byte header, 64-byte item records
 * (preview, background, then the extra items) and RGB565 icons after them, checksum stamped.
 */
final class FaceFile {
    static final int WIDTH = 20, HEIGHT = 10;

    /** An item: type and style codes, position, param bytes and icons of one colour each. */
    record Item(int type, int style, int x, int y, byte[] param, int iconWidth, int iconHeight, int... iconColors) {}

    static byte[] build(int magic, int version, int colorMode, Item... items) {
        ByteBuffer b = ByteBuffer.allocate(4096).order(ByteOrder.LITTLE_ENDIAN);
        int icons = 64 + 64 * items.length;
        b.position(icons);
        for (int i = 0; i < items.length; i++) {
            Item item = items[i];
            int first = b.position();
            for (int color : item.iconColors) {
                b.putShort((short) item.iconWidth).putShort((short) item.iconHeight).putInt(item.iconWidth * item.iconHeight * 2);
                for (int p = 0; p < item.iconWidth * item.iconHeight; p++) {
                    b.order(ByteOrder.BIG_ENDIAN).putShort((short) color).order(ByteOrder.LITTLE_ENDIAN);
                }
            }
            int end = b.position();
            b.position(64 + 64 * i);
            b.putShort((short) item.type).putShort((short) item.style).putShort((short) item.x).putShort((short) item.y)
                    .putShort((short) item.iconWidth).putShort((short) item.iconHeight).putInt(first).putInt(0)
                    .putInt(8 + item.iconWidth * item.iconHeight * 2).putShort((short) item.iconColors.length).put((byte) 0).put((byte) 0);
            b.position(64 + 64 * i + 36);
            b.put(item.param);
            b.position(end);
        }
        int size = b.position();
        b.putInt(4, magic).putInt(8, size).putShort(14, (short) version).putInt(16, 64).putInt(20, 128)
                .putInt(24, 192).putShort(32, (short) (items.length - 2)).putShort(36, (short) WIDTH)
                .putShort(38, (short) HEIGHT).put(45, (byte) colorMode);
        byte[] data = new byte[size];
        b.position(0);
        b.get(data);
        ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN).putInt(0, new Checksum(data, 4, size - 4).getValue());
        return data;
    }

    /** Preview and background items with one icon each, for files that need nothing else. */
    static Item[] plain(int color) {
        return new Item[] {new Item(1, 4, 0, 0, new byte[28], 1, 1, color), new Item(2, 4, 0, 0, new byte[28], 1, 1, color)};
    }
}
