/*
 * Receives GATT callbacks for an over-the-air firmware update and drives it forward. A connection
 * starts service discovery. Finding the OTA service and characteristic hands them to
 * PxiBleOTAexecuter and requests a 512-byte MTU. The MTU callback then runs the update on a
 * background HandlerThread. Notifications, read/write results and descriptor writes become shared
 * static flags in IPCConstant or status values on the executer. Progress and errors go to a UI
 * Handler as Messages whose what codes match IPCConstant.UI_CMD_*, so that handler must be set
 * before any GATT callback arrives.
 */
package com.dradanor.pxilibrary;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Log;

import java.util.List;

/**
 * 处理BLE传输状态
 * 创建一个工作线程，用来调用耗时的后台处理
 * 将文件写入以及响应的处理在工作线程中开启
 * 将BLE状态传输到UI上显示
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class BleStateHandler extends BluetoothGattCallback implements ErrorCallback {
    private final String TAG = "BleStateHandler";
    /**
     * Started in the constructor and not quit anywhere in this class; workHandler posts onto its
     * looper.
     */
    private HandlerThread handlerThread;
    // 处理BLE耗时操作
    private Handler workHandler;

    /**
     * Dereferenced directly by the connection, discovery, read/write and UI helper paths, so
     * setUIhadler must run before connecting.
     */
    private Handler uiHadler;

    private BluetoothGatt bluetoothGatt;

    /**
     * Receives this object as its ErrorCallback at construction, and later the OTA characteristic,
     * gatt and UI handler from onServicesDiscovered.
     */
    private PxiBleOTAexecuter pxiBleOTAexecuter;


    private Context context;

    private BroadcastReceiver blueToothReceiver;

    /**
     * Only appears in log lines; nothing in this class changes it from 0.
     */
    private long id = 0;

    /**
     * The worker thread is running as soon as an instance exists, so each instance owns its own
     * live looper.
     */
    public BleStateHandler() {
        handlerThread = new HandlerThread("HandlerThread");
        handlerThread.start();
        workHandler = new Handler(handlerThread.getLooper());
        pxiBleOTAexecuter = new PxiBleOTAexecuter(this);

    }

    public void setUIhadler(Handler handler) {
        uiHadler = handler;
    }


    /**
     * Registers a receiver on the given context's application for adapter state changes, in place
     * of an earlier one. When the adapter turns off, the transfer timer stops and the UI is told.
     */
    public void setContext(Context m_context) {
        // Unregisters from the previously stored application context before replacing it, so
        // repeated calls leave only one receiver registered.
        if (blueToothReceiver != null) {
            context.unregisterReceiver(blueToothReceiver);
        }
        context = m_context.getApplicationContext();

        //当系统蓝牙状态被改变时，通知用户
        IntentFilter bluetoothFilter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
        blueToothReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(intent.getAction())) {
                    int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1);
                    Log.d(TAG, "onReceive ACTION_STATE_CHANGED: " + state);
                    // Only STATE_OFF is acted on; other adapter states are just logged.
                    if (state == BluetoothAdapter.STATE_OFF) {
                        pxiBleOTAexecuter.stoptCountTransimitTime();
                        updateInfoContentOnUI("BluetoothAdapter.STATE_OFF");
                    }
                }
            }
        };

        context.registerReceiver(blueToothReceiver, bluetoothFilter);
    }


    @SuppressLint("LongLogTag")
    @Override
    public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        super.onCharacteristicChanged(gatt, characteristic);
        Log.d(TAG, "onCharacteristicChanged");
        byte[] notify_value = characteristic.getValue();
        // The first byte is the opcode of the command the device is answering; each recognised
        // opcode sets a shared flag in IPCConstant, and unknown opcodes are only logged.
        byte opcode = notify_value[0];
        switch (opcode) {
            case IPCConstant.CMD_FW_CREATE:
                IPCConstant.notify_obj_create = true;
                Log.d(TAG, "notify_obj_create");
                break;
            case IPCConstant.CMD_FW_WRITE:
                // Bytes 1 and 2 carry the CRC, low byte first, and getUint8 removes sign extension
                // so each half is 0..255. For example, bytes 0x34 and 0x12 give 0x1234; the cast
                // keeps 16 bits, so a high byte of 0x80 or more makes crc negative.
                short crc_L = Util.getUint8(notify_value[1]);
                short crc_H = Util.getUint8(notify_value[2]);
                IPCConstant.crc = (short) ((crc_H << 8) | crc_L);
                IPCConstant.notify_prn = true;
                Log.d(TAG, "notify_prn");

                break;
            case IPCConstant.CMD_FW_UPGRADE:
                IPCConstant.notify_upgrade = true;
                Log.d(TAG, "notify_upgrade");
                break;

            default:
                Log.d(TAG, "DEFAULT");
        }


    }

    @SuppressLint("LongLogTag")
    @Override
    public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
        super.onConnectionStateChange(gatt, status, newState);

        if (newState == BluetoothProfile.STATE_CONNECTED) {
            Log.d(TAG, "STATE_CONNECTED " + id);
            updateInfoLineTitle(IPCConstant.UI_BLE_STATUS_TEXT_CONNECTED);

            try {
                // Waits one second after connecting before discovery and blocks the callback
                // thread meanwhile; an interrupt skips discoverServices entirely, because both
                // calls share the try block.
                Thread.sleep(1000);
                gatt.discoverServices();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

        } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
            Log.d(TAG, "STATE_DISCONNECTED " + id + "   " + IPCConstant.reconnect);
            // Without a pending reconnect, the gatt is closed and the UI gets
            // UI_CMD_SCAN_BTN_UNCHECK (3); with one, the device address is saved and
            // UI_CMD_RECONNECT (5) is sent instead.
            if (!IPCConstant.reconnect) {
                gatt.close();
                updateInfoLineTitle(IPCConstant.UI_BLE_STATUS_TEXT_DISCONNECTED);
                uiHadler.sendEmptyMessage(3);
            } else {
                IPCConstant.address = gatt.getDevice().getAddress();
                uiHadler.sendEmptyMessage(5);
            }
            // Both branches mark a retransmit and stop the timer; onMtuChanged clears
            // ota_retransmit on the next connection.
            IPCConstant.ota_retransmit = true;
            pxiBleOTAexecuter.stoptCountTransimitTime();
            // A disconnect after task2 succeeded is reported as UI_CMD_DEVICE_CLICK_RESPONSED
            // rather than as an error line.
            if(!IPCConstant.isSuccess){
                updateInfoContentOnUI("STATE_DISCONNECTED");
            } else {
                uiHadler.sendEmptyMessage(IPCConstant.UI_CMD_DEVICE_CLICK_RESPONSED);
            }
        }

        Log.d(TAG, "onConnectionStateChange: ------------------------");
        Log.d(TAG, "status:     " + status);
        Log.d(TAG, "newState:      " + newState);
        Log.d(TAG, "onConnectionStateChange: ------------------------");
    }

    @SuppressLint("LongLogTag")
    @Override
    public void onServicesDiscovered(BluetoothGatt gatt, int status) {
        super.onServicesDiscovered(gatt, status);
        List<BluetoothGattService> gattServiceList = gatt.getServices();
        for (BluetoothGattService gattService : gattServiceList) {
            Log.d(TAG, gattService.getUuid().toString());
            // The target service and characteristic UUIDs come from the PxiBleOTAhelper singleton
            // and are compared as UUID objects.
            if (PxiBleOTAhelper.getInstance().getOTA128bitServiceUUID().equals(gattService.getUuid())) {
                Log.d(TAG, "Find Service : " + gattService.getUuid());
                List<BluetoothGattCharacteristic> bluetoothGattCharacteristicList = gattService.getCharacteristics();

                // If no characteristic matches, no MTU request is made, so onMtuChanged never
                // fires and the OTA never starts.
                for (BluetoothGattCharacteristic bluetoothGattCharacteristic : bluetoothGattCharacteristicList) {
                    Log.d(TAG, "Character UUID : " + bluetoothGattCharacteristic.getUuid());
                    if (PxiBleOTAhelper.getInstance().getOTA128bitchracteristicUUID().equals(bluetoothGattCharacteristic.getUuid())) {
                        // All three are set before the MTU request, because the work posted from
                        // onMtuChanged uses the executer.
                        pxiBleOTAexecuter.setPxiOTAcharacteristic(bluetoothGattCharacteristic);
                        pxiBleOTAexecuter.setOTAgatt(gatt);
                        pxiBleOTAexecuter.setUIhandler(uiHadler);
                        Log.d(TAG, "Find Characteristics");
                        updateInfoLineTitle(IPCConstant.UI_BLE_STATUS_TEXT_FIND_SERVICE);
                        uiHadler.sendEmptyMessage(3);
                        // The transfer continues in onMtuChanged when this request completes; the
                        // granted MTU is only logged there.
                        gatt.requestMtu(512);
                        return;
                    }
                }

                // Only the first matching OTA service is inspected
                return;
            }


        }
    }

    @Override
    public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        super.onCharacteristicRead(gatt, characteristic, status);
        // The executer gets the status even when it is zero. Any non-zero status (not
        // GATT_SUCCESS) is shown and disconnects, which leads into the STATE_DISCONNECTED branch
        // of onConnectionStateChange.
        pxiBleOTAexecuter.setGattReadStatus(status);
        if (status != 0) {
            Log.d(TAG, "read fail"+ status);
            updateInfoContentOnUI("Characteristic Read Fail: " + status);
            gatt.disconnect();
        }

    }

    @Override
    public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        super.onCharacteristicWrite(gatt, characteristic, status);
        // Same handling as onCharacteristicRead, applied to write results.
        pxiBleOTAexecuter.setGattWriteStatus(status);
        if (status != 0) {
            Log.d(TAG, "write fail"+ status);
            updateInfoContentOnUI("Characteristic Write Fail: " + status);
            gatt.disconnect();
        }
    }

    @Override
    public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
        super.onMtuChanged(gatt, mtu, status);
        Log.d(TAG, "onMtuChanged:" + mtu);
        IPCConstant.ota_retransmit = false;
        // When the executer reports it cannot execute, the MTU change is ignored and no work is
        // posted.
        if ( !pxiBleOTAexecuter.canExecute ) {
            return;
        }
        Log.d(TAG, "post workHandler...");
        // The steps below run in post order on the HandlerThread, off the GATT callback thread.
        workHandler.post(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "run workHandler...");
                pxiBleOTAexecuter.ota_version_check();
                // If reconnect is set after the version check, the work ends before the timer
                // starts, and the following disconnect takes the reconnect branch.
                if (IPCConstant.reconnect) {
                    return;
                }
                /** Start to transmit time count */
                pxiBleOTAexecuter.startCountTransimitTime();
                if (!IPCConstant.OTA_New_Flow) { //original flow
                    pxiBleOTAexecuter.task();
                } else {
                    // The new flow runs only when the spec check equals OTA_SPEC_CHECK_OK. A false
                    // result from task2 stops the timer, while true sets isSuccess for the
                    // disconnect handler.
                    if (IPCConstant.spec_check_result == IPCConstant.OTA_SPEC_CHECK_OK) {
                        if (!pxiBleOTAexecuter.task2()) {
                            pxiBleOTAexecuter.stoptCountTransimitTime();
                        } else {
                            IPCConstant.isSuccess = true;
                        }
                    }
                }
            }
        });
    }

    @Override
    public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
        super.onDescriptorWrite(gatt, descriptor, status);
        Log.d(TAG, "onDescriptorWrite" + status);
        // Marks the descriptor write done whatever its status; nothing in this class clears the
        // flag.
        if (!IPCConstant.descriptor_write_done) {
            IPCConstant.descriptor_write_done = true;
        }
    }

    @Override
    public void onDescriptorRead(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
        super.onDescriptorRead(gatt, descriptor, status);
    }

    /**
     * These helpers wrap text in a Message whose what code matches IPCConstant: 0 is
     * UI_CMD_UPDATE_OTA_STEP, 1 UI_CMD_UPDATE_ERROR_MSG, 4 UI_CMD_UPDATE_TIMER_COUNTE, 7
     * UI_CMD_DEVICE_CLICK_RESPONSED.
     */
    private void updateInfoLineTitle(String text) {
        Message message = new Message();
        message.what = 0;
        message.obj = text;
        uiHadler.sendMessage(message);
    }

    private void updateInfoContentOnUI(String text) {
        Message message = new Message();
        message.what = 1;
        message.obj = text;
        uiHadler.sendMessage(message);
    }

    private void updateInfoTimerCountOnUI(String text) {
        Message message = new Message();
        message.what = 4;
        message.obj = text;
        uiHadler.sendMessage(message);
    }

    private void updateSuccess(String text) {
        Message message = new Message();
        message.what = 7;
        message.obj = text;
        uiHadler.sendMessage(message);
    }

    @Override
    public void OnError() {

        updateInfoContentOnUI("some error");
    }
}
