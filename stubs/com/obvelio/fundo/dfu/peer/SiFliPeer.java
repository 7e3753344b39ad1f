/*
 * Stand-in for a SiFli watch's DFU side: it sits in front of the app's GATT callback on a link
 * that Robolectric's Bluetooth shadows carry, puts the app's fragmented frames back together and
 * answers the DFU op codes the way SiFliDfuController reads them (init, start, body, end, end
 * DFU), storing each image slot it receives. After end DFU it reboots, dropping the link. Init is
 * answered with `initResult`, the op codes in `silent` not at all. While `unfinished` holds an
 * update left half-way, init answers that an update is ongoing and resume gives its slot and last
 * body index, then the watch reboots.
 */
package com.obvelio.fundo.dfu.peer;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;

public class SiFliPeer extends GattPeer {
    public static final UUID SERVICE = UUID.fromString("00000000-0000-0000-6473-5f696c666973");
    public static final UUID CONTROL = UUID.fromString("00000000-0000-0200-6473-5f696c666973");
    public static final UUID VENDOR_SERVICE = UUID.fromString("c3e6fea0-e966-1000-8000-be99c223df6a");

    public final BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
    public final BluetoothGattService vendor = new BluetoothGattService(VENDOR_SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
    public final BluetoothGattCharacteristic control = new BluetoothGattCharacteristic(CONTROL,
            BluetoothGattCharacteristic.PROPERTY_NOTIFY | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE,
            BluetoothGattCharacteristic.PERMISSION_WRITE);
    /** The op code of every request, in order. */
    public final List<Integer> requests = Collections.synchronizedList(new ArrayList<>());
    /** The images received, by slot. */
    public final Map<Integer, byte[]> images = Collections.synchronizedMap(new TreeMap<>());
    public volatile int initResult = 0;
    /** Op codes the watch leaves unanswered. */
    public final Set<Integer> silent = Collections.synchronizedSet(new HashSet<>());
    /** An update left half-way: {image slot, last body index received}. */
    public volatile int[] unfinished;

    private final ByteArrayOutputStream message = new ByteArrayOutputStream();

    public SiFliPeer() {
        control.addDescriptor(new BluetoothGattDescriptor(CLIENT_CONFIG,
                BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(control);
    }

    /** The answer to a frame, or null when the message is not complete or needs none. */
    @Override
    synchronized byte[] receive(BluetoothGattCharacteristic written) {
        byte[] frame = written.getValue();
        int flag = frame[1];
        if (flag == 0 || flag == 1) {
            message.reset();
            message.write(frame, 4, frame.length - 4);
        } else {
            message.write(frame, 2, frame.length - 2);
        }
        return flag == 0 || flag == 3 ? answer(message.toByteArray()) : null;
    }

    private byte[] answer(byte[] m) {
        int op = u16(m, 0);
        requests.add(op);
        if (silent.contains(op)) {
            return null;
        }
        switch (op) {
            case 0:
                return reply(1, unfinished != null ? 10 : initResult, 0);
            case 14:
                return reply(1, initResult, 0);
            case 3:
                return reply(4, 0, 1, 0, unfinished[1], unfinished[1] >> 8, unfinished[0]);
            case 5:
            case 12:
                rebooting = true;
                return null;
            case 6: {
                int length = u16(m, 4) | u16(m, 6) << 16;
                byte[] held = images.get(m[13] & 0xFF);
                if (held == null || held.length != length) {
                    images.put(m[13] & 0xFF, new byte[length]);
                }
                return reply(7, 0);
            }
            case 10: {
                int size = u16(m, 8);
                System.arraycopy(m, 10, images.get(u16(m, 4)), (u16(m, 6) - 1) * 548, size);
                return reply(11, 0);
            }
            case 8:
                return reply(9, 0);
            default:
                return null;
        }
    }

    private static byte[] reply(int op, int result, int... tail) {
        byte[] r = new byte[10 + tail.length];
        r[0] = 1;
        r[2] = (byte) (r.length - 4);
        r[4] = (byte) op;
        r[8] = (byte) result;
        for (int i = 0; i < tail.length; i++) r[10 + i] = (byte) tail[i];
        return r;
    }

    private static int u16(byte[] b, int at) {
        return (b[at] & 0xFF) | (b[at + 1] & 0xFF) << 8;
    }

    @Override
    public List<BluetoothGattService> services() {
        return List.of(service, vendor);
    }

    @Override
    public BluetoothGattCharacteristic notifying() {
        return control;
    }

    @Override
    void onReboot() {
        unfinished = null;
    }
}
