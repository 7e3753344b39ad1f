/*
 * Cuts outgoing buffers into fixed-size chunks for the tx queue and splits the incoming byte
 * stream into frames that end at a CR LF pair or at the pair 0xAA 0x44. Bytes collect in buffer
 * across receive calls until a terminator arrives, and each frame goes to the rx queue with its
 * terminator included.
 */
package com.lorvevel.liblinker.transport;

import java.util.ArrayList;
import java.util.Arrays;

public class PatternTransport extends AbstractTransport {
    private ArrayList<Byte> buffer;

    public PatternTransport(){
        buffer = new ArrayList<>();
    }

    @Override
    public boolean send(byte[] data, int chunkSize) {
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
        boolean ret = false;
        for (byte b : data) {
            buffer.add(b);
        }

        int i=0;
        while (buffer.size() >= 2) {
            // Once the scan index passes 2000 with no terminator found, the whole buffer is
            // dropped; frames already queued earlier in this call stay queued.
            if(i>2000){
                logger.debug(tag,"pattern not found, lenght=" +buffer.size() + " > 2000");
                buffer.clear();
                return ret;
            }

            int pattern_len=0;
            // Reaching the last byte without a match leaves pattern_len at 0 and ends the loop,
            // keeping the partial frame so a trailing 0x0D can still pair with a 0x0A from the
            // next call.
            if(i >= buffer.size()-1){
                pattern_len=0;
            }
            else if (buffer.get(i) == 0x0D && buffer.get(i + 1) == 0x0A) {
                pattern_len = i+2;
            }
            else if (buffer.get(i) == (byte) 0xAA && buffer.get(i + 1) == 0x44) {
                pattern_len = i+2;
            }
            else{
                i++;
                continue;
            }

            if(pattern_len == 0){
                break;
            }

            // Example: buffer 41 42 0D 0A 43 matches at i=2, so pattern_len is 4; those four bytes
            // are queued, 43 stays, and i restarts at 0.
            byte[] tmp = new byte[pattern_len];
            for(int j=0; j< pattern_len; j++){
                tmp[j] = buffer.get(0);
                buffer.remove(0);
            }

            enqueueRx(tmp);
            ret = true;
            i = 0;
        }

        return ret;
    }
}
