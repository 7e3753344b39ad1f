/*
 * Stand-in for the OnMicro OTA library (the library can't be had). It runs the transfer through
 * the Handler the app gives it, as OnMicroDfuImpl reads its messages (arg1 1000: write a command,
 * 1004: write data, 1002: the number of steps, 1003: steps done), and learns the watch's answers
 * from setBluetoothNotifyData. Its protocol is this project's design: per part, the command
 * [0x10 | kind, size u32 LE, address u32 LE] is answered on the command channel by
 * [0x10 | kind, status]; the data follows in segments of 200 bytes, each acknowledged on the data
 * channel by its index (u16 LE). Kinds: 3 application, 4 configuration, 5 patch, 6 user data.
 */
package com.example.otalib.boads;

import android.content.Context;
import android.os.Handler;

import java.util.Arrays;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public class WorkOnBoads {
    static final int SEGMENT = 200;
    /** The watch did not answer. */
    static final int NO_RESPONSE = -1201;
    /** The watch refused a part. */
    static final int LOAD_ERROR = -1402;
    /** The address of a user data block is not a number. */
    static final int ADDRESS_ERROR = -1404;

    private final Handler handler;
    private final LinkedBlockingQueue<byte[]> commandAnswers = new LinkedBlockingQueue<>();
    private final LinkedBlockingQueue<byte[]> dataAnswers = new LinkedBlockingQueue<>();
    private volatile boolean stopped;

    public WorkOnBoads(Context context, Handler handler) {
        this.handler = handler;
    }

    /** Parts go out in plain form: this stand-in has no encryption. */
    public void setEncrypt(boolean encrypt) {
    }

    public int writeUserData(byte[] data, String address) {
        try {
            return load(data, 6, Integer.parseInt(address));
        } catch (NumberFormatException e) {
            return ADDRESS_ERROR;
        }
    }

    public int loadBinary(byte[] data, int kind) {
        return load(data, kind, 0);
    }

    public void stopBluetoothOTA() {
        stopped = true;
    }

    /** An answer of the watch: channel 1 is the command channel, 2 the data channel. */
    public void setBluetoothNotifyData(byte[] data, int channel) {
        (channel == 1 ? commandAnswers : dataAnswers).offer(data);
    }

    private int load(byte[] data, int kind, int address) {
        commandAnswers.clear();
        dataAnswers.clear();
        byte[] command = {(byte) (0x10 | kind), (byte) data.length, (byte) (data.length >> 8), (byte) (data.length >> 16),
                (byte) (data.length >> 24), (byte) address, (byte) (address >> 8), (byte) (address >> 16), (byte) (address >> 24)};
        send(1000, command);
        byte[] answer = await(commandAnswers);
        if (answer == null) {
            return NO_RESPONSE;
        }
        if (answer.length < 2 || answer[1] != 0) {
            return LOAD_ERROR;
        }
        int segments = (data.length + SEGMENT - 1) / SEGMENT;
        handler.obtainMessage(0, 1002, segments).sendToTarget();
        for (int i = 0; i < segments && !stopped; i++) {
            send(1004, Arrays.copyOfRange(data, i * SEGMENT, Math.min(data.length, (i + 1) * SEGMENT)));
            byte[] ack = await(dataAnswers);
            if (ack == null) {
                return NO_RESPONSE;
            }
            if (ack.length < 2 || ((ack[0] & 0xFF) | (ack[1] & 0xFF) << 8) != i) {
                return LOAD_ERROR;
            }
            handler.obtainMessage(0, 1003, i + 1).sendToTarget();
        }
        return stopped ? LOAD_ERROR : 0;
    }

    private void send(int what, byte[] bytes) {
        handler.obtainMessage(0, what, bytes.length, bytes).sendToTarget();
    }

    private byte[] await(LinkedBlockingQueue<byte[]> answers) {
        try {
            return answers.poll(5, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            return null;
        }
    }
}
