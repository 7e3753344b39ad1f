/*
 * Stand-in for an OnMicro watch's OTA side: command and data characteristics (TX written, RX
 * notified) taking parts the way the OnMicro library stand-in sends them, each part kept by its
 * kind (6: user data, keyed 0x600 + its address). The reset-target command reboots it. A part of
 * the kind in `refused` is answered with status 1.
 */
package com.obvelio.fundo.dfu.peer;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;

import java.io.ByteArrayOutputStream;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

public class OnMicroPeer extends GattPeer {
    private final BluetoothGattService service = new BluetoothGattService(UUID.fromString("0000ff00-0000-1000-8000-00805f9b34fb"),
            BluetoothGattService.SERVICE_TYPE_PRIMARY);
    private final BluetoothGattCharacteristic commandTx = characteristic("ff01");
    private final BluetoothGattCharacteristic dataTx = characteristic("ff02");
    private final BluetoothGattCharacteristic commandRx = characteristic("ff03");
    private final BluetoothGattCharacteristic dataRx = characteristic("ff04");
    private final ByteArrayOutputStream part = new ByteArrayOutputStream();
    private BluetoothGattCharacteristic answerOn = commandRx;
    private int kind;
    private int size;
    private int segment;
    public final Map<Integer, byte[]> parts = Collections.synchronizedMap(new TreeMap<>());
    public volatile int refused = -1;

    public OnMicroPeer() {
        for (BluetoothGattCharacteristic c : List.of(commandTx, dataTx, commandRx, dataRx)) {
            service.addCharacteristic(c);
        }
    }

    private static BluetoothGattCharacteristic characteristic(String id) {
        return new BluetoothGattCharacteristic(UUID.fromString("0000" + id + "-0000-1000-8000-00805f9b34fb"),
                BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE | BluetoothGattCharacteristic.PROPERTY_NOTIFY,
                BluetoothGattCharacteristic.PERMISSION_WRITE);
    }

    @Override
    synchronized byte[] receive(BluetoothGattCharacteristic written) {
        byte[] value = written.getValue();
        if (written == commandTx && value.length == 4 && value[0] == 0) {
            rebooting = true;
        } else if (written == commandTx) {
            kind = value[0] & 0x0F;
            size = (value[1] & 0xFF) | (value[2] & 0xFF) << 8 | (value[3] & 0xFF) << 16 | (value[4] & 0xFF) << 24;
            if (kind == 6) {
                kind = 0x600 + ((value[5] & 0xFF) | (value[6] & 0xFF) << 8 | (value[7] & 0xFF) << 16 | (value[8] & 0xFF) << 24);
            }
            part.reset();
            segment = 0;
            answerOn = commandRx;
            return new byte[] {value[0], (byte) ((value[0] & 0x0F) == refused ? 1 : 0)};
        } else if (written == dataTx) {
            part.writeBytes(value);
            if (part.size() == size || part.size() == (segment + 1) * 200) {
                if (part.size() == size) {
                    parts.put(kind, part.toByteArray());
                }
                answerOn = dataRx;
                return new byte[] {(byte) segment, (byte) (segment++ >> 8)};
            }
        }
        return null;
    }

    @Override
    public List<BluetoothGattService> services() {
        return List.of(service);
    }

    @Override
    public BluetoothGattCharacteristic notifying() {
        return answerOn;
    }
}
