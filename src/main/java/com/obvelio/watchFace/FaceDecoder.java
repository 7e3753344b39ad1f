/*
 * Decodes a watch-face binary into a Face. parseFace checks the 14-byte preamble (little-endian
 * CRC, magic, size, depth) and the checksum, then picks a header class by magic. readHeaderFields
 * then fills bytes 14–45 and readItems decodes the item records. Each record goes through
 * readItem, which hands its trailing bytes to readParam and its icon table to readIcons, readIcon
 * and setIconBitmap. Version and count mismatches share one pattern: in strict mode the exception
 * is thrown, otherwise its stack trace is printed and decoding continues. Bounds, enum and
 * checksum errors throw regardless.
 */
package com.obvelio.watchFace;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.obvelio.watchFace.exception.WatchFaceDataException;
import com.obvelio.watchFace.exception.WatchFaceException;
import com.obvelio.watchFace.head.BaseHeader;
import com.obvelio.watchFace.head.HeadTypeA;
import com.obvelio.watchFace.head.HeadTypeB;
import com.obvelio.watchFace.item.ItemConfig;
import com.obvelio.watchFace.item.ItemResource;
import com.obvelio.watchFace.item.ItemStyle;
import com.obvelio.watchFace.item.ItemType;
import com.obvelio.watchFace.item.Point;
import com.obvelio.watchFace.item.Size;
import com.obvelio.watchFace.item.WatchItem;
import com.obvelio.watchFace.item.param.ExtendedPointsParam;
import com.obvelio.watchFace.item.param.ElementsParam;
import com.obvelio.watchFace.item.param.Param;
import com.obvelio.watchFace.item.param.TypedParam;
import com.valbelia.bluetooth.utils.Checksum;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

class FaceDecoder {
    private static final String TAG = "c";

    public static Face loadFace(File file, boolean strict) throws IOException, WatchFaceException, WatchFaceDataException {
        return parseFace(readFileBytes(file), strict);
    }

    /**
     * Loads the whole file into an array sized from file.length(), filled by one read call.
     */
    private static byte[] readFileBytes(File file) throws IOException {
        byte[] data = new byte[(int) file.length()];
        try (BufferedInputStream inputStream = new BufferedInputStream(new FileInputStream(file))) {
            inputStream.read(data, 0, data.length);
        }
        return data;
    }

    /**
     * Throws WatchFaceException for short data, a declared size beyond the array, a checksum
     * mismatch or an unknown magic. It throws WatchFaceDataException for a known magic that has no
     * header class here.
     */
    public static Face parseFace(byte[] data, boolean strict) throws WatchFaceException, WatchFaceDataException {
        // Fourteen bytes cover the fixed preamble read below: CRC (0–3), magic (4–7), total size
        // (8–11) and depth (12–13).
        if (data.length < 14) {
            throw new WatchFaceException("Face size too short (" + data.length + " < 14)");
        }
        // All multi-byte fields are little-endian, so bytes 10 27 00 00 give 0x2710 = 10000. The &
        // 0xFF keeps negative bytes from sign-extending into the higher bits.
        int crc = ((data[0] & 0xFF)) | ((data[1] & 0xFF) << 8) | ((data[2] & 0xFF) << 16) | ((data[3] & 0xFF) << 24);
        int magic = ((data[4] & 0xFF)) | ((data[5] & 0xFF) << 8) | ((data[6] & 0xFF) << 16) | ((data[7] & 0xFF) << 24);
        int size = ((data[8] & 0xFF)) | ((data[9] & 0xFF) << 8) | ((data[10] & 0xFF) << 16) | ((data[11] & 0xFF) << 24);
        int depth = ((data[12] & 0xFF)) | ((data[13] & 0xFF) << 8);
        // The declared size may be smaller than the array, in which case the checksum ignores the
        // trailing bytes, but it may never be larger.
        if (data.length < size) {
            throw new WatchFaceException("Face size invalid (" + data.length + " < " + size + ")");
        }
        // The checksum covers bytes 4 through size-1, so the magic, size and depth fields are
        // protected along with everything after them, but the CRC field itself is not.
        int calculatedCrc = new Checksum(data, 4, size - 4).getValue();
        if (crc != calculatedCrc) {
            throw new WatchFaceException("Face crc check failed (read=" + crc + " != calc=" + calculatedCrc + ")");
        }

        FaceMagic faceMagic;
        try {
            // The int is autoboxed to Integer, so fromObject takes its numeric branch. An unknown
            // value is rewrapped as a WatchFaceException.
            faceMagic = FaceMagic.fromObject(magic);
        } catch (IllegalArgumentException e) {
            throw new WatchFaceException("Invalid magic", e);
        }

        BaseHeader head;
        // Only three of the four magics have a header class here. E3FCFA6E is accepted by
        // fromObject but falls to default and is rejected as unsupported.
        switch (faceMagic) {
            case E3FCFA6C:
                head = new BaseHeader();
                break;
            case E3FCFA6D:
                head = new HeadTypeA();
                break;
            case E3FCFA6F:
                head = new HeadTypeB();
                break;
            default:
                throw new WatchFaceDataException("Unsupported this face format (" + faceMagic + ")");
        }

        // Preamble values are stored before readHeaderFields runs, because its PNG message reads
        // head.magic and readItem later compares head.magic.
        head.crc = crc;
        head.magic = faceMagic;
        head.size = size;
        head.depth = depth;

        readHeaderFields(head, data, strict);

        // The Face is built before its items so that readItems can fill its public item fields in
        // place.
        Face face = new Face(head);

        readItems(face, head, data, strict);

        return face;
    }

    private static void readHeaderFields(BaseHeader head, byte[] data, boolean strict) throws WatchFaceException {
        // The header block ends at byte 45, so 46 bytes are needed. This check uses the array
        // length, not the declared size.
        if (data.length < 46) {
            throw new WatchFaceException("Face size too short (" + data.length + " < 46)");
        }
        // Layout from byte 14: version (2 bytes), then four 4-byte offsets for the main,
        // secondary, extra and aux items, then the extra and aux counts (2 bytes each). Reserved
        // fields sit at 36, 38, 40 and 44, and the colour mode is the byte at 45.
        int index = 14;
        head.version = (data[index++] & 0xFF) | ((data[index++] & 0xFF) << 8);
        head.mainOffset = (data[index++] & 0xFF) | ((data[index++] & 0xFF) << 8) | ((data[index++] & 0xFF) << 16) | ((data[index++] & 0xFF) << 24);
        head.secondaryOffset = (data[index++] & 0xFF) | ((data[index++] & 0xFF) << 8) | ((data[index++] & 0xFF) << 16) | ((data[index++] & 0xFF) << 24);
        head.extraOffset = (data[index++] & 0xFF) | ((data[index++] & 0xFF) << 8) | ((data[index++] & 0xFF) << 16) | ((data[index++] & 0xFF) << 24);
        head.auxOffset = (data[index++] & 0xFF) | ((data[index++] & 0xFF) << 8) | ((data[index++] & 0xFF) << 16) | ((data[index++] & 0xFF) << 24);

        // Counts are unsigned 16-bit values in the range 0–65535, so they are never negative.
        head.extraCount = (data[index++] & 0xFF) | ((data[index++] & 0xFF) << 8);
        head.auxCount = (data[index++] & 0xFF) | ((data[index++] & 0xFF) << 8);

        head.reserved36 = (data[index++] & 0xFF) | ((data[index++] & 0xFF) << 8);
        head.reserved38 = (data[index++] & 0xFF) | ((data[index++] & 0xFF) << 8);

        head.reserved40 = (data[index++] & 0xFF) | ((data[index++] & 0xFF) << 8) | ((data[index++] & 0xFF) << 16) | ((data[index++] & 0xFF) << 24);

        head.reserved44 = data[index++] & 0xFF;

        ColorMode colorMode;
        try {
            // ColorMode.of rejects unknown bytes with IllegalArgumentException, which is rewrapped
            // so callers see the decoder's own exception type.
            colorMode = ColorMode.of(data[index++] & 0xFF);
        } catch (IllegalArgumentException e) {
            throw new WatchFaceException("Invalid colorMode", e);
        }
        // PNG colour mode needs header version 3 or later. With strict off, a lower version is
        // only reported and the mode is still stored.
        if (colorMode == ColorMode.PNG && head.version < 3) {
            WatchFaceException e = new WatchFaceException("Invalid version(" + head.version + ") for PNG colorMode (" + head.magic + ")");
            if (strict) throw e;
            else e.printStackTrace(System.err);
        }
        head.colorMode = colorMode;
    }

    /**
     * Main and secondary are single records, while extra and aux are arrays. Every record length
     * comes from head.getItemSize(), so it depends on the header object chosen by magic.
     */
    private static void readItems(Face face, BaseHeader head, byte[] data, boolean strict) throws WatchFaceException {
        face.mainItems = readItem(head, data, head.mainOffset, head.getItemSize(), strict);
        face.secondaryItems = readItem(head, data, head.secondaryOffset, head.getItemSize(), strict);
        // A zero count yields an empty array, so extraItems and auxItems are non-null after a
        // successful parse.
        if (head.extraCount > 0) {
            face.extraItems = readItemArray(head, data, head.extraOffset, head.extraCount, head.getItemSize(), strict);
        } else {
            face.extraItems = new WatchItem[0];
        }
        if (head.auxCount > 0) {
            face.auxItems = readItemArray(head, data, head.auxOffset, head.auxCount, head.getItemSize(), strict);
        } else {
            face.auxItems = new WatchItem[0];
        }
    }

    private static WatchItem[] readItemArray(BaseHeader head, byte[] data, int offset, int count, int itemSize, boolean strict) throws WatchFaceException {
        WatchItem[] items = new WatchItem[count];
        for (int i = 0; i < count; i++) {
            // Records lie back to back: with offset 400 and itemSize 64, record 2 starts at 528.
            // Each record is range-checked by readItem.
            items[i] = readItem(head, data, i * itemSize + offset, itemSize, strict);
        }
        return items;
    }

    private static WatchItem readItem(BaseHeader head, byte[] data, int offset, int size, boolean strict) throws WatchFaceException {
        // A record must hold at least the 36-byte fixed part and lie wholly inside the array. For
        // example, with 5000 bytes and size 64, offset 4937 fails since 4937 > 4936. Comparing
        // against data.length - size stops a huge offset from wrapping around, as offset + size
        // could.
        if (size < 36 || offset < 0 || offset > data.length - size) {
            throw new WatchFaceException("Invalid item offset (" + offset + ") or size (" + size + ") for face size " + data.length);
        }
        WatchItem item = new WatchItem();
        int index = offset;
        try {
            // Fixed part: type (bytes 0–1), style (2–3), position (4–7) and size (8–11). Then come
            // 4-byte fields x at 12 and y at 16, a 4-byte left at 20, a 2-byte top at 24, and one
            // byte each for right (26) and bottom (27).
            item.type = ItemType.fromObject(((data[index++] & 0xFF)) | ((data[index++] & 0xFF) << 8));
        } catch (IllegalArgumentException e) {
            throw new WatchFaceException("Invalid Item Type", e);
        }
        try {
            item.style = ItemStyle.fromObject(((data[index++] & 0xFF)) | ((data[index++] & 0xFF) << 8));
        } catch (IllegalArgumentException e) {
            throw new WatchFaceException("Invalid Item Style", e);
        }
        item.position = new Point(
                ((data[index++] & 0xFF)) | ((data[index++] & 0xFF) << 8),
                ((data[index++] & 0xFF)) | ((data[index++] & 0xFF) << 8)
        );
        item.size = new Size(
                ((data[index++] & 0xFF)) | ((data[index++] & 0xFF) << 8),
                ((data[index++] & 0xFF)) | ((data[index++] & 0xFF) << 8)
        );
        item.x = ((data[index++] & 0xFF)) | ((data[index++] & 0xFF) << 8) | ((data[index++] & 0xFF) << 16) | ((data[index++] & 0xFF) << 24);
        item.y = ((data[index++] & 0xFF)) | ((data[index++] & 0xFF) << 8) | ((data[index++] & 0xFF) << 16) | ((data[index++] & 0xFF) << 24);
        // The colour is derived from the field at byte 16 according to the header's colour mode,
        // and readIcon later passes it to BitmapCodec.decode.
        item.color = BitmapCodec.normalizeColor(item.y, head.colorMode);
        item.left = ((data[index++] & 0xFF)) | ((data[index++] & 0xFF) << 8) | ((data[index++] & 0xFF) << 16) | ((data[index++] & 0xFF) << 24);
        item.top = ((data[index++] & 0xFF)) | ((data[index++] & 0xFF) << 8);
        item.right = ((data[index++] & 0xFF));
        item.bottom = ((data[index++] & 0xFF));
        // Bits of item.bottom act as flags. 0x02, 0x04 and 0x08 each need a minimum header
        // version, but only on E3FCFA6D faces; other magics skip these checks. 0x04 also switches
        // readIcons to its packed layout, and 0x01, 0x02 and 0x08 feed the bitmap decoder.
        if ((item.bottom & 2) != 0 && head.magic == FaceMagic.E3FCFA6D && head.version < 4) {
            WatchFaceException e = new WatchFaceException("Invalid version(" + head.version + ") for vertically arranged (" + head.magic + " " + item.type + " " + item.style + ")");
            if (strict) throw e;
            else e.printStackTrace(System.err);
        }
        if ((item.bottom & 4) != 0 && head.magic == FaceMagic.E3FCFA6D && head.version < 4) {
            WatchFaceException e = new WatchFaceException("Invalid version(" + head.version + ") for multi icon packed place store (" + head.magic + " " + item.type + " " + item.style + ")");
            if (strict) throw e;
            else e.printStackTrace(System.err);
        }
        if ((item.bottom & 8) != 0 && head.magic == FaceMagic.E3FCFA6D && head.version < 6) {
            WatchFaceException e = new WatchFaceException("Invalid version(" + head.version + ") for icon 4 byte reverse (" + head.magic + " " + item.type + " " + item.style + ")");
            if (strict) throw e;
            else e.printStackTrace(System.err);
        }

        // param data starts 36 bytes into the item
        index += 8;
        // Everything after the fixed 36 bytes up to the record size is the parameter block, so a
        // 64-byte record carries 28 parameter bytes.
        byte[] stringResource = new byte[size - 36];
        System.arraycopy(data, index, stringResource, 0, stringResource.length);
        // The param must be read before the icons, because readIcons reads item.param for the
        // packed 8-icon style.
        item.param = readParam(head, item, stringResource, strict);
        item.layers = readIcons(head, item, data);

        Param param = item.param;
        // For an ElementsParam, the icon count in item.top must be a multiple of some value from
        // 10 to 15 whose quotient equals the param's type or 1. For example, top 30 with type 2
        // fails at 10 (quotient 3) but passes at 15 (quotient 2), while top 7 matches nothing.
        if (param instanceof ElementsParam) {
            TypedParam mdParam = (ElementsParam) param;
            boolean valid = false;
            for (int count : new int[]{10, 11, 12, 13, 14, 15}) {
                if (item.top % count == 0) {
                    int t = item.top / count;
                    if (t == mdParam.type || t == 1) {
                        valid = true;
                        break;
                    }
                }
            }
            if (!valid) {
                WatchFaceException e = new WatchFaceException("Invalid param.stringLength (" + mdParam.type + ") or icon resource (" + item.top + ") for " + head.magic + " " + item.type + " " + item.style);
                if (strict) throw e;
                else e.printStackTrace(System.err);
            }
        }
        // Hour, minute and second pointer items must carry a style-specific icon count in
        // item.top. Styles not listed here, and all other item types, are not checked.
        switch (item.type) {
            case DYNAMIC_POINT_CLOCK_H:
            case DYNAMIC_POINT_CLOCK_M:
            case DYNAMIC_POINT_CLOCK_S:
                switch (item.style) {
                    case ANALOG_CLOCK_ICON:
                    case OUTER_ICON:
                        if (item.top != 60 && item.top != 16 && item.top != 1) {
                            WatchFaceException e = new WatchFaceException("Invalid point clock pointer icon count (" + item.top + ") for " + head.magic + " " + item.type + " " + item.style);
                            if (strict) throw e;
                            else e.printStackTrace(System.err);
                        }
                        break;
                    case SINGLE_ANALOG_CLOCK_ICON:
                        if (item.top != 1) {
                            WatchFaceException e = new WatchFaceException("Invalid point clock pointer icon count (" + item.top + ") for " + head.magic + " " + item.type + " " + item.style);
                            if (strict) throw e;
                            else e.printStackTrace(System.err);
                        }
                        break;
                    case FIX_POS_ANALOG_CLOCK_PACKED_16_ICON:
                        if (item.top != 16) {
                            WatchFaceException e = new WatchFaceException("Invalid point clock pointer icon count (" + item.top + ") for " + head.magic + " " + item.type + " " + item.style);
                            if (strict) throw e;
                            else e.printStackTrace(System.err);
                        }
                        break;
                    case FIX_POS_ANALOG_CLOCK_PACKED_8_ICON:
                        if (item.top != 8) {
                            WatchFaceException e = new WatchFaceException("Invalid point clock pointer icon count (" + item.top + ") for " + head.magic + " " + item.type + " " + item.style);
                            if (strict) throw e;
                            else e.printStackTrace(System.err);
                        }
                        break;
                    case FIX_POS_ANALOG_CLOCK_ICON:
                        if (item.top != 16 && item.top != 60) {
                            WatchFaceException e = new WatchFaceException("Invalid point clock pointer icon count (" + item.top + ") for " + head.magic + " " + item.type + " " + item.style);
                            if (strict) throw e;
                            else e.printStackTrace(System.err);
                        }
                        break;
                }
                break;
        }
        return item;
    }

    private static Param readParam(BaseHeader head, WatchItem item, byte[] paramData, boolean strict) throws WatchFaceException {
        // The config for this magic, type and style combination determines the param class. An
        // unknown combination always throws, a config variant above the header version is a
        // strict-mode error, and a disabled config only logs a warning.
        ItemConfig itemConfig = ItemConfig.find(head.magic, item.type, item.style);
        if (itemConfig == null) {
            throw new WatchFaceException("Invalid " + item.type + " " + item.style + " combination for " + head.magic);
        }
        if (head.version < itemConfig.variant) {
            WatchFaceException e = new WatchFaceException("Invalid version(" + head.version + ") for " + head.magic + " " + item.type + " " + item.style + " combination");
            if (strict) throw e;
            else e.printStackTrace(System.err);
        }
        if (!itemConfig.enabled) {
            Log.w(TAG, "Invalid " + item.type + " " + item.style + " combination for " + head.magic);
        }

        try {
            // The param class is instantiated reflectively through its public byte[] constructor.
            // Any failure, including an exception thrown inside that constructor, is wrapped in a
            // WatchFaceException.
            return (Param) itemConfig.paramClass.getConstructor(byte[].class).newInstance(new Object[]{paramData});
        } catch (Throwable e) {
            throw new WatchFaceException("Invalid " + item.type + " " + item.style + " Param class " + itemConfig.paramClass.getSimpleName() + " for " + head.magic, e);
        }
    }

    private static ItemResource[] readIcons(BaseHeader head, WatchItem item, byte[] data) throws WatchFaceException {
        // item.top gives the icon count, so a count of zero returns an empty array without
        // touching the data.
        ItemResource[] icons = new ItemResource[item.top];
        // In the packed layout, icons follow one another, each an 8-byte header plus its data.
        // Starting at 1000 with a first data length of 200, the next icon starts at 1208.
        if ((item.bottom & 4) != 0) {
            int offset = item.x;
            for (int i = 0; i < icons.length; i++) {
                checkIconRange(data, offset);
                icons[i] = readIcon(head, item, data, offset);
                offset += (icons[i].dataLength + 8);
                // For the packed 8-icon style, each icon's total size must equal the matching
                // entry of the param's values. A mismatch throws regardless of strict mode.
                if (item.style == ItemStyle.FIX_POS_ANALOG_CLOCK_PACKED_8_ICON) {
                    ExtendedPointsParam extendedPointsParam = (ExtendedPointsParam) item.param;
                    if (icons[i].dataLength + 8 != extendedPointsParam.values[i]) {
                        throw new WatchFaceException("Invalid param icon resource size (" + icons[i].dataLength + " != " + extendedPointsParam.values[i] + ") for " +
                                head.magic + " " + item.type + " " + item.style);
                    }
                }
            }
        } else {
            for (int i = 0; i < icons.length; i++) {
                // In the fixed-stride layout, icon i starts at item.x + i * item.left, so x 500
                // with stride 300 gives 500, 800, 1100.
                int offset = item.x + i * item.left;
                checkIconRange(data, offset);
                icons[i] = readIcon(head, item, data, offset);
            }
        }
        return icons;
    }

    private static void checkIconRange(byte[] data, int offset) throws WatchFaceException {
        // An icon header is 8 bytes: width (2), height (2) and data length (4). The length must
        // fit in what remains after the header, so with 1000 bytes at offset 900, 92 passes and 93
        // fails. A length with the top bit set reads as negative and is rejected. readIcon has no
        // bounds checks of its own, so this check must run before it.
        if (offset < 0 || offset > data.length - 8) {
            throw new WatchFaceException("Invalid icon resource offset (" + offset + ") for face size " + data.length);
        }
        int index = offset + 4;
        int dataLength = ((data[index++] & 0xFF)) | ((data[index++] & 0xFF) << 8) | ((data[index++] & 0xFF) << 16) | ((data[index] & 0xFF) << 24);
        if (dataLength < 0 || dataLength > data.length - offset - 8) {
            throw new WatchFaceException("Invalid icon resource length (" + dataLength + ") at offset " + offset + " for face size " + data.length);
        }
    }

    private static ItemResource readIcon(BaseHeader head, WatchItem item, byte[] data, int offset) {
        int index = offset;
        ItemResource icon = new ItemResource();
        icon.width = ((data[index++] & 0xFF)) | ((data[index++] & 0xFF) << 8);
        icon.height = ((data[index++] & 0xFF)) | ((data[index++] & 0xFF) << 8);
        icon.dataLength = ((data[index++] & 0xFF)) | ((data[index++] & 0xFF) << 8) | ((data[index++] & 0xFF) << 16) | ((data[index++] & 0xFF) << 24);
        icon.data = new byte[icon.dataLength];
        System.arraycopy(data, index, icon.data, 0, icon.dataLength);
        // PNG icons keep their raw bytes for BitmapFactory, while every other mode is first
        // converted to a colour array.
        if (head.colorMode != ColorMode.PNG) {
            // The first flag is bit 0x01, but it is forced off for static preview and background
            // items. Bits 0x02 and 0x08 are passed through unchanged.
            icon.colors = BitmapCodec.decode(
                    icon.data,
                    icon.width, icon.height, head.colorMode,
                    ((item.bottom & 0x01) != 0) && (item.type != ItemType.STATIC_PREVIEW && item.type != ItemType.STATIC_BACKGROUND),
                    item.color,
                    (item.bottom & 0x02) != 0,
                    (item.bottom & 0x08) != 0
            );
        }
        setIconBitmap(head, item, icon);
        return icon;
    }

    private static void setIconBitmap(BaseHeader head, WatchItem watchItem, ItemResource icon) {
        // icon.colors is filled only for non-PNG modes, so this branch has to match the PNG test
        // in readIcon.
        if (head.colorMode == ColorMode.PNG) {
            icon.bitmap = BitmapFactory.decodeByteArray(icon.data, 0, icon.data.length);
        } else {
            icon.bitmap = Bitmap.createBitmap(icon.colors, icon.width, icon.height, Bitmap.Config.ARGB_8888);
        }
    }
}
