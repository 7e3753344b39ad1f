/*
 * Stand-in for the Ralmetro DFU libraries' transfer (the libraries can't be had): on its own GATT
 * link to a watch in DFU mode it writes [0x01, image size as u32 LE] to the command
 * characteristic, the image in 20-byte packets to the data characteristic, then [0x02]; each
 * write waits for its confirmation. This is this project's design, not the libraries' protocol.
 */
package com.ralmetro.ble.gr.toolbox.app.libfastdfu;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothProfile;
import android.content.Context;

import com.ralmetro.ble.libcomx.ILogger;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.UUID;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

abstract class ImageUpload {
    private static final String TAG = "ImageUpload";
    private final UUID service;
    private final UUID command;
    private final UUID data;
    private ILogger logger;
    private volatile boolean cancelled;
    private final LinkedBlockingQueue<Integer> events = new LinkedBlockingQueue<>();

    ImageUpload(UUID service, UUID command, UUID data) {
        this.service = service;
        this.command = command;
        this.data = data;
    }

    public void setLogger(ILogger logger) {
        this.logger = logger;
    }

    public void cancel() {
        cancelled = true;
    }

    abstract void started();

    abstract void progress(int percent);

    abstract void completed();

    abstract void failed(String message);

    public void startDfu(Context context, BluetoothDevice device, InputStream image) throws IOException {
        byte[] bytes = image.readAllBytes();
        new Thread(() -> run(context, device, bytes), TAG).start();
    }

    private void run(Context context, BluetoothDevice device, byte[] image) {
        BluetoothGatt gatt = device.connectGatt(context, false, new BluetoothGattCallback() {
            @Override
            public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
                if (newState == BluetoothProfile.STATE_CONNECTED) {
                    gatt.discoverServices();
                }
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt gatt, int status) {
                events.offer(status);
            }

            @Override
            public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
                events.offer(status);
            }
        });
        try {
            await("service discovery");
            started();
            write(gatt, command, new byte[] {1, (byte) image.length, (byte) (image.length >> 8), (byte) (image.length >> 16), (byte) (image.length >> 24)});
            for (int at = 0; at < image.length; at += 20) {
                if (cancelled) {
                    return;
                }
                write(gatt, data, Arrays.copyOfRange(image, at, Math.min(image.length, at + 20)));
                progress((int) (100L * Math.min(image.length, at + 20) / image.length));
            }
            write(gatt, command, new byte[] {2});
            if (logger != null) {
                logger.i(TAG, image.length + " bytes sent to " + device.getAddress());
            }
            completed();
        } catch (IOException e) {
            failed(e.getMessage());
        } finally {
            gatt.close();
        }
    }

    private void write(BluetoothGatt gatt, UUID characteristic, byte[] value) throws IOException {
        if (gatt.getService(service) == null) {
            throw new IOException("DFU service not found");
        }
        BluetoothGattCharacteristic target = gatt.getService(service).getCharacteristic(characteristic);
        gatt.writeCharacteristic(target, value, BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
        await("write");
    }

    private void await(String what) throws IOException {
        Integer status;
        try {
            status = events.poll(10, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            throw new IOException(what + " interrupted");
        }
        if (status == null || status != BluetoothGatt.GATT_SUCCESS) {
            throw new IOException(what + " failed: " + status);
        }
    }
}
