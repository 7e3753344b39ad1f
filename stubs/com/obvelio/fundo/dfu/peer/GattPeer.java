/*
 * Stand-in for the GATT side of a watch under Robolectric's Bluetooth shadows: set as the callback
 * of each link to it, it sees each write first, answers it with a notification, and hands every
 * event on to the callback the link was opened with. A watch that reboots drops the link shortly after its last answer.
 */
package com.obvelio.fundo.dfu.peer;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public abstract class GattPeer extends BluetoothGattCallback {
    static final UUID CLIENT_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    private final Map<BluetoothGatt, BluetoothGattCallback> apps = new ConcurrentHashMap<>();
    /** Set while answering a write after which the watch reboots. */
    protected boolean rebooting;

    /** A link to the watch and the callback it was opened with. */
    public void attach(BluetoothGatt gatt, BluetoothGattCallback app) {
        apps.put(gatt, app);
    }

    /** The answer to a write, or null. */
    abstract byte[] receive(BluetoothGattCharacteristic written) throws Exception;

    /** The characteristic answers are notified on. */
    public abstract BluetoothGattCharacteristic notifying();

    /** The services the watch offers. */
    public abstract List<BluetoothGattService> services();

    /** Forgets the link's state when the watch reboots. */
    void onReboot() {
    }

    @Override
    public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        byte[] answer;
        try {
            answer = receive(characteristic);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        BluetoothGattCallback app = apps.get(gatt);
        if (app == null) {
            return; // the watch dropped this link
        }
        app.onCharacteristicWrite(gatt, characteristic, status);
        if (answer != null) {
            notifying().setValue(answer);
            app.onCharacteristicChanged(gatt, notifying());
        }
        if (rebooting) {
            // The watch reboots a moment after its last answer, once the app has read it: on the
            // app's own thread when the app runs on the main looper, else 100 ms later.
            rebooting = false;
            onReboot();
            Runnable drop = () -> {
                apps.forEach((link, linked) -> linked.onConnectionStateChange(link, 0, BluetoothProfile.STATE_DISCONNECTED));
                apps.clear();
            };
            if (Looper.myLooper() == Looper.getMainLooper()) {
                new Handler(Looper.getMainLooper()).postDelayed(drop, 100);
            } else {
                new Thread(() -> {
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException ignored) {
                    }
                    drop.run();
                }).start();
            }
        }
    }

    @Override
    public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
        apps.get(gatt).onConnectionStateChange(gatt, status, newState);
    }

    @Override
    public void onServicesDiscovered(BluetoothGatt gatt, int status) {
        apps.get(gatt).onServicesDiscovered(gatt, status);
    }

    @Override
    public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
        apps.get(gatt).onMtuChanged(gatt, mtu, status);
    }

    @Override
    public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
        apps.get(gatt).onDescriptorWrite(gatt, descriptor, status);
    }
}
