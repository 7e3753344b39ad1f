/*
 * Splits a byte array into consecutive pieces of a fixed size, with the last piece holding the
 * remainder, and keeps the piece count, total size and a name with them. The size-only constructor
 * works out the same count but stores no bytes.
 */
package com.caltenex.dfu;

import java.util.ArrayList;

public class ChunkedData {
    ArrayList<byte[]> chunks;
    int chunkCount;
    String name;
    int totalSize;
    int chunkSize;

    public ChunkedData(int size, int chunkSize, String name) {
        totalSize = size;
        this.name = name;
        this.chunkSize = chunkSize;
        // This rounds up so a partial final piece still counts. For example, a size of 5000 with a
        // chunk size of 2048 gives 3.
        if (size % chunkSize != 0)
            chunkCount = (size / chunkSize) + 1;
        else
            chunkCount = size / chunkSize;
    }

    public ChunkedData(byte[] data, int chunkSize, String name) {
        // Empty input returns with chunkSize 2048, chunkCount 0 and chunks null. Otherwise
        // chunkSize is overwritten by the argument.
        this.chunkSize = 2048;
        this.totalSize = data.length;
        this.name = name;
        if (data.length == 0) {
            this.chunkCount = 0;
            this.chunks = null;
            return;
        }
        this.chunkSize = chunkSize;
        chunkCount = data.length % chunkSize == 0 ? data.length / chunkSize : data.length / chunkSize + 1;
        chunks = new ArrayList<>(chunkCount);
        int j = 0;
        for (int i = 0; i < chunkCount; i++) {
            byte[] buffer;
            // `j` is the read offset into data. Each full piece moves it forward by chunkSize, and
            // the final short piece copies only what remains. For example, 5000 bytes in 2048-byte
            // pieces gives pieces of 2048, 2048 and 904 bytes.
            int end = j + chunkSize;
            if (end <= data.length) {
                buffer = new byte[chunkSize];
                System.arraycopy(data, j, buffer, 0, chunkSize);
                j = end;
            } else {
                int len = data.length - j;
                buffer = new byte[len];
                System.arraycopy(data, j, buffer, 0, len);
                j += len;
            }
            chunks.add(i, buffer);
        }
    }

    public String getName() {
        return name;
    }

    public byte[] getChunk(int i) {
        return chunks.get(i);
    }

    public int getChunkSize() {
        return chunkSize;
    }

    public int getChunkCount() {
        return chunkCount;
    }

    public int getTotalSize() {
        return totalSize;
    }
}
