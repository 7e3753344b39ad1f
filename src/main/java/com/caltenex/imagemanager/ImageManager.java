/*
 * Opens an image inside a firmware binary as a stream positioned at its start address, refusing a
 * start that leaves fewer than a header's bytes. parseHeader then reads the header from that
 * stream, or decodes bytes given earlier through setHeaderData, and fills in the bin id, image id
 * and CRC the getters return. The caller owns the returned image and must close it, which closes
 * the stream.
 */
package com.caltenex.imagemanager;

import android.content.Context;

import com.caltenex.firmware.ImageEntry;
import com.caltenex.image.IImage;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;
import java.util.Locale;

/**
 * Opens the image that starts at startAddr in a firmware binary, from a file path or, through a
 * Context, from the app's assets.
 */
public class ImageManager {

    /**
     * The stream is opened here and handed straight to the image; if the constructor refuses the
     * start address, it has already closed the stream.
     */
    public static IImage open(int icType, String path, long startAddr, int chunkSize) throws IOException {
        return new BinImage(icType, new FileInputStream(path), startAddr, chunkSize);
    }

    /**
     * An asset path goes through the same start and header checks as a file path.
     */
    public static IImage open(Context context, int icType, String path, long startAddr, int chunkSize) throws IOException {
        return new BinImage(icType, context.getAssets().open(path), startAddr, chunkSize);
    }

    private static class BinImage implements IImage {
        private final int icType;
        private final InputStream in;
        private final int binStart;
        private final int chunkSize;
        private byte[] headerData;
        /**
         * -1 stands for "no CRC yet"; the value stays -1 until setCrc or parseHeader sets it.
         */
        private int crc = -1;
        private int binId;
        private int imageId;

        BinImage(int icType, InputStream in, long startAddr, int chunkSize) throws IOException {
            this.icType = icType;
            this.in = in;
            this.binStart = (int) startAddr;
            this.chunkSize = chunkSize;
            // A file's stream skips past its end without complaint: what is left of it tells.
            if (in.skip(startAddr) != startAddr || in.available() < ImageEntry.HEADER_SIZE) {
                // Closed here because the caller never receives an image it could close.
                in.close();
                throw new IOException("image start " + startAddr + " leaves no header before the end of the file");
            }
        }

        /**
         * Reads the control header, unless one was set; a short file throws BufferUnderflowException.
         */
        @Override
        public void parseHeader() {
            if (headerData == null) {
                byte[] header = new byte[ImageEntry.HEADER_SIZE];
                int n;
                try {
                    // readNBytes blocks until the header is full or the stream ends, so n is
                    // smaller than the header only at the end of the data.
                    n = in.readNBytes(header, 0, header.length);
                } catch (IOException e) {
                    throw new UncheckedIOException(e);
                }
                // Trimmed to the bytes actually read, so a short read leaves a header that the
                // getShort calls below run past.
                headerData = Arrays.copyOf(header, n);
            }
            ByteBuffer buffer = ByteBuffer.wrap(headerData).order(ByteOrder.LITTLE_ENDIAN);
            // Bytes 0–1 are skipped; every field is read as an unsigned little-endian 16-bit
            // value, e.g. bytes 0x34 0x12 give 0x1234.
            buffer.getShort();
            binId = buffer.getShort() & 0xFFFF;
            imageId = buffer.getShort() & 0xFFFF;
            int headerCrc = buffer.getShort() & 0xFFFF;
            // The header's CRC is taken only while none is set, so a value given through setCrc
            // before parseHeader survives it.
            if (crc == -1) {
                crc = headerCrc;
            }
        }

        @Override
        public void setHeaderData(byte[] headerData) {
            this.headerData = headerData;
        }

        @Override
        public void setCrc(int crc) {
            this.crc = crc;
        }

        @Override
        public int getBinStart() {
            return binStart;
        }

        @Override
        public int getBinId() {
            return binId;
        }

        @Override
        public int getImageId() {
            return imageId;
        }

        @Override
        public byte[] getHeaderData() {
            return headerData;
        }

        @Override
        public int getCrc() {
            return crc;
        }

        @Override
        public String getLabel() {
            // Locale.US keeps the hex digits ASCII; e.g. icType 5 and image id 0x1234 give "ic
            // 0x05 image 0x1234".
            return String.format(Locale.US, "ic 0x%02X image 0x%04X", icType, imageId);
        }

        @Override
        public void close() throws IOException {
            in.close();
        }
    }
}
