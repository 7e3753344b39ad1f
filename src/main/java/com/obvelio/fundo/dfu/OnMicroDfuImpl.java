/*
 * Runs a firmware update over Bluetooth LE along one of two paths, chosen by which characteristics
 * the device exposes. If the ISP command pair is present, it reads an ISP address from the device,
 * sends the entry command, closes the link and restarts the service aimed at that address or at a
 * device found by scanning for it. Otherwise it hands the image parts to a WorkOnBoads helper on a
 * background thread while the calling thread waits on responseLock. The helper's outgoing
 * commands, data and progress come back as messages on a shared HandlerThread, which writes them
 * in 20-byte chunks and updates progress. Notifications from the RX characteristics are passed
 * back to the helper. performDfu uses the characteristic fields that isServiceSupported fills in,
 * and progress tracking uses the part sizes that loadImages records.
 */
package com.obvelio.fundo.dfu;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.obvelio.fundo.ParseUtils;
import com.obvelio.fundo.dfu.internal.DfuImageFile;
import com.obvelio.fundo.dfu.internal.exception.DeviceDisconnectedException;
import com.obvelio.fundo.dfu.internal.exception.DfuAbortException;
import com.obvelio.fundo.dfu.internal.exception.DfuErrorException;
import com.obvelio.fundo.dfu.internal.exception.InvalidResponseException;
import com.obvelio.fundo.dfu.internal.scanner.MacAddressUtils;
import com.example.otalib.boads.WorkOnBoads;
import com.valbelia.bluetooth.le.scanner.ScanResult;
import com.valbelia.bluetooth.utils.IoUtils;
import com.valbelia.bluetooth.utils.Log;

import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.TimeoutException;

/**
 * @see DfuBaseService
 * @see com.example.otalib.boads.WorkOnBoads
 */
class OnMicroDfuImpl extends DfuBase {
    /**
     * Normal-mode characteristics. Commands and data are written to the two TX ones. Notifications
     * from CMD RX and DATA RX are passed to WorkOnBoads, tagged with channel 1 and 2 respectively.
     */
    private final static UUID CMD_TX_UUID = UUID.fromString("0000ff01-0000-1000-8000-00805f9b34fb");
    private final static UUID DATA_TX_UUID = UUID.fromString("0000ff02-0000-1000-8000-00805f9b34fb");
    private final static UUID CMD_RX_UUID = UUID.fromString("0000ff03-0000-1000-8000-00805f9b34fb");
    private final static UUID DATA_RX_UUID = UUID.fromString("0000ff04-0000-1000-8000-00805f9b34fb");
    /**
     * ISP-mode pair. ISP_CMD TX takes the inquire and entry commands. Notifications from ISP_CMD
     * RX fall into the catch-all branch of onCharacteristicChanged, which stores them for
     * waitForNotification.
     */
    private final static UUID ISP_CMD_TX_UUID = UUID.fromString("6e40ff02-b5a3-f393-e0a9-e50e24dcca9e");
    private final static UUID ISP_CMD_RX_UUID = UUID.fromString("6e40ff03-b5a3-f393-e0a9-e50e24dcca9e");

    /**
     * Four-byte commands, each written whole in a single characteristic write. INQUIRE and ENTRY
     * go to ISP_CMD TX, RESET_TARGET to CMD TX.
     */
    private final static byte[] INQUIRE_ISP_CMD = new byte[] {0x63, 0b0, 0b0, 0b0};
    private final static byte[] ENTRY_ISP_CMD = new byte[] {0x64, 0b0, 0b0, 0b0};
    private final static byte[] RESET_TARGET_CMD = new byte[] {0b0, 0b0, 0b0, 0b0};

    /**
     * Written by setMaxProgress and updateProgress on the handler thread and read by the wait loop
     * in uploadFirmware. An upload that reports status 0 still fails unless the two are equal at
     * the end.
     */
    private int progressSteps, maxProgress;
    /**
     * Set by writeChunks when a chunk write throws, by failEncryptKeyExchange, and by the result
     * mapping in uploadFirmware. uploadFirmware throws it only after the reset command has been
     * sent and the link has closed.
     */
    private Throwable error;

    private final GattCallback callback = new GattCallback();
    /**
     * Created lazily in uploadFirmware with handler, so that its requests to send bytes or report
     * progress arrive back here as Handler messages.
     */
    private WorkOnBoads workOnBoads;
    /**
     * Created once per instance and then reused. Every instance's handler runs on the same static
     * HandlerThread.
     */
    private DfuHandler handler;

    /**
     * Filled in by isServiceSupported, and null when not found. If the same UUID occurs in more
     * than one service, the last match wins.
     */
    private BluetoothGattCharacteristic dataTxCharacteristic = null;
    private BluetoothGattCharacteristic dataRxCharacteristic = null;
    private BluetoothGattCharacteristic cmdTxCharacteristic = null;
    private BluetoothGattCharacteristic cmdRxCharacteristic = null;
    private BluetoothGattCharacteristic ispCmdTxCharacteristic = null;
    private BluetoothGattCharacteristic ispCmdRxCharacteristic = null;

    /**
     * One size per image part, in upload order: user blocks, then application, configuration and
     * patch. Filled by loadImages and indexed by updateProgress to size the next part.
     */
    private List<Integer> blockSizes = new ArrayList<>();

    OnMicroDfuImpl(@NonNull final Intent intent, @NonNull final DfuBaseService service) {
        super(intent, service);
    }

    /**
     * Visits every characteristic of every service and keeps those whose UUID matches. It reports
     * support when either the ISP pair or all four normal-mode characteristics are known. For
     * example, a device exposing only ff01 and ff03 gives false.
     */
    @Override
    public boolean isServiceSupported(@NonNull final Intent intent, @NonNull final BluetoothGatt gatt)
            throws DfuErrorException, DeviceDisconnectedException, DfuAbortException {
        // Look up the OTA characteristics in all services
        final List<BluetoothGattService> services = gatt.getServices();
        // With no services the loops are skipped, and the result depends only on fields that are
        // already set.
        if(services != null && !services.isEmpty()) {
            for(BluetoothGattService service : services){
                final List<BluetoothGattCharacteristic> characteristics = service.getCharacteristics();
                if(characteristics == null || characteristics.isEmpty())
                    continue;
                for(BluetoothGattCharacteristic characteristic : characteristics){
                    UUID uuid = characteristic.getUuid();
                    if(uuid.equals(DATA_TX_UUID)){
                        logDebug("found OTA Data TX Characteristic: " + uuid);
                        logger.log(1, "found OTA Data TX Characteristic: " + uuid);
                        dataTxCharacteristic = characteristic;
                    }else if(uuid.equals(DATA_RX_UUID)){
                        logDebug("found OTA Data RX Characteristic: " + uuid);
                        logger.log(1, "found OTA Data RX Characteristic: " + uuid);
                        dataRxCharacteristic = characteristic;
                    }else if(uuid.equals(CMD_TX_UUID)){
                        logDebug("found OTA CMD TX Characteristic: " + uuid);
                        logger.log(1, "found OTA CMD TX Characteristic: " + uuid);
                        cmdTxCharacteristic = characteristic;
                    }else if(uuid.equals(CMD_RX_UUID)){
                        logDebug("found OTA CMD RX Characteristic: " + uuid);
                        logger.log(1, "found OTA CMD RX Characteristic: " + uuid);
                        cmdRxCharacteristic = characteristic;
                    }else if(uuid.equals(ISP_CMD_TX_UUID)){
                        logDebug("found OTA ISP_CMD TX Characteristic: " + uuid);
                        logger.log(1, "found OTA ISP_CMD TX Characteristic: " + uuid);
                        ispCmdTxCharacteristic = characteristic;
                    }else if(uuid.equals(ISP_CMD_RX_UUID)){
                        logDebug("found OTA ISP_CMD RX Characteristic: " + uuid);
                        logger.log(1, "found OTA ISP_CMD RX Characteristic: " + uuid);
                        ispCmdRxCharacteristic = characteristic;
                    }
                }
            }
        }

        // performDfu repeats these same two tests to choose between the ISP and normal paths.
        boolean normalModeReady = false, ispModeReady = false;
        if(ispCmdTxCharacteristic != null && ispCmdRxCharacteristic != null){
            ispModeReady = true;
        }
        if(cmdTxCharacteristic != null && cmdRxCharacteristic != null && dataTxCharacteristic != null && dataRxCharacteristic != null){
            normalModeReady = true;
        }
        return ispModeReady || normalModeReady;
    }

    /**
     * Sends every image part through WorkOnBoads on a separate thread and blocks until that thread
     * finishes or the link fails. It then turns the helper's status into an error, resets the
     * target and waits for the disconnect, throwing only after that.
     */
    private void uploadFirmware(Intent intent, BluetoothGatt gatt) throws Throwable {
        if (handler == null)
            handler = new DfuHandler(this);
        if (workOnBoads == null)
            workOnBoads = new WorkOnBoads(logger.getApplicationContext(), handler);

        DfuImageFile.Block[] blocks = null;
        byte[] application = null, configuration = null, patch = null;
        // A DfuImageFile supplies its parts separately. Any other stream is read whole and placed
        // by the fileType bits, with 0x10000 tested before 0x20000. For example, fileType 0x30000
        // becomes configuration, and 0x4 becomes application.
        if (firmwareStream instanceof DfuImageFile) {
            DfuImageFile dfuImageFile = (DfuImageFile)firmwareStream;
            blocks = dfuImageFile.getBlocks();
            application = dfuImageFile.getApplication();
            configuration = dfuImageFile.getConfiguration();
            patch = dfuImageFile.getPatch();
        }else {
            byte[] data = IoUtils.readAll(firmwareStream);
            if((fileType & 0x10000) != 0) {
                configuration = data;
            }else if((fileType & 0x20000) != 0) {
                patch = data;
            }else {
                application = data;
            }
        }

        // These are cleared before the worker starts, so values left from an earlier run cannot
        // end the wait below early.
        maxProgress = 0;
        progressSteps = 0;
        error = null;
        // A single-element array lets the anonymous Runnable hand its status back. The value stays
        // null until the worker has finished.
        Integer[] result = new Integer[1];
        final DfuImageFile.Block[] finalBlocks = blocks;
        final byte[] finalApplication = application, finalConfiguration = configuration, finalPatch = patch;
        // The WorkOnBoads calls run on this thread, while the calling thread waits on
        // responseLock. The chunks they send and the progress they report arrive through handler
        // on the HandlerThread, not on either of these threads.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Starting at 0 lets later stages run even when there are no user blocks. The
                // first negative status skips every stage after it and becomes the result.
                int status = 0;

                workOnBoads.setEncrypt(false);
                // write user data blocks
                if (finalBlocks != null && finalBlocks.length > 0) {
                    // Blocks are written in array order, with the address passed as a decimal
                    // string. For example, address 0x1000 is passed as "4096".
                    for (DfuImageFile.Block block : finalBlocks) {
                        status = workOnBoads.writeUserData(block.data, String.valueOf(block.address));
                        logInfo(String.format(Locale.ENGLISH, "WorkOnBoads.writeUserData to 0x%X return %d", block.address, status));
                        if (status < 0)
                            break;
                    }
                }

                // write application binary data
                if (status >= 0 && finalApplication != null) {
                    // Each part type passes its own constant to loadBinary: 3 for the application,
                    // 4 for configuration and 5 for the patch.
                    status = workOnBoads.loadBinary(finalApplication, 3);
                    logInfo(String.format(Locale.ENGLISH, "WorkOnBoads.loadBinary for application return %d", status));
                }

                // write configuration binary data
                if (status >= 0 && finalConfiguration != null) {
                    status = workOnBoads.loadBinary(finalConfiguration, 4);
                    logInfo(String.format(Locale.ENGLISH, "WorkOnBoads.loadBinary for configuration return %d", status));
                }

                // write patch binary data
                if (status >= 0 && finalPatch != null) {
                    status = workOnBoads.loadBinary(finalPatch, 5);
                    logInfo(String.format(Locale.ENGLISH, "WorkOnBoads.loadBinary for patch return %d", status));
                }

                // The result is stored before signalWaiters, so the woken thread finds it non-null
                // when it re-tests the loop condition.
                result[0] = status;
                // wake up the waiting upload thread
                signalWaiters();
            }
        }).start();

        // wait until the OTA thread finishes, the device disconnects, an error occurs or the upload is aborted
        try {
            synchronized (responseLock) {
                // Because && binds tighter than ||, this keeps waiting while the OTA thread has
                // not set a result, or has returned 0 but progress is still short of maxProgress.
                // It stops waiting on disconnect, a write error or an abort. While paused is
                // set it keeps waiting whatever else holds.
                while (((result[0] == null || result[0] == 0 && progressSteps != maxProgress) && connected && writeError == 0 && !aborted) || paused)
                    responseLock.wait();
            }
        } catch (final InterruptedException e) {
            // An interrupt is only logged. The checks below then run on whatever state the fields
            // hold at that moment.
            logException("Sleeping interrupted", e);
        }

        // Abort is checked first, so the helper is told to stop before the exception is thrown. A
        // failure from stopBluetoothOTA is only logged.
        if (aborted) {
            try {
                workOnBoads.stopBluetoothOTA();
            } catch (Throwable t) {
                logWarning("Aborted, WorkOnBoads.stopBluetoothOTA(): " + ParseUtils.describeThrowable(t));
            }
            throw new DfuAbortException();
        }

        // If target device disconnected during upload
        if (!connected)
            throw new DeviceDisconnectedException("Unable to write firmware: device disconnected");

        // If error occurs while sending data to target device
        if (writeError != 0)
            throw new DfuErrorException("Unable to write write firmware", writeError);

        // If target device respond error
        if (result[0] != null) {
            // Status 0 clears error, each known negative status maps to its own error code, and
            // any other value maps to 8191. The error is held rather than thrown, so the reset
            // command below is still sent on failure.
            switch (result[0]) {
                case 0:
                    logInfo("OTA has been successful!");
                    logger.log(1, "OTA has been successful!");
                    error = null;
                    break;
                case -1202:
                    logError("Send parameter error!");
                    logger.log(1, "Send parameter error!");
                    error = new DfuErrorException("Send parameter error", 7938);
                    break;
                case -1201:
                    logError("OTA is not response!");
                    logger.log(1, "OTA is not response!");
                    error = new DfuErrorException("OTA is not response", 7939);
                    break;
                case -1203:
                    logError("Too large a file to send!");
                    logger.log(1, "Too large a file to send!");
                    error = new DfuErrorException("Too large a file to send", 7940);
                    break;
                case -1403:
                    logError("Error sending upgrade package format!");
                    logger.log(1, "Error sending upgrade package format!");
                    error = new DfuErrorException("Error sending upgrade package format", 7941);
                    break;
                case -1402:
                    logError("Send load binary file error!");
                    logger.log(1, "Send load binary file error!");
                    error = new DfuErrorException("Send load binary file error", 4098);
                    break;
                case -1404:
                    logError("User Addr error!");
                    logger.log(1, "User Addr error!");
                    error = new DfuErrorException("User Addr error", 7942);
                    break;
                default:
                    logError("unknown error: " + result[0]);
                    logger.log(1, "unknown error: " + result[0]);
                    error = new DfuErrorException("unknown error: " + result[0], 8191);
            }
        }

        // send target reset
        sendResetTargetCommand();

        // RESET TARGET command is sent, wait until the remote device is disconnected (as a result for sending that command).
        logger.awaitClose();
        // awaitClose has returned at this point, so the remote device has dropped the link after
        // the reset command.
        logger.log(5, "Disconnected by the remote device");

        // Thrown only after the disconnect. The value is the one the result mapping above
        // assigned.
        if (error != null)
                throw error;

        // Even with status 0, progress that stopped short of maxProgress is reported as failure
        // 4104.
        if (maxProgress != progressSteps)
            throw new DfuErrorException("Unable to write write firmware", 4104);

        // newIntent is false here, so the device cache is refreshed only when EXTRA_KEEP_BOND is
        // not set.
        finishUpload(intent, false);
    }

    /**
     * After the base class loads the streams, records one size per part and announces the first
     * part to progress. For example, two blocks of 100 and 200 bytes plus a 5000-byte application
     * give sizes [100, 200, 5000]. That becomes part 1 of 3, sized 100.
     */
    @Override
    public boolean loadImages(@NonNull Intent intent, @NonNull BluetoothGatt gatt, int initPacketType,
                                    @NonNull InputStream firmwareStream, @Nullable InputStream initPacketStream) throws DfuErrorException, DeviceDisconnectedException, DfuAbortException {
        boolean isCompleted = super.loadImages(intent, gatt, initPacketType, firmwareStream, initPacketStream);

        if (isCompleted) {
            int blockCount = 0;
            if (firmwareStream instanceof DfuImageFile) {
                DfuImageFile dfuImageFile = (DfuImageFile)firmwareStream;
                DfuImageFile.Block[] blocks = dfuImageFile.getBlocks();
                byte[] application = dfuImageFile.getApplication();
                byte[] configuration = dfuImageFile.getConfiguration();
                byte[] patch = dfuImageFile.getPatch();

                if (blocks != null) {
                    for(DfuImageFile.Block block : blocks) {
                        blockSizes.add(block.data.length);
                        blockCount++;
                    }
                }
                if (application != null) {
                    blockSizes.add(application.length);
                    blockCount++;
                }
                if (configuration != null) {
                    blockSizes.add(configuration.length);
                    blockCount++;
                }
                if (patch != null) {
                    blockSizes.add(patch.length);
                    blockCount++;
                }
            }else {
                // A plain stream is treated as a single part covering the whole total size.
                blockSizes.add(super.progress.getTotalSize());
                blockCount = 1;
            }

            // Parts are numbered from 1, which is what updateProgress relies on when it moves to
            // the next part.
            progress.setImageInfo(blockSizes.get(0), 1, blockCount);
        }
        return isCompleted;
    }

    /**
     * Enables notifications on whichever RX characteristics exist, then runs the ISP path if its
     * pair is present, otherwise the normal upload. Whatever the outcome, the finally block
     * attempts a reset command.
     */
    @Override
    public void performDfu(Intent intent) throws DfuErrorException, DeviceDisconnectedException, DfuAbortException {

        BluetoothGatt gatt = this.gatt;
        try {
            progress.setState(-2);
            if(ispCmdRxCharacteristic != null){
                enableNotifications(ispCmdRxCharacteristic, 1);
                logDebug("ISP_CMD RX Characteristic " + ispCmdRxCharacteristic.getUuid() + " Notifications enabled");
                logger.log(1, "ISP_CMD RX Characteristic " + ispCmdRxCharacteristic.getUuid() + " Notifications enabled");
            }
            if(cmdRxCharacteristic != null){
                enableNotifications(cmdRxCharacteristic, 1);
                logDebug("CMD RX Characteristic " + cmdRxCharacteristic.getUuid() + " Notifications enabled");
                logger.log(1, "CMD RX Characteristic " + cmdRxCharacteristic.getUuid() + " Notifications enabled");
            }
            if(dataRxCharacteristic != null){
                enableNotifications(dataRxCharacteristic, 1);
                logDebug("DATA RX Characteristic " + dataRxCharacteristic.getUuid() + " Indications enabled");
                logger.log(1, "DATA RX Characteristic " + dataRxCharacteristic.getUuid() + " Indications enabled");
            }
            // When both sets of characteristics are present, the ISP path is taken and the normal
            // upload does not run in this call.
            boolean normalModeReady = false, ispModeReady = false;
            if(ispCmdTxCharacteristic != null && ispCmdRxCharacteristic != null){
                ispModeReady = true;
            }
            if(cmdTxCharacteristic != null && cmdRxCharacteristic != null && dataTxCharacteristic != null && dataRxCharacteristic != null){
                normalModeReady = true;
            }

            if(ispModeReady) {
                enterIspMode(intent, gatt);
            } else if(normalModeReady) {
                uploadFirmware(intent, gatt);
            }
        }catch (final InvalidResponseException e){
            logError(e.getMessage());
            logger.log(1, e.getMessage());
            logger.reportError(gatt, 4104);
        }catch (final DfuErrorException err){
            throw err;
        }catch (final DeviceDisconnectedException err){
            throw err;
        }catch (final DfuAbortException err){
            throw err;
        }catch (final Exception err){
            throw new DfuErrorException(err.getMessage(), 4105);
        }catch (final Throwable err){
            throw new DfuErrorException(err.getMessage(), 8191);
        } finally {
            // sendResetTargetCommand returns without writing when disconnected or when CMD TX is
            // missing. Its own failures are only logged, so they never replace the exception
            // already propagating.
            try {
                sendResetTargetCommand();
            } catch (DfuAbortException err) {
                logWarning("Send reset target command: " + ParseUtils.describeThrowable(err));
            } catch (Throwable err) {
                logException("Send reset target command: " + err, err);
                logger.log(15, "Send reset target command: " + err);
            }
        }
    }

    /**
     * Reads the device's ISP address, sends the entry command, closes the connection and restarts
     * the service with the attempt count and both addresses stored in the intent.
     */
    private void enterIspMode(Intent intent,BluetoothGatt gatt  ) throws DfuErrorException, DeviceDisconnectedException, DfuAbortException, InvalidResponseException {
        // The attempt count travels in the intent across restarts. Attempt 2 passes and writes 3
        // into the new intent, and the next run then fails here with code 7936.
        final int attempt = intent.getIntExtra("com.obvelio.fundo.dfu.EXTRA_ENABLE_DFU_MODE_ATTEMPT", 0);
        if (attempt >= 3) {
            logWarning("Enter DFU mode failure");
            logger.log(15, "Enter DFU mode failure");
            throw new DfuErrorException("Unable enter DFU mode", 7936);
        }
        String appAddress = gatt.getDevice().getAddress();

        byte[] response;
        String ispAddress;

        // Each counter allows one retry for its own kind of timeout. The first timeout takes it to
        // 0 and loops, and the second takes it to -1 and throws. Because the counters are
        // independent, one write timeout and one notification timeout together permit three sends.
        int inquireRetryCount = 1, sentInquireCmdCount = 1;
        //发送读取ISP地址命令
        do {
            final byte[] command = INQUIRE_ISP_CMD;
            logInfo("Sending inquire ISP address command, value 0x" + toHex(command));
            logger.log(1, "Sending inquire ISP address command, value 0x" + toHex(command));
            // The 1500 ms deadline is recomputed for each send and again for the wait, so a retry
            // gets a full window.
            final int timeout = 1500;
            long endSupervision = SystemClock.elapsedRealtime();
            endSupervision+=timeout;
            try {
                writeCharacteristic(ispCmdTxCharacteristic, 1 , command,false, endSupervision);
            } catch (TimeoutException e) {
                inquireRetryCount--;
                if (inquireRetryCount < 0) {
                    logWarning("Sending inquire ISP address response timeout");
                    logger.log(15, "Sending inquire ISP address response timeout");
                    throw new DfuErrorException("Sending ISP address timeout", 7939);
                } else {
                    logInfo("Sending inquire ISP address response timeout, retry");
                    logger.log(1, "Sending inquire ISP address response timeout, retry");
                    continue;
                }
            }
            logInfo("inquire ISP address command sent, value 0x" + toHex(command));
            logger.log(1, "inquire ISP address command sent, value 0x" + toHex(command));

            long endSupervision2 = SystemClock.elapsedRealtime();
            endSupervision2+=timeout;
            try {
                // Waits for the next notification until the deadline. Only notifications outside
                // the CMD RX and DATA RX branches are stored for this wait.
                response = waitForNotification(endSupervision2);
            } catch (TimeoutException e) {
                sentInquireCmdCount--;
                if (sentInquireCmdCount < 0) {
                    logWarning("Waiting inquire ISP address response timeout");
                    logger.log(15, "Waiting inquire ISP address response timeout");
                    throw new DfuErrorException("inquire ISP address timeout", 7939);
                } else {
                    logInfo("Waiting inquire ISP address response timeout, retry");
                    logger.log(1, "Waiting inquire ISP address response timeout, retry");
                    continue;
                }
            }
            // Fewer than 6 bytes cannot hold an address. The exception is caught in performDfu and
            // reported there.
            if (response.length < 6) {
                throw new InvalidResponseException("Invalid response received", response, command);
            }

            //从0开始的偏移量
            int offset = 0;
            // responses longer than 6 bytes carry the address from offset 1
            if(response.length > 6)
                offset = 1;

            // The six bytes are printed in reverse order. A 7-byte response [x, 11, 22, 33, 44,
            // 55, 66] uses offset 1 and gives "66:55:44:33:22:11". Formatter prints a negative
            // byte as its unsigned value, so 0xAB appears as "AB".
            ispAddress = String.format(Locale.US, "%02X:%02X:%02X:%02X:%02X:%02X",
                    response[offset+5],
                    response[offset+4],
                    response[offset+3],
                    response[offset+2],
                    response[offset+1],
                    response[offset]);

            logInfo("Got ISP address = " + ispAddress);
            logger.log(1, "Got ISP address = " + ispAddress);
            progress.setDeviceAddress(ispAddress);
            // Leaving the loop requires a parsed address. The continue statements above repeat the
            // whole send-and-wait sequence.
            break;
        } while (true);

        progress.setState(-8);
        progress.setState(-3);
        //发送进入ISP模式命令
        final byte[] command = ENTRY_ISP_CMD;
        logInfo("Sending ENTRY ISP command, value 0x" + toHex(command));
        logger.log(1, "Sending ENTRY ISP command, value 0x" + toHex(command));
        // The entry command is written once, with no retry. After it the device is expected to
        // drop the link, which is why a disconnect is awaited next.
        writeCharacteristic(ispCmdTxCharacteristic, 1|BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE, command, true);
        logInfo("ENTRY ISP command sent, value 0x" + toHex(command));
        logger.log(1, "ENTRY ISP command sent, value 0x" + toHex(command));
        logInfo("DFU ISP mode entered");
        final int timeout = 1500;
        logInfo("Wait disconnect or " + timeout + "ms...");
        logger.log(5, "Wait disconnect or " + timeout + "ms...");
        // waitUntil returns true when the deadline passes, as the log text shows. In that case
        // this side disconnects and waits for the close itself.
        final long endWait = SystemClock.elapsedRealtime() + timeout;
        if (logger.waitUntil(endWait)) {
            logInfo("Wait disconnect timeout (" + timeout + "ms), disconnecting the remote device...");
            logger.log(5, "Wait disconnect timeout, disconnecting the remote device...");
            gatt.disconnect();
            logger.awaitClose();
            logInfo("Disconnected by the remote device");
            logger.log(1, "Disconnected by the remote device");
        }
        // The connection is closed on both outcomes before the service is restarted.
        logger.closeGatt(gatt);

        // update attempt
        intent.putExtra("com.obvelio.fundo.dfu.EXTRA_ENABLE_DFU_MODE_ATTEMPT", attempt + 1);
        // update application address
        intent.putExtra("com.obvelio.fundo.dfu.extra.EXTRA_APP_DEVICE_ADDRESS", appAddress);
        // update ISP address
        intent.putExtra("com.obvelio.fundo.dfu.extra.EXTRA_ISP_DEVICE_ADDRESS", ispAddress);
        // The three extras above are set on the old intent, and fillIn then copies its extras into
        // the new one.
        logInfo("Restarting service that will upload application");
        logger.log(1, "Restarting service that will upload application");

        // FILL_IN_COMPONENT and FILL_IN_PACKAGE make the new intent target the same component and
        // package as the old one.
        final Intent newIntent = new Intent();
        newIntent.fillIn(intent, Intent.FILL_IN_COMPONENT | Intent.FILL_IN_PACKAGE);
        startIspService(newIntent,appAddress,ispAddress,true);
    }

    /**
     * Looks for the ISP-mode device by scanning with both addresses. When the scan is requested
     * and finds nothing, it falls back to the reported ISP address, then starts the service with
     * the chosen address.
     */
    private void startIspService(Intent intent,String appAddress,String ispAddress,boolean scan) {
        String address = null;
        if(scan){
            logInfo("Scanning for the DFU ISP mode device...");
            logger.log(1, "Scanning for the DFU ISP mode device...");
            // The scan result may be null. Only the address of a returned device is used.
            ScanResult scanResult = MacAddressUtils.createScanner().scan(appAddress,ispAddress);
            address = (scanResult!=null) ? scanResult.getDevice().getAddress() : null;
            logInfo("Scanning for the DFU ISP mode device finished with: " + address);
            logger.log(1,"Scanning for the DFU ISP mode device finished with: " + address);
            if( address != null){
                logInfo("DFU ISP mode device found with address " + address);
                logger.log(1, "DFU ISP mode device found with address " + address);
            }else{
                logInfo("DFU ISP mode device not found. Trying directly " + ispAddress + " ...");
                logger.log(1, "DFU ISP mode device not found. Trying directly " + ispAddress + " ...");
            }
        }

        // When the scan finds nothing, EXTRA_DEVICE_ADDRESS is set to the ISP address directly.
        intent.putExtra("com.obvelio.fundo.dfu.extra.EXTRA_DEVICE_ADDRESS", address != null ? address : ispAddress);
        logger.startService(intent);
    }

    /**
     * Sends the reset target command.
     */
    private void sendResetTargetCommand() throws DeviceDisconnectedException, DfuErrorException, DfuAbortException {
        // The early return lets performDfu's finally block call this again after uploadFirmware's
        // own call without writing to a closed or missing characteristic.
        final byte[] command = RESET_TARGET_CMD;
        if (!connected || cmdTxCharacteristic == null)
            return;

        progress.setState(-5);
        logInfo("Sending reset target command, value 0x" + toHex(command));
        logger.log(1, "Sending reset target command, value 0x" + toHex(command));
        writeCharacteristic(cmdTxCharacteristic, 1, command, true);
        logInfo("Reset target command sent, value 0x" + toHex(command));
        logger.log(1, "reset target command sent, value 0x" + toHex(command));
        logInfo("Reset target command sent");
    }

    /**
     * Handles code 1000 from WorkOnBoads. epoch is the number of bytes to send from the start of
     * data, which may be shorter than the array.
     */
    private void sendCommand (byte[] data, int epoch) {
        logDebug("Sending command, size= "+ epoch + ", value 0x" + toHexRange(data, 0, epoch));
        logger.log(1, "Sending command, size= "+ epoch + ", value 0x" + toHexRange(data, 0, epoch));
        writeChunks(cmdTxCharacteristic, data, epoch);
    }

    /**
     * Handles code 1004. It works like sendCommand but writes to DATA TX.
     */
    private void sendData(byte[] data, int epoch){
        logDebug("Sending data, size= "+ epoch + ", value 0x" + toHexRange(data, 0, epoch));
        logger.log(1, "Sending data, size= "+ epoch + ", value 0x" + toHexRange(data, 0, epoch));
        writeChunks(dataTxCharacteristic, data, epoch);
    }

    /**
     * Splits the first len bytes into writes of at most 20 bytes, each waiting for its write
     * callback. For example, len 45 gives 20, 20 and 5 bytes at offsets 0, 20 and 40. The first
     * failure is stored in error and stops the remaining chunks.
     */
    private void writeChunks (BluetoothGattCharacteristic characteristic, byte[] data, int len) {
        int offset = 0;
        while (offset < len) {
            int epoch  = Math.min(len - offset, 20);
            try {
                writeChunk(characteristic, data, offset, epoch);
            } catch (DfuAbortException e) {
                error = e;
                break;
            } catch (DfuErrorException e) {
                error = e;
                break;
            } catch (DeviceDisconnectedException e) {
                error = e;
                break;
            }
            // Stepping by 20 rather than by epoch is equivalent, because only the final chunk can
            // be shorter.
            offset += 20;
        }

        // error is the shared field, so any error already recorded, including one from
        // failEncryptKeyExchange, also stops the helper here.
        if (error != null)
            workOnBoads.stopBluetoothOTA();
    }

    /**
     * Writes one chunk without response and blocks until onCharacteristicWrite reports it, the
     * link drops or an error is set. It writes nothing when aborted, when a write error is already
     * set or when tolerateErrors is on, and only the abort case throws from that branch.
     */
    protected void writeChunk(BluetoothGattCharacteristic characteristic, byte []data, int offset, int length) throws DeviceDisconnectedException, DfuErrorException, DfuAbortException {
        waitIfPaused();
        if (!aborted && writeError == 0 && !tolerateErrors) {
            // The response state is cleared before writing, so a completion from an earlier write
            // cannot end this wait.
            responseBytes = null;
            writeError = 0;
            responseReceived = false;

            final byte [] chunk;
            // A copy is made only when the chunk is a slice. The whole array is passed as-is when
            // it fits in one chunk.
            if (offset == 0 && length == data.length) {
                chunk = data;
            }else {
                chunk = new byte[length];
                System.arraycopy(data, offset, chunk, 0, length);
            }
            // Setting the type on every chunk overrides whatever type earlier writes left on the
            // shared characteristic object.
            characteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
            characteristic.setValue(chunk);
            logTrace("Writing to characteristic " + characteristic.getUuid() + ", value 0x" + toHex(chunk));
            logger.log(1, "Writing to characteristic " + characteristic.getUuid() + ", value 0x" + toHex(chunk));
            logTrace("gatt.writeCharacteristic(" + characteristic.getUuid() +  ")");
            logger.log(1, "gatt.writeCharacteristic(" + characteristic.getUuid() +  ")");
            gatt.writeCharacteristic(characteristic);

            try {
                // The callback sets responseReceived or writeError and calls signalWaiters, which
                // wakes this wait.
                synchronized (responseLock) {
                    // This waits for onCharacteristicWrite to set responseReceived or writeError.
                    // Waiting continues while paused is set.
                    while ((!responseReceived && connected && writeError == 0) || paused)
                        responseLock.wait();
                }
            } catch (final InterruptedException e) {
                logException("Sleeping interrupted", e);
            }
        } else {
            logWarning("Upload terminated");
            logger.log(1, "Upload terminated");
            if (aborted)
                throw new DfuAbortException();
        }

        // These checks also run after the skip branch above, so an earlier write error makes every
        // later chunk throw. The message contains the whole data array, not just the chunk.
        if (writeError != 0)
            throw new DfuErrorException("Unable to write 0x" + toHex(data), writeError);

        // If target device disconnected during upload
        if (!connected)
            throw new DeviceDisconnectedException("Unable to write 0x" + toHex(data) + ": device disconnected");
    }

    /**
     * which is 1 for CMD RX and 2 for DATA RX, as set in onCharacteristicChanged. The data is
     * dropped if WorkOnBoads has not been created yet.
     */
    private void forwardNotifyData(int which, byte[] data){
        if (workOnBoads != null)
            workOnBoads.setBluetoothNotifyData(data, which);
    }

    /**
     * Handles code 1001. It only records the error and does not wake the waiting upload thread.
     */
    private void failEncryptKeyExchange() {
        error = new DfuErrorException("Exchange encrypt key failed", 7937);
    }

    /**
     * Handles code 1003. Bytes sent are scaled from steps, multiplying before dividing in integer
     * arithmetic. For example, total 5000, max 100 and step 40 give 5000 * 40 / 100 = 2000.
     */
    private void updateProgress(int epoch) {
        logInfo("DFU progress: " + epoch);
        logger.log(1, "DFU progress: " + epoch);
        progressSteps = epoch;
        progress.setBytesSent(progress.getTotalSize() * progressSteps / maxProgress);

        // Reaching the maximum on the last part wakes the upload thread. On an earlier part it
        // advances progress to the next part instead.
        if (progressSteps == maxProgress) {
            if (progress.isLastPart()) {
                signalWaiters();
            }else {
                // getImageIndex() is 1-based, so get(imageIndex) is the size of the next part.
                // With sizes [100, 200, 5000] and current part 1, the next part is 200 bytes,
                // numbered part 2.
                progress.setImageProgress(blockSizes.get(progress.getImageIndex()), progress.getImageIndex() + 1);
            }
        }
    }

    /**
     * Handles code 1002. It starts a new count at zero, so setBytesSent restarts from 0 for the
     * part about to be sent.
     */
    private void setMaxProgress(int epoch) {
        logInfo("DFU max progress: "+epoch);
        logger.log(1, "DFU max progress: " + epoch);
        maxProgress = epoch;
        progressSteps = 0;
        progress.setBytesSent(0);
    }

    /**
     * Handles code 1008. The speed is only logged and does not feed into progress.
     */
    private void updateSpeed(float speed) {
        logInfo("DFU speed: " + speed + "kB/s");
        logger.log(1, "DFU speed: " + speed + "kB/s");
    }

    /**
     * Refreshes the device cache when asked to or when the bond is not kept, closes the connection
     * and waits 1400 ms before setting the final state.
     */
    private void finishUpload(@NonNull Intent intent, boolean newIntent){
        final boolean keepBond = intent.getBooleanExtra("com.obvelio.fundo.dfu.extra.EXTRA_KEEP_BOND", false);
        logger.refreshDeviceCache(gatt, newIntent || !keepBond);
        logger.closeGatt(gatt);

        logger.sleep(1400);

        progress.setState(-6);
        return;
    }

    @Override
    public DfuCallbacks.Listener getGattCallback() {
        return callback;
    }

    /**
     * Runs every instance's handlers on one static HandlerThread, created on first use under the
     * class lock. The owner is held weakly, so messages that arrive after the instance is gone are
     * ignored.
     */
    private static class DfuHandler extends Handler {
        private static HandlerThread handlerThread;
        private static final int MSG_NOTIFY = 1;
        private WeakReference<OnMicroDfuImpl> ownerRef;

        private static Looper createLooper() {
            synchronized (DfuHandler.class) {
                if (handlerThread == null) {
                    Log.v("OnMicroDfuImpl", "Creating new handler thread");
                    handlerThread = new HandlerThread("OnMicroDfuImpl.HandlerOther");
                    handlerThread.start();
                }
            }
            // This runs after the synchronized block has ensured that handlerThread is set.
            return handlerThread.getLooper();
        }

        public DfuHandler(OnMicroDfuImpl dfuImpl) {
            super(createLooper());
            ownerRef = new WeakReference<>(dfuImpl);
        }

        @Override
        public void handleMessage(Message message) {
            OnMicroDfuImpl dfuImpl = ownerRef.get();
            if (dfuImpl == null || dfuImpl.logger == null) {
                return;
            }

            // Notifications are dispatched by what. Every other message is dispatched by the code
            // in arg1, with arg2 carrying a length or progress value and obj the payload. A
            // MSG_NOTIFY message returns before the arg1 switch.
            switch (message.what) {
                case MSG_NOTIFY:
                    dfuImpl.forwardNotifyData(message.arg1, (byte[])message.obj);
                    return;
            }

            if (message.what == 1005) {
                int timeout = (int)message.obj;
            }

            switch (message.arg1) {
                case 1000:
                    dfuImpl.sendCommand((byte[])message.obj, message.arg2);
                    break;
                case 1004:
                    dfuImpl.sendData((byte[])message.obj, message.arg2);
                    break;
                case 1001:
                    dfuImpl.failEncryptKeyExchange();
                    break;
                case 1002:
                    dfuImpl.setMaxProgress(message.arg2);
                    break;
                case 1003:
                    dfuImpl.updateProgress(message.arg2);
                    break;
                case 1008:
                    dfuImpl.updateSpeed((float)message.obj);
                    break;
            }
        }
    }

    /**
     * Routes notifications either to WorkOnBoads through the handler or to the waiting thread, and
     * turns write callbacks into responseReceived or writeError before waking waiters on
     * responseLock.
     */
    protected class GattCallback extends Callback2  {
        //中断ota升级
        @Override
        public void onCancel(){
            // The helper is stopped only if an upload has created it.
            super.onCancel();
            if (workOnBoads != null)
                workOnBoads.stopBluetoothOTA();
        }

        //处理app下发通知消息
        @Override
        public void onCharacteristicChanged(final BluetoothGatt gatt, final BluetoothGattCharacteristic characteristic) {
            // Empty or null payloads from CMD RX and DATA RX are not forwarded. Those from any
            // other characteristic are still stored.
            final UUID characteristicUuid = characteristic.getUuid();
            final byte[] data = characteristic.getValue();
            logTrace("Notification received from " + characteristic.getUuid() + ", value 0x" + toHex(characteristic.getValue()));
            logger.log(1, "Notification received from " + characteristic.getUuid() + ", value 0x" + toHex(characteristic.getValue()));

            if (characteristicUuid.equals(DATA_RX_UUID)) {
                if (handler != null && data != null && data.length > 0)
                    handler.obtainMessage(DfuHandler.MSG_NOTIFY, 2, 0, data).sendToTarget();
            }else if(characteristicUuid.equals(CMD_RX_UUID)) { // 处理kct ota消息
                if (handler != null && data != null && data.length > 0)
                    handler.obtainMessage(DfuHandler.MSG_NOTIFY, 1, 0, data).sendToTarget();
            } else {// 处理微创事件
                // Any other notification (the ISP command RX) is stored for
                // waitForNotification, which is woken here.
                responseBytes = data;
                signalWaiters();
            }
        }

        /**
         * 处理对target的写操作
         */
        @Override
        public void onCharacteristicWrite(final BluetoothGatt gatt, final BluetoothGattCharacteristic characteristic, final int status) {
            // A successful write sets responseReceived and wakes writeChunk, which is blocked
            // waiting for it.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                logTrace("Data written to " + characteristic.getUuid() + ", value 0x" + toHex(characteristic.getValue()));
                logger.log(1, "Data written to " + characteristic.getUuid() + ", value 0x" + toHex(characteristic.getValue()));
                responseReceived = true;
                signalWaiters();
                return;
            }

            // While errors are tolerated, a failed write status still counts as completed. Otherwise the
            // status is kept with 0x4000 set, so status 0x85 becomes writeError 0x4085.
            if (tolerateErrors)
                responseReceived = true; //implicitly receive result
            else {
                logError("Characteristic write error: " + status);
                logger.log(1, "Characteristic write error: " + status);
                writeError = 0x4000 | status;
            }
            // Waiters are woken in both failure cases, so writeChunk re-tests its condition and
            // either continues or throws.
            signalWaiters();
        }
    }
}
