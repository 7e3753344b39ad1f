/*
 * Stand-in for a RACE device (an earbud pair or a watch that takes firmware over RACE): its
 * flash and FOTA states, answering the RACE requests of the update flow. Over GATT it sits in
 * front of the app's GATT callback on a link that Robolectric's Bluetooth shadows carry (writes to
 * TX reach it first, answers go out as RX notifications); over SPP it serves a pair of streams.
 * Requests whose id is in `refused` get status 1.
 */
package com.lorvevel.peer;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;

import com.lorvevel.liblinker.constant.ServiceUuids;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * As with the platform's empty BluetoothGattCallback methods, events not overridden here, such as
 * a characteristic read or a descriptor read, stop at this peer and never reach the app, whereas a
 * real link calls the app's callback directly.
 */
public class RacePeer extends BluetoothGattCallback {
    public final BluetoothGattService service = new BluetoothGattService(ServiceUuids.MAIN_SERVICE_UUID, BluetoothGattService.SERVICE_TYPE_PRIMARY);
    private final BluetoothGattCharacteristic tx = new BluetoothGattCharacteristic(ServiceUuids.CHAR_TX_UUID,
            BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE, BluetoothGattCharacteristic.PERMISSION_WRITE);
    public final BluetoothGattCharacteristic rx = new BluetoothGattCharacteristic(ServiceUuids.CHAR_RX_UUID,
            BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);

    /** Flash of the agent [0] and the partner [1]. */
    public final byte[][] flash;
    public int agentState = 0xFFFF;
    public int partnerState = 0xFFFF;
    public final Set<Integer> refused = Collections.synchronizedSet(new HashSet<>());
    /** The id of every request, in order. */
    public final List<Integer> requests = Collections.synchronizedList(new ArrayList<>());

    private BluetoothGattCallback app;
    private final ByteArrayOutputStream pending = new ByteArrayOutputStream();

    public RacePeer(int flashSize) {
        flash = new byte[][] {new byte[flashSize], new byte[flashSize]};
        rx.addDescriptor(new BluetoothGattDescriptor(ServiceUuids.CLIENT_CONFIG_DESCRIPTOR,
                BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(tx);
        service.addCharacteristic(rx);
    }

    /** The callback the app gave its GATT link; the peer hands every event on to it. */
    public void attach(BluetoothGattCallback app) {
        this.app = app;
    }

    /**
     * The answers to the whole frames in bytes received so far: a frame may come in pieces, and
     * several in one write.
     */
    public synchronized List<byte[]> receive(byte[] bytes) {
        pending.write(bytes, 0, bytes.length);
        List<byte[]> answers = new ArrayList<>();
        byte[] buffer = pending.toByteArray();
        int at = 0;
        while (buffer.length - at >= 4) {
            int total = 4 + ((buffer[at + 2] & 0xFF) | (buffer[at + 3] & 0xFF) << 8);
            if (buffer.length - at < total) {
                break;
            }
            answers.addAll(answer(Arrays.copyOfRange(buffer, at, at + total)));
            at += total;
        }
        pending.reset();
        pending.write(buffer, at, buffer.length - at);
        return answers;
    }

    private List<byte[]> answer(byte[] request) {
        int id = (request[4] & 0xFF) | (request[5] & 0xFF) << 8;
        byte[] p = Arrays.copyOfRange(request, 6, request.length);
        requests.add(id);
        int type = id == 0x1C08 || id == 0x1C07 || id == 0x0CD2 || id == 0x0431 ? 0x5D : 0x5B;
        if (refused.contains(id)) {
            // A partition request's answer names its partition either way.
            return List.of(id == 0x0430 || id == 0x0402 ? frame(type, id, 1, p[0], p[2], p[3], p[4], p[5]) : frame(type, id, 1));
        }
        switch (id) {
            case 0x1C05:
                return List.of(frame(type, id, 0, agentState, agentState >> 8));
            case 0x1C0A:
                return List.of(frame(type, id, 0, agentState, agentState >> 8, partnerState, partnerState >> 8));
            case 0x1C06:
                agentState = partnerState = (p[0] & 0xFF) | (p[1] & 0xFF) << 8;
                return List.of(frame(type, id, 0));
            case 0x0430: {
                int address = le32(p, 2);
                Arrays.fill(flash[p[0]], address, address + le32(p, 6), (byte) 0xFF);
                return List.of(frame(type, id, 0, p[0], p[2], p[3], p[4], p[5]));
            }
            case 0x0402:
                System.arraycopy(p, 6, flash[p[0]], le32(p, 2), p.length - 6);
                return List.of(frame(type, id, 0, p[0], p[2], p[3], p[4], p[5]));
            case 0x0431: {
                int address = le32(p, 2);
                byte[] data = Arrays.copyOfRange(p, 0, 10);
                return List.of(join(frame(type, id, 0), data, sha256(Arrays.copyOfRange(flash[p[1]], address, address + le32(p, 6)))));
            }
            case 0x1C01:
                return List.of(frame(type, id, 0, 0));
            case 0x1C07:
                return List.of(frame(type, id, 0, 0, 3, '1', '.', '0'));
            case 0x0CD2:
                return List.of(frame(type, id, 0, 1, 0x11, 0x22, 0x33, 0x44, 0x55, 0x66, 0));
            case 0x0CD7: {
                byte[] agent = flash[0];
                flash[0] = flash[1];
                flash[1] = agent;
                int state = agentState;
                agentState = partnerState;
                partnerState = state;
                return List.of(frame(type, id, 0), frame(0x5D, id, 0, 100));
            }
            default:
                return List.of(frame(type, id, 0));
        }
    }

    private static byte[] frame(int type, int id, int status, int... data) {
        byte[] f = new byte[7 + data.length];
        int length = 3 + data.length;
        f[0] = 0x05;
        f[1] = (byte) type;
        f[2] = (byte) length;
        f[3] = (byte) (length >> 8);
        f[4] = (byte) id;
        f[5] = (byte) (id >> 8);
        f[6] = (byte) status;
        for (int i = 0; i < data.length; i++) {
            f[7 + i] = (byte) data[i];
        }
        return f;
    }

    private static byte[] join(byte[] frame, byte[]... parts) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(frame, 0, frame.length);
        for (byte[] part : parts) {
            out.write(part, 0, part.length);
        }
        byte[] joined = out.toByteArray();
        int length = joined.length - 4;
        joined[2] = (byte) length;
        joined[3] = (byte) (length >> 8);
        return joined;
    }

    private static int le32(byte[] b, int at) {
        return (b[at] & 0xFF) | (b[at + 1] & 0xFF) << 8 | (b[at + 2] & 0xFF) << 16 | (b[at + 3] & 0xFF) << 24;
    }

    private static byte[] sha256(byte[] data) {
        try {
            return MessageDigest.getInstance("SHA-256").digest(data);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Serves an SPP link until fromPhone ends.
     */
    public void serve(InputStream fromPhone, OutputStream toPhone) {
        Thread thread = new Thread(() -> {
            byte[] buffer = new byte[1024];
            try {
                int n;
                while ((n = fromPhone.read(buffer)) > 0) {
                    for (byte[] answer : receive(Arrays.copyOf(buffer, n))) {
                        toPhone.write(answer);
                        toPhone.flush();
                    }
                }
            } catch (IOException ignored) {
                // the link closed
            }
        }, "RacePeer");
        thread.setDaemon(true);
        thread.start();
    }

    /* ---- GATT ---- */

    @Override
    public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        // The status is handed on unchecked, and every answer is delivered synchronously on the
        // calling thread right after the app's onCharacteristicWrite. A real device's RX
        // notifications arrive as separate, later callbacks.
        List<byte[]> answers = characteristic == tx ? receive(characteristic.getValue()) : List.of();
        app.onCharacteristicWrite(gatt, characteristic, status);
        for (byte[] answer : answers) {
            rx.setValue(answer);
            app.onCharacteristicChanged(gatt, rx);
        }
    }

    @Override
    public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
        app.onConnectionStateChange(gatt, status, newState);
    }

    @Override
    public void onServicesDiscovered(BluetoothGatt gatt, int status) {
        app.onServicesDiscovered(gatt, status);
    }

    @Override
    public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
        app.onMtuChanged(gatt, mtu, status);
    }

    @Override
    public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
        app.onDescriptorWrite(gatt, descriptor, status);
    }
}
