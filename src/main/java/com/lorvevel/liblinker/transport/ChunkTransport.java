/*
 * Splits outgoing buffers into fixed-size pieces on the tx queue and passes each incoming buffer
 * unchanged to the rx queue, with no framing in either direction.
 */
package com.lorvevel.liblinker.transport;

import java.util.Arrays;

public class ChunkTransport extends AbstractTransport {

   @Override
    public boolean send(byte[] data, int chunkSize) {
        // Example: 10 bytes at chunkSize 4 give two full chunks plus a 2-byte tail; a chunkSize of
        // 0 throws ArithmeticException here.
        int chunkCount = data.length / chunkSize;
        int remain = data.length % chunkSize;
        int start = 0;
        int end = 0;

        for (int i = 0; i < chunkCount; i++) {
            start = end;
            end = start + chunkSize;
            byte[] tmpData = Arrays.copyOfRange(data, start, end);
            enqueueTx(tmpData);
        }

        if (remain != 0) {
            start = end;
            end = start + remain;
            byte[] tmpData = Arrays.copyOfRange(data, start, end);
            enqueueTx(tmpData);
        }

        return true;
    }

    @Override
    public boolean receive(byte[] data) {
        enqueueRx(data);
        return true;
    }
}
