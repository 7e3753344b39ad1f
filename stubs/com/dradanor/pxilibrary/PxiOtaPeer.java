/*
 * Stand-in for a PXI device's OTA service (the watch MCU's side of the update), for a GATT link
 * that Robolectric's Bluetooth shadows carry. Placed in front of the app's GATT callback, it sees
 * each write first, sets the characteristic value the app then reads, notifies as the device does,
 * and hands every callback on to the app. It answers the INIT_NEW command with the bytes it is
 * given; a write it cannot recognise gets no answer.
 */
package com.dradanor.pxilibrary;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

/**
 * Only the callbacks overridden here reach the app. The platform's BluetoothGattCallback methods
 * do nothing, so events such as onDescriptorRead or onReadRemoteRssi stop at this peer, whereas a
 * real link delivers them to the app's own callback.
 */
public class PxiOtaPeer extends BluetoothGattCallback {
    public final BluetoothGattService service;
    public final BluetoothGattCharacteristic characteristic;
    /** Every value the app wrote, in order. */
    public final List<byte[]> writes = Collections.synchronizedList(new ArrayList<>());

    private final BluetoothGattCallback app;
    private final byte[] initNewReply;
    private boolean receivingObject;
    private int fileSize, received, objectSize, objectReceived, chunks, sum;

    public PxiOtaPeer(UUID serviceUuid, UUID characteristicUuid, BluetoothGattCallback app, byte[] initNewReply) {
        this.app = app;
        this.initNewReply = initNewReply;
        service = new BluetoothGattService(serviceUuid, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        characteristic = new BluetoothGattCharacteristic(characteristicUuid,
                BluetoothGattCharacteristic.PROPERTY_READ | BluetoothGattCharacteristic.PROPERTY_WRITE
                        | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE | BluetoothGattCharacteristic.PROPERTY_NOTIFY,
                BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE);
        characteristic.addDescriptor(new BluetoothGattDescriptor(UUID.fromString(IPCConstant.CLIENT_CHARACTERISTIC_CONFIGURATION),
                BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(characteristic);
    }

    /**
     * Replies are made inside this call, before the app's onCharacteristicWrite runs, so a CREATE
     * or data-sum notification reaches the app's onCharacteristicChanged first and on the same
     * thread. A real device's notification arrives as a separate, later callback.
     */
    @Override
    public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic ch, int status) {
        byte[] value = ch.getValue();
        writes.add(value);
        if (receivingObject) {
            receiveData(gatt, ch, value);
        } else if (value.length > 0) {
            command(gatt, ch, value);
        }
        app.onCharacteristicWrite(gatt, ch, status);
    }

    private void command(BluetoothGatt gatt, BluetoothGattCharacteristic ch, byte[] value) {
        byte opcode = value[0];
        switch (opcode) {
            case IPCConstant.CMD_FW_INIT_NEW:
                fileSize = le32(value, 1);
                received = 0;
                sum = 0;
                ch.setValue(initNewReply);
                break;
            case IPCConstant.CMD_FW_CREATE:
                objectSize = Math.min(le32(value, 5), fileSize - received);
                objectReceived = 0;
                chunks = 0;
                receivingObject = true;
                notifyApp(gatt, ch, new byte[] {IPCConstant.CMD_FW_CREATE});
                break;
            case IPCConstant.CMD_FW_UPGRADE:
                if (value.length > 1) {
                    notifyApp(gatt, ch, new byte[] {IPCConstant.CMD_FW_UPGRADE});
                }
                ch.setValue(new byte[] {0, 0, opcode, 0});
                break;
            default:
                ch.setValue(new byte[] {0, 0, opcode, 0});
        }
    }

    /** Data of the current object: the byte sum is reported after prn chunks and at each end. */
    private void receiveData(BluetoothGatt gatt, BluetoothGattCharacteristic ch, byte[] value) {
        for (byte b : value) {
            sum += b & 0xFF;
        }
        received += value.length;
        objectReceived += value.length;
        chunks++;
        int prn = (initNewReply[15] & 0xFF) | (initNewReply[16] & 0xFF) << 8;
        boolean objectDone = objectReceived >= objectSize;
        if (chunks >= prn || objectDone) {
            chunks = 0;
            receivingObject = !objectDone;
            notifyApp(gatt, ch, new byte[] {IPCConstant.CMD_FW_WRITE, (byte) sum, (byte) (sum >> 8)});
        }
    }

    private void notifyApp(BluetoothGatt gatt, BluetoothGattCharacteristic ch, byte[] value) {
        ch.setValue(value);
        app.onCharacteristicChanged(gatt, ch);
    }

    private static int le32(byte[] b, int at) {
        return b.length < at + 4 ? 0 : (b[at] & 0xFF) | (b[at + 1] & 0xFF) << 8 | (b[at + 2] & 0xFF) << 16 | (b[at + 3] & 0xFF) << 24;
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
    public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic ch, int status) {
        app.onCharacteristicRead(gatt, ch, status);
    }

    @Override
    public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
        app.onDescriptorWrite(gatt, descriptor, status);
    }

    @Override
    public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
        app.onMtuChanged(gatt, mtu, status);
    }
}
