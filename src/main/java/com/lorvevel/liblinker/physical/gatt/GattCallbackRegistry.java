/*
 * Fans GATT events out to every interested party across the process. One lazily created instance
 * keeps named GattEventListener objects in a ConcurrentHashMap, and each dispatch method calls the
 * matching callback on every registered listener, on the calling thread. Registration and all
 * dispatchers except dispatchCharacteristicChanged hold the registry's own monitor. A slow
 * callback therefore delays other dispatches and any add or remove from another thread. Listeners
 * are called in the map's iteration order, not in registration order.
 */
package com.lorvevel.liblinker.physical.gatt;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

class GattCallbackRegistry {
    /**
     * Created on the first getInstance call and never replaced afterwards.
     */
    private static GattCallbackRegistry instance;
    private static Object instanceLock = new Object();

    private ConcurrentHashMap<String, GattEventListener> listeners = new ConcurrentHashMap<>();

    private GattCallbackRegistry() {
    }

    /**
     * The null check runs under instanceLock, so concurrent first calls still create exactly one
     * registry.
     */
    public static GattCallbackRegistry getInstance() {
        synchronized (instanceLock) {
            if (instance == null) {
                instance = new GattCallbackRegistry();
            }
        }
        return instance;
    }

    /**
     * Null names are ignored, and removing a name that is not registered does nothing.
     */
    public void removeListener(String name) {
        synchronized (this) {
            if (name == null)
                return;
            listeners.remove(name);
        }
    }

    /**
     * Passes gatt, deviceId and type unchanged to each listener's onRequestError.
     */
    public void dispatchRequestError(BluetoothGatt gatt, String deviceId, int type) {

        synchronized (this) {
            for (Map.Entry<String, GattEventListener> entry : listeners.entrySet()) {
                entry.getValue().onRequestError(gatt, deviceId, type);
            }
        }
    }

    /**
     * Nulls are ignored and the first listener under a name wins: a second add with the same name
     * is dropped silently, so replacing a listener needs removeListener first. The check and the
     * put run under one monitor, so two concurrent adds of one name cannot both succeed.
     */
    public void addListener(String name, GattEventListener listener) {

        synchronized (this) {
            if (name == null || listener == null)
                return;

            if (listeners.containsKey(name))
                return;
            listeners.put(name, listener);
        }
    }

    /**
     * Listeners run while the registry monitor is held, so a listener may add or remove others
     * from inside the callback on the same thread without blocking.
     */
    public void dispatchConnected(BluetoothGatt mBluetoothGatt) {

        synchronized (this) {
            for (Map.Entry<String, GattEventListener> entry : listeners.entrySet()) {
                entry.getValue().onConnected(mBluetoothGatt);
            }
        }
    }

    public void dispatchScanStopped() {
        synchronized (this) {
            for (Map.Entry<String, GattEventListener> entry : listeners.entrySet()) {
                entry.getValue().onScanStopped();
            }
        }
    }

    public void dispatchRequestTimeout(BluetoothGatt gatt, String deviceId, int statusCode) {

        synchronized (this) {
            for (Map.Entry<String, GattEventListener> entry : listeners.entrySet()) {
                entry.getValue().onRequestTimeout(gatt, deviceId, statusCode);
            }
        }
    }

    public void dispatchDisconnected(BluetoothGatt mBluetoothGatt) {
        synchronized (this) {
            for (Map.Entry<String, GattEventListener> entry : listeners.entrySet()) {
                entry.getValue().onDisconnected(mBluetoothGatt);
            }
        }
    }

    public void dispatchMtuChanged(BluetoothGatt gatt, int mtu, int status) {

        synchronized (this) {
            for (Map.Entry<String, GattEventListener> entry : listeners.entrySet()) {
                entry.getValue().onMtuChanged(gatt, mtu, status);
            }
        }
    }

    /**
     * Takes no registry lock, so it can run alongside other dispatches and alongside add or
     * remove. The ConcurrentHashMap iterator tolerates that, and a listener added or removed
     * mid-dispatch may or may not be called.
     */
    public void dispatchCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        for (Map.Entry<String, GattEventListener> entry : listeners.entrySet()) {
            entry.getValue().onCharacteristicChanged(gatt, characteristic);
        }
    }

    public void dispatchServicesDiscovered(BluetoothGatt gatt, int status) {
        synchronized (this) {
            for (Map.Entry<String, GattEventListener> entry : listeners.entrySet()) {
                entry.getValue().onServicesDiscovered(gatt, status);
            }
        }
    }

    public void dispatchNotificationSet(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, boolean enabled, int status) {

        synchronized (this) {
            for (Map.Entry<String, GattEventListener> entry : listeners.entrySet()) {
                entry.getValue().onNotificationSet(gatt, characteristic, enabled, status);
            }
        }
    }

    /**
     * deviceId is forwarded as given; an empty registry makes this a no-op.
     */
    public void dispatchDeviceFound(String deviceId) {

        synchronized (this) {
            for (Map.Entry<String, GattEventListener> entry : listeners.entrySet()) {
                entry.getValue().onDeviceFound(deviceId);
            }
        }
    }
}
