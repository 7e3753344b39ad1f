/*
 * Describes one firmware image. The parse methods decode an 8-byte little-endian record into a
 * download address and size, build an entry, and immediately open the binary through ImageManager
 * to copy header values into it: bin start, ids, header bytes, crc and label. The mode field
 * records whether the entry was built with a Context (1) or by path (0), and openByMode later
 * picks the matching ImageManager.open overload. Every open variant copies the cached headerData
 * and crc onto the returned IImage. Open failures are logged and give null.
 */
package com.caltenex.firmware;

import android.content.Context;

import com.caltenex.image.IImage;
import com.caltenex.imagemanager.ImageManager;
import com.caltenex.log.Logger;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.BufferUnderflowException;
import java.util.Locale;

public class ImageEntry {
    public static final int HEADER_SIZE = 12;
    public int icType;
    // 1: opened through a Context, 0: opened by path
    public int mode;
    public String binPath;
    public int bitNumber;
    public int bitGroupSize;
    public long startAddr;
    public int downloadAddr;
    public int size;
    public int reserved;
    public byte[] headerData;
    /**
     * This stays at -1 until loadInfo copies the value from a parsed header. crc and headerData
     * likewise keep their initial values when loading fails.
     */
    public int binStart = -1;
    public int binId;
    public int imageId;
    public String label = "";
    public int crc = -1;

    public ImageEntry(int icType, int mode, String binPath, int bitNumber, int bitGroupSize,
                      long startAddr, int downloadAddr, int size, int reserved) {
        this.icType = icType;
        this.mode = mode;
        this.binPath = binPath;
        this.bitNumber = bitNumber;
        this.bitGroupSize = bitGroupSize;
        this.startAddr = startAddr;
        this.downloadAddr = downloadAddr;
        this.size = size;
        this.reserved = reserved;
    }

    /**
     * @param icType        ic type
     * @param binPath       binary file path
     * @param bitNumber     bit number
     * @param bitGroupSize  bit group size
     * @param startAddr     image start address
     * @param entryDataByte download address and size, little-endian (4 * 2 = 8bytes)
     * @return ImageEntry
     */
    static public ImageEntry parse(int icType, String binPath, int bitNumber,
                                   int bitGroupSize, long startAddr, byte[] entryDataByte) {
        // Each byte is shifted, then masked to undo sign extension, then ORed. For example, bytes
        // {0x00, 0x10, 0x02, 0x00} give 0x00021000, and a byte of 0x80 contributes 128 rather than
        // -128.
        int downloadAddr = entryDataByte[3] << 24 & 0xff000000
                | entryDataByte[2] << 16 & 0xff0000
                | entryDataByte[1] << 8 & 0xff00
                | entryDataByte[0] & 0xff;
        // Bytes 4 to 7 are combined the same way. A set top bit in byte 7 makes size negative.
        int size = entryDataByte[7] << 24 & 0xff000000
                | entryDataByte[6] << 16 & 0xff0000
                | entryDataByte[5] << 8 & 0xff00
                | entryDataByte[4] & 0xff;

        ImageEntry entry = new ImageEntry(icType, 0, binPath, bitNumber,
                bitGroupSize, startAddr, downloadAddr, size, 0);
        // The header values come from opening the binary by path, so the returned entry already
        // carries binId, imageId, crc and the other values when the open succeeds.
        entry.loadInfo();
        return entry;
    }

    static public ImageEntry parse(Context context, int icType, String binPath, int bitNumber,
                                   int bitGroupSize, long startAddr,
                                   byte[] entryDataByte) {
        int downloadAddr = entryDataByte[3] << 24 & 0xff000000
                | entryDataByte[2] << 16 & 0xff0000
                | entryDataByte[1] << 8 & 0xff00
                | entryDataByte[0] & 0xff;
        int size = entryDataByte[7] << 24 & 0xff000000
                | entryDataByte[6] << 16 & 0xff0000
                | entryDataByte[5] << 8 & 0xff00
                | entryDataByte[4] & 0xff;

        ImageEntry entry = new ImageEntry(icType, 1, binPath, bitNumber,
                bitGroupSize, startAddr, downloadAddr, size, 0);
        // Unlike the path variant, this one logs the filled-in entry.
        entry.loadInfo(context);
        Logger.d(entry.toString());
        return entry;
    }

    /**
     * Any exception, including one thrown by ImageManager, is logged and turned into null. Callers
     * therefore see a failure the same way as a null result from ImageManager.
     */
    public IImage open(int icType) {
        try {
            IImage image;
            image = ImageManager.open(icType, binPath, startAddr, 0);
            if (image != null) {
                // Copies the cached header bytes and crc onto the new image. Before loadInfo has
                // succeeded these are null and -1.
                image.setHeaderData(headerData);
                image.setCrc(crc);
            }
            return image;
        } catch (Exception e) {
            Logger.e(e.toString());
            return null;
        }
    }

    public IImage open(int icType, int chunkSize) {
        try {
            IImage image;
            image = ImageManager.open(icType, binPath, startAddr, chunkSize);
            if (image != null) {
                image.setHeaderData(headerData);
                image.setCrc(crc);
            }
            return image;
        } catch (Exception e) {
            Logger.e(e.toString());
            return null;
        }
    }

    public IImage open(Context context, int icType) {
        try {
            IImage image;
            image = ImageManager.open(context, icType, binPath, startAddr, 0);
            if (image != null) {
                image.setHeaderData(headerData);
                image.setCrc(crc);
            }
            return image;
        } catch (Exception e) {
            Logger.e(e.toString());
            return null;
        }
    }

    public IImage open(Context context, int icType, int chunkSize) {
        try {
            IImage image;
            image = ImageManager.open(context, icType, binPath, startAddr, chunkSize);
            if (image != null) {
                image.setHeaderData(headerData);
                image.setCrc(crc);
            }
            return image;
        } catch (Exception e) {
            Logger.e(e.toString());
            return null;
        }
    }

    /**
     * Fields are assigned one by one, so an exception from a later getter leaves the earlier
     * fields updated. Exceptions from parseHeader or the getters propagate after the image is
     * closed. A null image leaves every field unchanged.
     */
    public final void loadInfo() {
        IImage image = open(icType);
        if (image != null) {
            try {
                image.parseHeader();
                binStart = image.getBinStart();
                binId = image.getBinId();
                imageId = image.getImageId();
                headerData = image.getHeaderData();
                crc = image.getCrc();
                label = image.getLabel();
            } finally {
                try {
                    // A failure to close is ignored because the fields are already copied or parsing has already failed.
                    image.close();
                } catch (Exception e) {
                    // ignore
                }
            }
        }
    }

    /**
     * Only BufferUnderflowException and I/O exceptions, checked or unchecked, are caught. Any other
     * runtime exception from parsing still propagates.
     */
    public final void loadInfo(Context context) {
        try {
            IImage image;
            image = open(context, icType);
            if (image != null) {
                try {
                    image.parseHeader();
                    binStart = image.getBinStart();
                    binId = image.getBinId();
                    imageId = image.getImageId();
                    headerData = image.getHeaderData();
                    crc = image.getCrc();
                    label = image.getLabel();
                } finally {
                    // Unlike loadInfo(), a failure in close is not swallowed here. It is logged
                    // only when it is one of the caught types.
                    image.close();
                }
            }
        } catch (BufferUnderflowException | IOException | UncheckedIOException e) {
            Logger.e(e.toString());
        }
    }

    // get bit offset
    public int bitOffset() {
        // A group size of 0 returns the bit number unchanged, which avoids a division by zero. For
        // example, bitNumber 10 with bitGroupSize 8 gives 2.
        if (bitGroupSize == 0) {
            return bitNumber;
        } else {
            return bitNumber % bitGroupSize;
        }
    }

    public IImage openByMode(Context context, int icType) {
        try {
            IImage image;
            // Mode 1 is set only by the Context-based parse. Any other value opens by path, and
            // the context argument is then unused.
            if (mode == 1) {
                image = ImageManager.open(context, icType, binPath, startAddr, 0);
            } else {
                image = ImageManager.open(icType, binPath, startAddr, 0);
            }
            if (image != null) {
                image.setHeaderData(headerData);
                image.setCrc(crc);
            }
            return image;
        } catch (Exception e) {
            Logger.e(e.toString());
            return null;
        }
    }

    @Override
    public String toString() {
        // Locale.US fixes the number formatting. The size appears twice, first in hex and then in
        // decimal.
        return String.format(Locale.US, "icType=0x%02X, bitNumber=%d(%d\uff09, binId=0x%04X, imageId=0x%04X, startAddr=%d, downloadAddr=0x%08x, size(include mp header+data)=0x%08x(%d), reserved=%d",
                icType, bitNumber, bitGroupSize, binId, imageId, startAddr, downloadAddr, size, size, reserved);
    }
}
