/*
 * Moves a connected device from its application into update mode. enterDfuMode enables
 * notifications and sends the mark-DFU command through the inherited sendPacket. For platform
 * codes 0 and -1 it then waits for the link to drop and closes the GATT. It also stores the
 * attempt count and both the current and incremented addresses in the intent, then restarts the
 * service with it. For platform 4 it sends a flash-erase command after the mark command.
 * performDfu does nothing in this class.
 */
package com.obvelio.fundo.dfu;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattService;
import android.content.Intent;
import android.os.SystemClock;

import androidx.annotation.NonNull;

import com.obvelio.fundo.dfu.internal.exception.DeviceDisconnectedException;
import com.obvelio.fundo.dfu.internal.exception.DfuAbortException;
import com.obvelio.fundo.dfu.internal.exception.DfuErrorException;
import com.obvelio.fundo.dfu.internal.scanner.MacAddressUtils;
import com.valbelia.bluetooth.pkt.FunDo.DfuPkt;
import com.valbelia.bluetooth.pkt.FunDo.SystemFlashPkt;
import com.valbelia.bluetooth.pkt.FunDo.FunDoPkt;

import java.util.concurrent.TimeoutException;

public class FunDoDfuModeHandler extends FunDoDfuHandler {
    FunDoDfuModeHandler(@NonNull Intent intent, @NonNull DfuBaseService dfuService) {
        super(intent, dfuService);
    }

    /**
     * Left empty, so in this class the switch happens only through enterDfuMode.
     */
    @Override
    public void performDfu(@NonNull Intent intent) throws DfuErrorException, DeviceDisconnectedException, DfuAbortException {
        // Ignore
    }

    /**
     * Sends command 241 with a 5000 ms timeout and expects reply 242. The result is derived from
     * the first payload byte, and an empty payload counts as 0. A timeout or
     * UnsupportedOperationException is logged and yields true. enterDfuMode discards the return
     * value.
     */
    private boolean eraseFlash() throws DfuErrorException, DeviceDisconnectedException, DfuAbortException {
        boolean fail = true;
        try {
            logInfo("Erase flash...");

            final FunDoPkt c = SystemFlashPkt.newBuilder().setCommand(241).setTimeout(5000L).build();
            FunDoPkt r = sendPacket(c, false);
            int cmdErr = 0;
            if (r.getCommand() != 242) {
                fail = true;
            } else {
                byte[] data = r.getPayload();
                if (data.length <= 0) {
                    cmdErr = 0;
                } else {
                    cmdErr = data[0] & 0xFF;
                }
                fail = cmdErr == 0;
            }

            logInfo("Erase flash done: " + fail);
        } catch (TimeoutException | UnsupportedOperationException e) {
            logInfo("Erase flash: " + e.getMessage());

            fail = true;
        }

        return fail;
    }

    /**
     * Returns true when the service was restarted to reach the bootloader, and false otherwise.
     * The attempt extra is raised by one on each restart. On platforms 0 and -1, counts 0, 1 and 2
     * proceed and 3 throws with code 7936.
     */
    boolean enterDfuMode(@NonNull Intent intent) throws DfuErrorException, DeviceDisconnectedException, DfuAbortException {
        final BluetoothGatt gatt = this.gatt;
        final String deviceAddress = gatt.getDevice().getAddress();
        final int attempt = intent.getIntExtra("com.obvelio.fundo.dfu.EXTRA_ENABLE_DFU_MODE_ATTEMPT", 0);
        if ((hwPlatform == 0 || hwPlatform == -1) && attempt >= 3) {
            logError("Enter DFU mode failure");
            logger.log(15, "Enter DFU mode failure");
            throw new DfuErrorException("Unable enter DFU mode", 7936);
        }

        progress.setState(-2);
        // Enable notifications
        enableNotifications(notifyCharacteristic, 1);
        logTrace("Command RX Characteristic " + notifyCharacteristic.getUuid() + " Notifications enabled");
        try {
            if (hwPlatform == 0 || hwPlatform == -1) {
                progress.setState(-3);
                markDfuMode(true);
            } else {
                markDfuMode(false);
            }
        } catch (TimeoutException | UnsupportedOperationException e) {
            if (hwPlatform == -1) {
                logWarning(e.getMessage());
                logger.log(1, e.getMessage());
                logger.reportError(gatt, 4104);
            }
        }

        if (hwPlatform == 0 || hwPlatform == -1) {
            // Disconnect from the device
            logInfo("Disconnecting the remote device...");
            logger.log(5, "Disconnecting the remote device...");
            // Marks the start of the 3000 ms budget shared by the disconnect wait and the sleep
            // below.
            final long disconnectTime = SystemClock.elapsedRealtime();

            final long timeout = 3000L;
            // A true result is the case the log calls a timeout. The link is then dropped locally
            // and the method waits for the close.
            if (logger.waitUntil(SystemClock.elapsedRealtime() + timeout)) {
                logInfo("Wait device disconnect timeout (" + timeout + "ms), force gatt.disconnect()");
                logger.log(5, "Wait device disconnect timeout (" + timeout + "ms), force gatt.disconnect()");
                gatt.disconnect();

                logger.awaitClose();
            }

            logInfo("Disconnected by the remote device");
            logger.log(1,"Disconnected by the remote device");
            // Close the device
            final BluetoothGattService dfuService = gatt.getService(DfuBase.dfuServiceUuid);
            // True when the DFU service or its control characteristic is missing from the cached
            // services. The value is passed to refreshDeviceCache.
            final boolean gattServiceChanged = dfuService == null || dfuService.getCharacteristic(DfuBase.dfuControlUuid) == null;
            logger.refreshDeviceCache(gatt, gattServiceChanged);
            logger.closeGatt(gatt);

            // Read back at the top of this method on the next pass, which enforces the
            // three-attempt limit.
            intent.putExtra("com.obvelio.fundo.dfu.EXTRA_ENABLE_DFU_MODE_ATTEMPT", attempt + 1);
            intent.putExtra("com.obvelio.fundo.dfu.extra.EXTRA_APP_DEVICE_ADDRESS", deviceAddress);
            // Stores the result of MacAddressUtils.incrementAddress on the current address.
            intent.putExtra("com.obvelio.fundo.dfu.extra.EXTRA_ISP_DEVICE_ADDRESS", MacAddressUtils.incrementAddress(deviceAddress));
            // This is the budget left after disconnecting. If 1200 ms have passed it sleeps 1800
            // ms, and past 3000 ms it does not sleep.
            long connectionParamsTimeout = timeout - (SystemClock.elapsedRealtime() - disconnectTime);
            if (connectionParamsTimeout > 0) {
                logInfo("Waiting " + connectionParamsTimeout + "ms for device DFU mode ready...");
                logger.log(1, "Waiting " + connectionParamsTimeout + "ms for device DFU mode ready...");
                logger.sleep(connectionParamsTimeout);
            }

            logInfo("Starting service that will connect to the DFU bootloader");
            logger.log(1, "Starting service that will connect to the DFU bootloader");
            final Intent service = new Intent();
            // fillIn copies the intent's extras along with its component and package, so the
            // updated attempt count and addresses reach the restarted service.
            service.fillIn(intent, Intent.FILL_IN_COMPONENT | Intent.FILL_IN_PACKAGE);
            startService(service, true);

            return true;
        } else if (hwPlatform == 4) {
            // Erase flash
            eraseFlash();
        }

        return false;
    }

    /**
     * Sends command 16 with no payload and requires reply 17, otherwise it throws
     * UnsupportedOperationException. The result is false only when the first payload byte is 0.
     * Both exceptions are logged and rethrown to enterDfuMode.
     */
    private boolean markDfuMode(boolean nextMaybeSubpkt) throws DfuErrorException, DeviceDisconnectedException, DfuAbortException, TimeoutException {
        boolean fail = true;
        try {
            logInfo("Mark DFU...");

            final FunDoPkt c = DfuPkt.newBuilder()
                    .setCommand(16)
                    .setPayload((byte[]) null)
                    .build();
            FunDoPkt r = sendPacket(c, nextMaybeSubpkt);
            if (r.getCommand() != 17) {
                throw new UnsupportedOperationException("unsupported KCT cmd: 0x01 0x10");
            }

            byte[] data = r.getPayload();
            int cmdErr = -1;
            // An empty payload leaves cmdErr at -1, so the result is true, as it is for a first
            // byte of 0x05.
            if (data.length > 0) {
                cmdErr = data[0] & 0xFF;
            }
            fail = cmdErr != 0;

            logInfo("Mark DFU done: " + fail);
        } catch (TimeoutException | UnsupportedOperationException e) {
            logInfo("Mark DFU: " + e.getMessage());
            throw e;
        }

        return fail;
    }
}
