/*
 * Runs a firmware update over an already connected GATT link, either by asking the device to
 * switch into DFU mode or by streaming the firmware through one of two library engines.
 * isServiceSupported must run first: it inspects the services, keeps the control characteristic
 * and sets the transmitApplication flag that performDfu uses to pick a path. The mode-switch path
 * writes a command, closes the link, scans for the device under its old or incremented address and
 * restarts the service with an updated intent. The upload path starts FastDfu or EasyDfu2, then
 * blocks on responseLock until the library callbacks report completion or an error, or the
 * transfer is aborted.
 */
package com.obvelio.fundo.dfu;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.Intent;
import android.os.SystemClock;

import androidx.annotation.NonNull;

import com.obvelio.fundo.Uuids;
import com.obvelio.fundo.dfu.internal.exception.DeviceDisconnectedException;
import com.obvelio.fundo.dfu.internal.exception.DfuAbortException;
import com.obvelio.fundo.dfu.internal.exception.DfuErrorException;
import com.obvelio.fundo.dfu.internal.scanner.MacAddressUtils;
import com.ralmetro.ble.gr.libdfu.define.DfuUuid;
import com.ralmetro.ble.gr.toolbox.app.libfastdfu.DfuProgressCallback;
import com.ralmetro.ble.gr.toolbox.app.libfastdfu.EasyDfu2;
import com.ralmetro.ble.gr.toolbox.app.libfastdfu.FastDfu;
import com.ralmetro.ble.gr.toolbox.app.libfastdfu.FastDfuProgressCallback;
import com.ralmetro.ble.gr.toolbox.app.libfastdfu.task.FastDfuProfile;
import com.ralmetro.ble.libcomx.ILogger;
import com.valbelia.bluetooth.le.scanner.ScanResult;
import com.obvelio.fundo.ParseUtils;

class DfuHandler extends DfuBase implements ILogger, DfuProgressCallback, FastDfuProgressCallback {

    /**
     * Four-byte command written without response to the control characteristic to make the device
     * switch into DFU mode.
     */
    private final static byte[] ENTER_DFU_MODE_COMMAND = new byte[] { 0x44, 0x4F, 0x4F, 0x47 };
    final private GattCallback gattCallback = new GattCallback();
    /**
     * Set by isServiceSupported; true means the firmware is sent on this connection, false means
     * the device first has to be switched into DFU mode.
     */
    private boolean transmitApplication;
    private BluetoothGattCharacteristic controlCharacteristic;
    /**
     * Written by the library error callbacks and read by the wait loop in uploadApplication; a
     * non-null value ends the wait with an error.
     */
    private Throwable dfuError;
    private boolean dfuComplete;


    DfuHandler(Intent intent, DfuBaseService service) {
        super(intent, service);
    }

    /**
     * Returns true if the device has the DFU service with its receive and write characteristics,
     * or, failing that, the FastDfu service with its command and data characteristics. The DFU
     * service is checked first, so FastDfu is considered only when the DFU service is absent. The
     * control characteristic is optional and is kept only from the DFU service, so with FastDfu it
     * stays null and transmitApplication always ends up true.
     */
    @Override
    public boolean isServiceSupported(@NonNull final Intent intent, @NonNull BluetoothGatt gatt) throws DfuErrorException, DeviceDisconnectedException, DfuAbortException {
        /*
         *  检查设备是否提供DFU服务或FastDfu服务
         */
        controlCharacteristic = null;
        BluetoothGattService dfuService = gatt.getService(DfuUuid.DFU_SERVICE_UUID);
        if (dfuService != null) {
            /*
             *  DFU服务必须包含接收和写两个特征, 不包含则不能执行DFU操作
             */
            if (dfuService.getCharacteristic(DfuUuid.DFU_RECEIVE_CHARACTERISTIC_UUID) == null)
                return false;
            if (dfuService.getCharacteristic(DfuUuid.DFU_WRITE_CHARACTERISTIC_UUID) == null)
                return false;
            BluetoothGattCharacteristic c = dfuService.getCharacteristic(DfuUuid.DFU_CONTROL_CHARACTERISTIC_UUID);
            if (c != null) {
                controlCharacteristic = c;
            }
        } else {
            BluetoothGattService fastdfuService = gatt.getService(FastDfuProfile.FAST_DFU_SERVICE_UUID);
            if (fastdfuService == null) {
                return false;
            } else {
                if (fastdfuService.getCharacteristic(FastDfuProfile.FAST_DFU_CMD_CHARAC_UUID) == null)
                    return false;
                if (fastdfuService.getCharacteristic(FastDfuProfile.FAST_DFU_DAT_CHARAC_UUID) == null)
                    return false;
            }
        }

        /*
         *  若设备中存在自定义服务且控制特征存在, 需要先写指令进入DFU模式; 否则直接传输固件
         */
        transmitApplication = gatt.getService(FunDoDfuHandler.fundoServiceUuid) == null
                || (controlCharacteristic == null);

        return true;
    }

    /**
     * Each run of the mode switch is counted in the intent extra; runs with stored counts 0, 1 and
     * 2 go ahead and store 1, 2 and 3, and the next run, reading 3, throws with code 7936.
     */
    private void enterDfuMode(final Intent intent, BluetoothGatt gatt) throws DfuErrorException, DeviceDisconnectedException,DfuAbortException {
        /*
         *  发送进入DFU模式指令后, 以APP地址和ISP地址重启服务; 尝试3次后还无法进入DFU模式则放弃操作并报错
         */
        int attempt = intent.getIntExtra("com.obvelio.fundo.dfu.EXTRA_ENABLE_DFU_MODE_ATTEMPT", 0);
        if (attempt >= 3) {
            logWarning("Enter DFU mode failure");
            logger.log(15, "Enter DFU mode failure");
            throw new DfuErrorException("Unable enter DFU mode", 7936);
        }
        // The first write is followed by a wait of up to 1500 ms for the device to drop the link.
        progress.setState(-3);

        final byte[] value = ENTER_DFU_MODE_COMMAND;

        logInfo("Sending enter DFU mode command, value 0x" + toHex(value));
        logger.log(1, "Sending enter DFU mode command, value 0x" + toHex(value));
        writeCharacteristic(controlCharacteristic, BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE, value, true);
        logInfo("Enter DFU mode command sent, value 0x" + toHex(value));
        logger.log(1, "Enter DFU mode command sent, value 0x" + toHex(value));

        logInfo("DFU mode entered");
        logInfo("Wait disconnect or " + 1500L + "ms...");
        logger.log(5, "Wait disconnect or " + 1500L + "ms...");
        /* We have sent the command, let's wait up to 1500ms for the disconnect event; true means the wait timed out. */
        if (logger.waitUntil(SystemClock.elapsedRealtime() + 1500L)) {
            logInfo("Wait disconnect timeout (" + 1500L + "ms), disconnecting the remote device...");
            logger.log(5, "Wait disconnect timeout, disconnecting the remote device...");
            // 超时则重发一次指令并主动断开
            logInfo("Sending enter DFU mode command retry, value 0x" + toHex(value));
            logger.log(1, "Sending enter DFU mode command retry, value 0x" + toHex(value));
            writeCharacteristic(controlCharacteristic, BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE, value, true);
            logInfo("Enter DFU mode command retry sent, value 0x" + toHex(value));
            logger.log(1, "Enter DFU mode command retry sent, value 0x" + toHex(value));
            gatt.disconnect();
            logger.awaitClose();
            logInfo("Disconnected by the remote device");
            logger.log(1, "Disconnected by the remote device");
        }
        // Close the device
        logger.closeGatt(gatt);

        /*
         *  将尝试次数及APP/ISP地址存入intent以便下一次启动使用
         */
        attempt ++;
        intent.putExtra("com.obvelio.fundo.dfu.EXTRA_ENABLE_DFU_MODE_ATTEMPT", attempt);
        String appAddress = gatt.getDevice().getAddress();
        String dfuAddress = MacAddressUtils.incrementAddress(appAddress);
        intent.putExtra("com.obvelio.fundo.dfu.extra.EXTRA_APP_DEVICE_ADDRESS", appAddress);
        intent.putExtra("com.obvelio.fundo.dfu.extra.EXTRA_ISP_DEVICE_ADDRESS", dfuAddress);

        logInfo("Restarting service that will upload application");
        logger.log(1, "Restarting service that will upload application");
        // fillIn copies the old intent's extras and, because of these flags, its component and
        // package, so the restart reaches the same service with the updated extras.
        final Intent newIntent = new Intent();
        newIntent.fillIn(intent, Intent.FILL_IN_COMPONENT | Intent.FILL_IN_PACKAGE);
        scanForDfuDevice(newIntent, appAddress, dfuAddress, true);
    }

    /**
     * The flags and writeError are reset before the library starts, because callbacks from this
     * run write them and the wait loop below reads them.
     */
    private void uploadApplication(Intent intent, BluetoothGatt gatt) throws DfuErrorException, DfuAbortException {
        progress.setState(-2);
        dfuComplete = false;
        dfuError = null;
        writeError = 0;

        logInfo("Start transmit application...");
        logger.log(1, "Start transmit application...");

        /*
         *  根据蓝牙服务的存在来确定用哪款DFU
         */
        EasyDfu2 easyDfu = null;
        FastDfu fastDfu = null;
        // Any Throwable from construction or startDfu, including unchecked ones, is turned into a
        // DfuErrorException with code 8191, so no library failure leaves this method unwrapped.
        try {
            if (gatt.getService(FastDfuProfile.FAST_DFU_SERVICE_UUID) != null) {
                logInfo("Use FastDfu");
                fastDfu = new FastDfu();
                fastDfu.setLogger(this);
                fastDfu.setListener(this);
                fastDfu.startDfu(logger, gatt.getDevice(), firmwareStream);
            } else {
                logInfo("Use EasyDfu2");
                easyDfu = new EasyDfu2();
                easyDfu.setLogger(this);
                easyDfu.setListener(this);
                easyDfu.startDfu(logger, gatt.getDevice(), firmwareStream);
            }
        } catch (Throwable e) {
            throw new DfuErrorException(e.getMessage(), 8191);
        }

        // 等待DFU完成、出错或被中止
        try {
            synchronized (responseLock) {
                // Waits while nothing has happened yet, and keeps waiting as long as paused is
                // set, even once completion, an error or an abort has been flagged. An interrupt
                // only logs and falls through to the checks below.
                while ((dfuError==null && !dfuComplete && !aborted) || paused)
                    responseLock.wait();
            }
        } catch (final InterruptedException e) {
            logException("Sleeping interrupted", e);
        }

        // An abort is checked before the error, so an abort that arrives alongside a library error
        // is reported as DfuAbortException. Only the engine that was created is cancelled, and a
        // failing cancel is only logged.
        if (aborted) {
            try {
                if (fastDfu != null)
                    fastDfu.cancel();
                if (easyDfu != null)
                    easyDfu.cancel();
            } catch (Throwable t) {
                logWarning("Aborted, dfu.cancel(): " + ParseUtils.describeThrowable(t));
            }
            throw new DfuAbortException();
        }

        // The library's Error is reported with code 8191, carrying only its message.
        if (dfuError != null) {
            throw new DfuErrorException(dfuError.getMessage(), 8191);
        }

        logInfo("Wait transmit application finish");
        logger.log(1, "Wait transmit application finish");

        logInfo("Wait device disconnect...");
        logger.log(1, "Wait device disconnect...");
        // After success the device is expected to drop the link, and finishDfu runs only once the
        // close has been observed.
        logger.awaitClose();
        logInfo("Device disconnected, DFU success");
        logger.log(1, "Device disconnected, DFU success");

        finishDfu(intent, false);
    }


    @Override
    public void performDfu(@NonNull final Intent intent) throws DfuErrorException, DeviceDisconnectedException, DfuAbortException {
        // Reads the gatt field of the base class; isServiceSupported must already have set
        // transmitApplication for this connection.
        BluetoothGatt gatt = this.gatt;
        if (transmitApplication) {
            uploadApplication(intent, gatt);
        } else {
            enterDfuMode(intent, gatt);
        }
    }


    //------------------- ILogger impl -------------------------------
    @Override
    public void v(String tag, String text) {
        // Library log lines are routed into the service log with a "lib: " prefix so they can be
        // told apart from this handler's own messages.
        logTrace("lib: " + tag + ": " + text);
    }

    @Override
    public void d(String tag, String text) {
        logDebug("lib: " + tag + ": " + text);
    }

    @Override
    public void i(String tag, String text) {
        logInfo("lib: " + tag + ": " + text);
    }

    @Override
    public void w(String tag, String text) {
        logWarning("lib: " + tag + ": " + text);
    }

    @Override
    public void e(String tag, String text) {
        logError("lib: " + tag + ": " + text);
    }

    @Override
    public void e(String tag, String text, Throwable e) {
        logException("lib: " + tag + ": " + text, e);
    }

    //------------------- DFU progress callbacks -------------------------------
    @Override
    public void onDfuStart() {
        logInfo("Ralmetro DFU onDfuStart()");
        progress.setBytesSent(0);
    }

    @Override
    public void onDfuProgress(int progress) {
        logInfo("Ralmetro DFU onDfuProgress("+progress+")");
        // The library reports a percentage, which is turned into a byte count by multiplying
        // before dividing so the fraction is not lost; for a total of 200000 bytes and 37 percent
        // this gives 200000 * 37 / 100 = 74000 bytes.
        this.progress.setBytesSent(this.progress.getTotalSize() * progress / 100);
    }

    @Override
    public void onDfuError(String error, Error throwable) {
        logInfo("Ralmetro DFU onDfuError: "+error+" error: "+ParseUtils.describeThrowable(throwable));
        // Storing the Error and waking the waiters ends the wait loop in uploadApplication, which
        // then throws with its message.
        this.dfuError = throwable;
        // 唤醒主流程线程
        signalWaiters();
    }

    @Override
    public void onDfuComplete() {
        logInfo("Ralmetro DFU onDfuComplete()");
        // Completion only wakes the waiting thread; the final disconnect is awaited there.
        dfuComplete = true;
        signalWaiters();
    }

    @Override
    public void onDfuErase(int progress) {
        logInfo("Ralmetro DFU onDfuErase("+progress+")");
    }

    @Override
    public void onDfuError(int errno, String msg, Error e) {
        logInfo("Ralmetro DFU onDfuError: "+ errno + " "+ msg + " error: "+ParseUtils.describeThrowable(e));
        // Second error overload with the same effect as the first, storing the Error and waking
        // the waiting thread, while also logging the library's error number.
        this.dfuError = e;
        signalWaiters();
    }


    /**
     * Scans for the device under either the application address or the DFU address, then restarts
     * the service. EXTRA_DFU_ATTEMPT is always reset to 0. EXTRA_DEVICE_ADDRESS is replaced only
     * when the scan picks a device; otherwise the intent keeps its previous target, so the
     * restarted service connects directly to the old address.
     */
    private void scanForDfuDevice(@NonNull final Intent intent, String appAddress, String dfuAddress, boolean forceScanningMacAddress) {
        String location = null;
        if (forceScanningMacAddress) {
            logInfo("Scanning for the DFU mode device...");
            logger.log(1, "Scanning for the DFU mode device...");
            ScanResult newResult = MacAddressUtils.createScanner().scan(appAddress, dfuAddress);

            String scanningAddress = newResult != null ? newResult.getDevice().getAddress() : null;
            logInfo("Scanning for the DFU mode device finished with: " + scanningAddress);
            logger.log(1, "Scanning for the DFU mode device finished with: " + scanningAddress);

            if (scanningAddress != null) {
                // Say scanner found device with address
                logInfo("Scanner found device with address " + scanningAddress);
                logger.log(1, "Scanner found device with address " + scanningAddress);

                // 地址已改变, 或地址未变但广播中带有指定厂商ID及服务UUID时, 才使用扫描到的设备
                if (!scanningAddress.equals(appAddress)
                        || (newResult.getScanRecord() != null
                            && (newResult.getScanRecord().getManufacturerSpecificData(1271) != null
                                && (newResult.getScanRecord().getServiceUuids() != null
                                    && (newResult.getScanRecord().getServiceUuids().contains(Uuids.TELINK_WRITE) || newResult.getScanRecord().getServiceUuids().contains(Uuids.TELINK_NOTIFY)))))){
                    progress.setDeviceAddress(scanningAddress);
                    progress.setState(-8);
                    location = scanningAddress;
                }
            } else {
                logInfo("DFU mode device not found. Trying directly connect to "+ appAddress + " ...");
                logger.log(1, "DFU mode device not found. Trying directly connect to "+ appAddress + " ...");
            }
        }

        if (location != null) {
            intent.putExtra("com.obvelio.fundo.dfu.extra.EXTRA_DEVICE_ADDRESS", location);
        }
        intent.putExtra("com.obvelio.fundo.dfu.extra.EXTRA_DFU_ATTEMPT", 0);
        logger.startService(intent);
    }

    /**
     * Refreshes the device cache when the run failed or when the bond is not to be kept; with
     * error false, as called from uploadApplication, the refresh depends only on EXTRA_KEEP_BOND.
     * The 1400 ms sleep comes before the final state is set.
     */
    private void finishDfu(@NonNull final Intent intent, final boolean error) {
        final boolean keepBond = intent.getBooleanExtra("com.obvelio.fundo.dfu.extra.EXTRA_KEEP_BOND", false);
        logger.refreshDeviceCache(gatt, error || !keepBond);
        logger.closeGatt(gatt);

        logger.sleep(1400L);

        progress.setState(-6);
    }

    @Override
    public DfuCallbacks.Listener getGattCallback() {
        return gattCallback;
    }

    /**
     * Handles only events for the DFU control characteristic and ignores all others, and it wakes
     * the waiting thread after every handled event.
     */
    protected class GattCallback extends Callback2 {

        protected GattCallback() {
            super();
        }

        @Override
        public void reset() {
            super.reset();
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            /*
             *  控制特征数据更新
             */
            if (DfuUuid.DFU_CONTROL_CHARACTERISTIC_UUID.equals(characteristic.getUuid())) {
                final byte[] value = characteristic.getValue();
                logTrace("Notification received from " + characteristic.getUuid() + ", value 0x" + toHex(characteristic.getValue()));
                logger.log(1, "Notification received from " + characteristic.getUuid() + ", value 0x" + toHex(characteristic.getValue()));
                // The notification value is handed to the waiting thread through the shared
                // responseBytes field before it is woken.
                responseBytes = value;
                signalWaiters();
            }
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            /*
             *  控制特征写数据结果通知
             */
            if (DfuUuid.DFU_CONTROL_CHARACTERISTIC_UUID.equals(characteristic.getUuid())) {
                if (status == BluetoothGatt.GATT_SUCCESS) {
                    logTrace("Data written to " + characteristic.getUuid() + ", value 0x" + toHex(characteristic.getValue()));
                    logger.log(1, "Data written to " + characteristic.getUuid() + ", value 0x" + toHex(characteristic.getValue()));
                    // A successful write, or a failed one while tolerateErrors is set, counts as a
                    // response; without tolerateErrors a failure is recorded in writeError
                    // instead.
                    responseReceived = true;
                } else if (tolerateErrors) {
                    responseReceived = true;
                } else {
                    logError("Characteristic write error: " + status);
                    logger.log(1, "Characteristic write error: " + status);
                    // The status is kept in the low bits with 0x4000 set as a marker; for status
                    // 133 (0x85) writeError becomes 0x4085.
                    writeError = 0x4000 | status;
                }
                signalWaiters();
            }
        }
    }


}
