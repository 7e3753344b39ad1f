/*
 * Describes one GATT operation as a value: a RequestType, the target BluetoothGatt, a payload
 * specific to the operation, and timeout, retry and attempt counters. The static factories choose
 * the payload class for each type, and the typed getters cast the payload back. A getter therefore
 * only works for the type its factory built: the wrong one throws ClassCastException, and types
 * built with a null payload return null. Requests start with a 3000 ms timeout, a retry count of 1
 * and zero attempts, and the setters change these afterwards.
 */
package com.lorvevel.liblinker.physical.gatt;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

import java.util.UUID;

class GattRequest<T> {

    enum RequestType {
        CONNECT,
        INITIALIZE,
        DISCONNECT,
        DISCOVER_SERVICES,
        WRITE_CHARACTERISTIC,
        READ_CHARACTERISTIC,
        WRITE_DESCRIPTOR,
        SET_NOTIFICATION,
        SET_MTU,
        SET_CONNECTION_PRIORITY,
    }

    private RequestType type;
    private BluetoothGatt gatt;
    private T payload;
    /**
     * Only stored here and read back through getTimeoutMillis; nothing in this class enforces it.
     */
    private int timeoutMillis;
    private int retryCount;

    /**
     * Starts at 0 and changes only through setAttempts, so any counting of attempts is done by the
     * caller.
     */
    private int attempts;

    public GattRequest(RequestType type, BluetoothGatt gatt, T payload) {
        this.type = type;
        this.gatt = gatt;
        this.payload = payload;
        this.timeoutMillis = 3000;
        this.retryCount = 1;
        this.attempts = 0;
    }

    public void setRetryCount(int count) {
        retryCount = count;
    }

    public void setAttempts(int attempts) {
        this.attempts = attempts;
    }

    public BluetoothGatt getGatt() {
        return gatt;
    }

    public int getRetryCount() {
        return retryCount;
    }

    /**
     * Valid only for SET_MTU requests.
     */
    public SetMtuRequest getSetMtuRequest() {
        return (SetMtuRequest) payload;
    }

    /**
     * Valid only for SET_NOTIFICATION requests.
     */
    public SetNotificationRequest getSetNotificationRequest() {
        return (SetNotificationRequest) payload;
    }

    public ReadCharacteristicRequest getReadCharacteristicRequest() {
        return (ReadCharacteristicRequest) payload;
    }

    public int getAttempts() {
        return attempts;
    }


    public int getTimeoutMillis() {
        return timeoutMillis;
    }

    public RequestType getType() {
        return type;
    }

    public WriteCharacteristicRequest getWriteCharacteristicRequest() {
        return (WriteCharacteristicRequest) payload;
    }

    public WriteDescriptorRequest getWriteDescriptorRequest() {
        return (WriteDescriptorRequest) payload;
    }

    /**
     * Valid only for CONNECT requests, whose payload wraps the device.
     */
    public GattDeviceLink getGattDeviceLink() {
        return (GattDeviceLink) payload;
    }

    /**
     * Valid only for SET_CONNECTION_PRIORITY requests.
     */
    public GattStatusLink getGattStatusLink() {
        return (GattStatusLink) payload;
    }

    public void setTimeoutMillis(int timeoutMillis) {
        this.timeoutMillis = timeoutMillis;
    }

    ////  Create Request start

    public static GattRequest forConnect(BluetoothDevice device) {
        // A null device yields null instead of a request. The request has no gatt yet, because the
        // device travels in the payload instead.
        if (device != null)
            return new GattRequest(GattRequest.RequestType.CONNECT, null, new GattDeviceLink(device));

        return null;
    }

    /**
     * Carries no payload, so every payload getter returns null for this request; forDisconnect
     * below is built the same way.
     */
    public static GattRequest forDiscoverServices(BluetoothGatt gatt) {
        return new GattRequest(GattRequest.RequestType.DISCOVER_SERVICES, gatt, null);
    }

    public static GattRequest forDisconnect(BluetoothGatt gatt) {
        var request = new GattRequest(GattRequest.RequestType.DISCONNECT, gatt, null);
        return request;
    }

    public static GattRequest forSetMtu(BluetoothGatt gatt, int mtu) {
        // Clamps into 23 to 517: 10 becomes 23, 600 becomes 517, and 247 stays 247.
        if (mtu < 23)
            mtu = 23;
        else if (mtu > 517)
            mtu = 517;

        var obj = new SetMtuRequest(gatt, mtu);
        return new GattRequest(GattRequest.RequestType.SET_MTU, gatt, obj);
    }

    public static GattRequest forSetConnectionPriority(BluetoothGatt gatt, int priority) {
        // The priority is passed through unchecked inside a GattStatusLink.
        var obj = new GattStatusLink(gatt, priority);
        return new GattRequest(GattRequest.RequestType.SET_CONNECTION_PRIORITY, gatt, obj);
    }

    public static GattRequest forSetNotification(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, boolean enable) {
        // A null characteristic yields null, so callers must check the result. The read, write and
        // descriptor factories below do the same.
        if (characteristic != null) {
            var obj = new SetNotificationRequest(gatt, characteristic, enable);
            return new GattRequest(RequestType.SET_NOTIFICATION, gatt, obj);
        }

        return null;
    }

    public static GattRequest forWriteCharacteristic(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, byte[] value) {
        if (characteristic != null) {
            // value is kept by reference and not checked for null.
            var obj = new WriteCharacteristicRequest(gatt, characteristic, value);
            return new GattRequest(GattRequest.RequestType.WRITE_CHARACTERISTIC, gatt, obj);
        }

        return null;
    }

    public static GattRequest forReadCharacteristic(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        if (characteristic != null) {
            var obj = new ReadCharacteristicRequest(gatt, characteristic);
            return new GattRequest(RequestType.READ_CHARACTERISTIC, gatt, obj);
        }

        return null;
    }

    public static GattRequest forWriteDescriptor(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, UUID uuid, byte[] value) {
        if (characteristic != null) {
            // Only the characteristic is checked; the descriptor uuid and value may be null.
            var obj = new WriteDescriptorRequest(gatt, characteristic, uuid, value);
            return new GattRequest(RequestType.WRITE_DESCRIPTOR, gatt, obj);
        }

        return null;
    }

    ////  Create Request end
}
