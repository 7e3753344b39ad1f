/*
 * Implements the FunDo packet transport over a pair of GATT characteristics, one for writes and
 * one for notifications. isServiceSupported picks the first of two UUID triples whose
 * characteristics have the needed properties. loadImages stores the GATT handle and the streams
 * and records a platform code. On its first call, sendPacket runs a key-agreement handshake once,
 * and only for platform -1 or 0. sendAndReceive then optionally encrypts the packet, writes it in
 * 16-byte blocks and waits for a matching reply. The GATT callback and awaitResponse share
 * responseBytes, writeError and responseLock: the callback stores each notification or write error
 * and wakes the waiting thread.
 */
package com.obvelio.fundo.dfu;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.Intent;
import android.os.SystemClock;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.obvelio.fundo.BluetoothLeDeviceUtils;
import com.obvelio.fundo.crypto.BaseCipher;
import com.obvelio.fundo.dfu.internal.exception.DeviceDisconnectedException;
import com.obvelio.fundo.dfu.internal.exception.DfuAbortException;
import com.obvelio.fundo.dfu.internal.exception.DfuErrorException;
import com.valbelia.bluetooth.pkt.FunDo.BindPkt;
import com.valbelia.bluetooth.pkt.FunDo.FunDoHandshakePkt;
import com.valbelia.bluetooth.pkt.FunDo.FunDoPkt;

import java.io.InputStream;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.UUID;
import java.util.concurrent.TimeoutException;

/**
 * Per-connection state. handshakeState leaves NONE on the first sendPacket call and never returns
 * to it, so the handshake is tried at most once per instance.
 */
abstract class FunDoDfuHandler extends DfuBase {
    /**
     * Preferred service triple, checked before the legacy one.
     */
    static final UUID fundoServiceUuid = UUID.fromString("c3e6fea0-e966-1000-8000-be99c223df6a");
    static final UUID fundoWriteUuid = UUID.fromString("c3e6fea1-e966-1000-8000-be99c223df6a");
    static final UUID fundoNotifyUuid = UUID.fromString("c3e6fea2-e966-1000-8000-be99c223df6a");

    /**
     * Fallback triple, used only when the preferred service or its characteristics do not qualify.
     */
    static final UUID legacyServiceUuid = UUID.fromString("00004859-0000-1000-8000-00805f9b34fb");
    static final UUID legacyWriteUuid = UUID.fromString("000072ff-0000-1000-8000-00805f9b34fb");
    static final UUID legacyNotifyUuid = UUID.fromString("000065ff-0000-1000-8000-00805f9b34fb");

    /**
     * Set by isServiceSupported from whichever triple qualified, or null when neither did.
     */
    BluetoothGattCharacteristic notifyCharacteristic;
    /**
     * Stays -1 until loadImages runs. sendPacket uses it to decide whether to handshake, and
     * enterDfuMode uses it to choose its path.
     */
    int hwPlatform = -1;
    BluetoothGattCharacteristic writeCharacteristic;

    /**
     * Created during the handshake and set back to null on the unsupported, failure and timeout
     * paths. sendAndReceive and receiveResponse encrypt and decrypt only while it is non-null.
     */
    @Nullable
    private BaseCipher cipher;
    /**
     * One instance for the handler's lifetime, returned by getGattCallback so its writes and
     * notifications reach this object's shared fields.
     */
    private final DfuCallbacks.Listener gattCallback = new GattCallback();
    private FunDoDfuHandler.HandshakeState handshakeState = FunDoDfuHandler.HandshakeState.NONE;

    /**
     * HANDSHAKING marks the handshake packet in flight. In that state outgoing bytes stay
     * unencrypted and replies go through receiveMatchingPacket instead of receiveResponse.
     */
    private enum HandshakeState {
        NONE,
        HANDSHAKING,
        UNSUPPORTED,
        SUCCESS,
        FAILURE,
        TIMEOUT
    }

    protected class GattCallback extends DfuBase.Callback2 {
        protected GattCallback() {
            super();
        }

        @Override
        public void onCharacteristicChanged(final BluetoothGatt gatt, final BluetoothGattCharacteristic characteristic) {
            final byte[] data = characteristic.getValue();
            FunDoDfuHandler.this.logDebug("Notification received from " + characteristic.getUuid() + ", value 0x" + toHex(characteristic.getValue()));
            logger.log(1, "Notification received from " + characteristic.getUuid() + ", value 0x" + toHex(characteristic.getValue()));
            // A new notification replaces any value not yet consumed. Receivers reset this field
            // to null after each read so the next wait blocks.
            responseBytes = data;
            signalWaiters();
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            // 0 is BluetoothGatt.GATT_SUCCESS.
            if (status == 0) {
                FunDoDfuHandler.this.logDebug("Data written to " + characteristic.getUuid() + ", value 0x" + toHex(characteristic.getValue()));
                logger.log(1, "Data written to " + characteristic.getUuid() + ", value 0x" + toHex(characteristic.getValue()));
                responseReceived = true;
            } else if (tolerateErrors) {
                responseReceived = true;
            } else {
                FunDoDfuHandler.this.logWarning("Characteristic write error: " + status);
                logger.log(1, "Characteristic write error: " + status);
                // A nonzero writeError makes awaitResponse throw DfuErrorException instead of
                // waiting for a reply.
                writeError = status | 0x4000;
            }
            // Runs on the error path too, so awaitResponse sees writeError at once instead of
            // waiting out its deadline.
            signalWaiters();
        }
    }

    FunDoDfuHandler(@NonNull Intent intent, @NonNull DfuBaseService logger) {
        super(intent, logger);
    }

    /**
     * Returns true only if the service exists, both characteristics exist, the write one allows
     * WRITE or WRITE_NO_RESPONSE, and the notify one allows NOTIFY. The fields are assigned even
     * when the result is false.
     */
    private boolean discoverCharacteristics(BluetoothGatt gatt, UUID serviceUuid, UUID writeUuid, UUID notifyUuid) {
        final BluetoothGattService service = gatt.getService(serviceUuid);
        if (service == null) {
            return false;
        }

        writeCharacteristic = service.getCharacteristic(writeUuid);
        notifyCharacteristic = service.getCharacteristic(notifyUuid);
        if (writeCharacteristic == null || notifyCharacteristic == null) {
            return false;
        }

        final int writeProperties = writeCharacteristic.getProperties();
        if ((writeProperties & (BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE)) == 0) {
            return false;
        }

        final int notifyProperties = notifyCharacteristic.getProperties();
        return (notifyProperties & BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0;
    }

    @Override
    public boolean isServiceSupported(@NonNull Intent intent, @NonNull BluetoothGatt gatt) throws DfuErrorException, DeviceDisconnectedException, DfuAbortException {
        if (discoverCharacteristics(gatt, fundoServiceUuid, fundoWriteUuid, fundoNotifyUuid)) {
            return true;
        }

        if (discoverCharacteristics(gatt, legacyServiceUuid, legacyWriteUuid, legacyNotifyUuid)) {
            return true;
        }

        // Clears characteristics left behind by a failed discoverCharacteristics call.
        writeCharacteristic = null;
        notifyCharacteristic = null;
        return false;
    }

    /**
     * The platform code of BluetoothLeDeviceUtils.detectDeviceType. -1 means nothing was detected
     * and 0 a Nordic secure DFU service. Only those two values take the handshake path and the reboot-to-bootloader path.
     */
    private int detectPlatform(@NonNull Intent intent, @NonNull DfuBaseService logger, @NonNull BluetoothGatt gatt) throws DfuErrorException, DeviceDisconnectedException, DfuAbortException {
        return BluetoothLeDeviceUtils.detectDeviceType(gatt);
    }

    @Override
    public boolean loadImages(@NonNull Intent intent, @NonNull BluetoothGatt gatt, int fileType, @NonNull InputStream firmwareStream, @Nullable InputStream initStream) throws DfuErrorException, DeviceDisconnectedException, DfuAbortException {
        // Stored for the subclass. Nothing is read from the streams here, and the method returns
        // true whatever platform is detected.
        this.gatt = gatt;
        this.fileType = fileType;
        this.firmwareStream = firmwareStream;
        this.initPacketStream = initStream;

        this.hwPlatform = detectPlatform(intent, logger, gatt);
        logInfo("HW plat: " + hwPlatform);
        logger.log(5, "HW plat: " + hwPlatform);
        // enterDfuMode builds its restart intent with fillIn from this intent, so the extra
        // travels with it.
        intent.putExtra("com.obvelio.fundo.dfu.EXTRA_KCT_HW_PLAT", hwPlatform);

        return true;
    }

    @Override
    public DfuCallbacks.Listener getGattCallback() {
        return gattCallback;
    }

    /**
     * The client sends 32 bytes: a 16-byte random factor followed by 16 random bytes. A usable
     * reply has command 1 and at least 33 payload bytes: the device's 16-byte factor, one mode
     * byte, then a 16-byte token. The session key is the XOR of both factors. Success requires
     * mode 0, or a token that decrypts to the client's random bytes. The result is also kept in
     * handshakeState, which is what sendPacket checks.
     */
    private boolean performHandshake() throws DfuErrorException, DeviceDisconnectedException, DfuAbortException {
        handshakeState = HandshakeState.HANDSHAKING;
        try {
            logInfo("Handshake...");

            byte[] cliFactor = new byte[16];
            byte[] cliRandom = new byte[16];
            SecureRandom random = new SecureRandom();
            random.nextBytes(cliFactor);
            random.nextBytes(cliRandom);

            byte[] cliToken = new byte[32];
            System.arraycopy(cliFactor, 0, cliToken, 0, 16);
            System.arraycopy(cliRandom, 0, cliToken, 16, 16);

            try {
                // Built from the client factor before sending, because receiveMatchingPacket
                // decrypts incoming handshake notifications with the current cipher. A failure
                // here is only logged.
                cipher = BaseCipher.create(1, cliFactor);
            } catch (Throwable err) {
                logError("Handshake Cipher.newInstance(1): " + err);
            }
            FunDoPkt c = FunDoHandshakePkt.newBuilder().setCommand(0).setPayload(cliToken).build();
            // The state is already HANDSHAKING, so this nested sendPacket call skips the handshake
            // branch, sends without encryption and reads the reply with receiveMatchingPacket.
            FunDoPkt r = sendPacket(c, false);
            // Any reply command other than 1 means the device does not support the handshake. The
            // method then returns false without logging an error.
            if (r.getCommand() != 1) {
                cipher = null;
                handshakeState = HandshakeState.UNSUPPORTED;
            } else {
                final byte[] resp_data = r.getPayload();
                // 33 bytes is 16 for the factor, 1 for the mode and 16 for the token.
                if (resp_data.length < 33) {
                    logError("Handshake fail: invalid response");
                } else {
                    byte[] factor = new byte[16];
                    System.arraycopy(resp_data, 0, factor, 0, 16);

                    // XOR is bytewise, for example 0x0F ^ 0xF0 = 0xFF.
                    byte[] finalKey = BaseCipher.xor(cliFactor, factor);
                    int encryMode = resp_data[16] & 0xFF;
                    if (encryMode == 0) {
                        logInfo("Handshake success");
                        handshakeState = HandshakeState.SUCCESS;
                        return true;
                    }

                    try {
                        // Failures here are only logged.
                        cipher = BaseCipher.create(encryMode, finalKey);
                    } catch (Exception err) {
                        logError("Handshake Cipher.newInstance(" + (resp_data[16] & 0xFF) + "): " + err);
                    }

                    byte[] token = new byte[16];
                    System.arraycopy(resp_data, 17, token, 0, 16);
                    // An empty array can never equal the 16 random bytes. If no cipher exists or
                    // decryption throws, the check below fails and the handshake ends in FAILURE.
                    byte[] d = new byte[0];
                    try {
                        if (cipher != null) {
                            d = cipher.decrypt(token);
                        }
                    } catch (Exception err) {
                        logError("Handshake Cipher.decrypt: " + err);
                    }

                    // Success here means the device encrypted the client's random bytes under the
                    // agreed key.
                    if (Arrays.equals(cliRandom, d)) {
                        logInfo("Handshake success");
                        handshakeState = HandshakeState.SUCCESS;
                        return true;
                    }
                    logError("Handshake fail: token error");
                }

                cipher = null;
                handshakeState = HandshakeState.FAILURE;
            }
        } catch (TimeoutException ex) {
            cipher = null;
            handshakeState = HandshakeState.TIMEOUT;
        }
        logInfo("Handshake done");

        // Returned for the unsupported, failure and timeout outcomes.
        return false;
    }

    private void sendCommandAfterHandshake() throws DeviceDisconnectedException, DfuErrorException, DfuAbortException {
        try {
            // A timeout of 0 makes sendAndReceive return right after writing, so no reply is
            // awaited. The state is already SUCCESS, so this packet goes through the cipher if one
            // is set.
            FunDoPkt c = BindPkt.newBuilder().setCommand(0x55).setPayload(new byte[]{0x1}).setTimeout(0L).build();
            sendPacket(c, false);
        } catch(TimeoutException ex) {
            // Ignore
        }
    }

    /**
     * Returns null when the packet's timeout is 0 or less. noResponse is passed as the last write
     * argument for every block except the final one.
     */
    FunDoPkt sendPacket(FunDoPkt packet, boolean noResponse) throws DfuErrorException, DeviceDisconnectedException, DfuAbortException, TimeoutException {
        if (handshakeState == HandshakeState.NONE) {
            // Other platform codes skip the handshake with no cipher set, so their packets are
            // sent unencrypted.
            if ((hwPlatform == -1 || hwPlatform == 0)) {
                performHandshake();
            } else {
                handshakeState = HandshakeState.UNSUPPORTED;
            }

            // Failure and timeout are only logged. The caller's packet is still sent afterwards,
            // unencrypted, because those paths clear the cipher.
            if (handshakeState == HandshakeState.SUCCESS) {
                sendCommandAfterHandshake();
            } else if (handshakeState == HandshakeState.FAILURE) {
                logError("Handshake failed");
            } else if (handshakeState == HandshakeState.TIMEOUT) {
                logError("Handshake timeout");
            }
        }

        // A two-byte tag of module and command, used only in log and exception messages.
        final byte[] pkt = {(byte) packet.getModule(), (byte) packet.getCommand()};
        this.logDebug("Sending command " + toHex(pkt) + ", value 0x" + toHex(packet.toBytes()));
        logger.log(1, "Sending command " + toHex(pkt) + ", value 0x" + toHex(packet.toBytes()));

        return sendAndReceive(packet, noResponse, pkt);
    }

    private FunDoPkt sendAndReceive(FunDoPkt packet, boolean noResponse, byte[] pkt) throws DfuErrorException, DeviceDisconnectedException, DfuAbortException, TimeoutException {
        byte[] data = packet.toBytes();
        // Plain bytes are sent before and during the handshake. Encryption applies only once a
        // final state is reached and a cipher exists.
        if (this.cipher != null && this.handshakeState != FunDoDfuHandler.HandshakeState.NONE && this.handshakeState != FunDoDfuHandler.HandshakeState.HANDSHAKING) {
            try {
                data = this.cipher.encrypt(data);
            } catch (Throwable err) {
                logDebug("Sending command " + toHex(pkt) + ", value 0x" + toHex(data) + ": Cipher.encrypt: " + err);
                throw new DfuErrorException("Error while prepare DFU: send command " + toHex(pkt) + ": " + err, 7943);
            }
        }

        // Send packet
        int retries = 0;
        // A timeout rewrites the whole packet once. The counter goes 0 to 1, which retries, then 1
        // to 2, which rethrows, so there are two attempts in total.
        while (true) {
            try {
                // Writes in blocks of up to 16 bytes. For 40 bytes the offsets are 0, 16 and 32
                // with lengths 16, 16 and 8. The last argument is true for the first two blocks
                // (if noResponse) and false for the last, since 48 < 40 fails.
                for (int offset = 0; offset < data.length; offset += 16) {
                    int length = Math.min(16, data.length - offset);
                    final byte[] block = new byte[length];
                    System.arraycopy(data, offset, block, 0, length);

                    writeCharacteristic(writeCharacteristic, BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE, block, offset + 16 < data.length && noResponse);
                }

                logDebug("Command " + toHex(pkt) + " sent, value 0x" + toHex(data));
                logger.log(1, "Command " + toHex(pkt) + " sent, value 0x" + toHex(data));

                // Receive and parse response packet
                Long timeoutL = packet.getTimeout();
                // A packet without its own timeout waits 3000 ms.
                long timeout = timeoutL != null ? timeoutL : 3000;
                if (timeout <= 0) {
                    return null;
                }
                if (this.handshakeState == HandshakeState.HANDSHAKING) {
                    return receiveMatchingPacket(packet, timeout, pkt);
                } else {
                    return receiveResponse(packet, timeout, pkt);
                }
            } catch (TimeoutException e) {
                if (++retries >= 2) {
                    throw e;
                }
                logDebug("Executing command " + toHex(pkt) +", value 0x" + toHex(data) + ": timeout, retry");
            }
        }
    }

    /**
     * Blocks until a notification arrives, the link drops, a write fails, the transfer is aborted
     * or the absolute deadline maxTime passes. The deadline is on the elapsedRealtime clock. Abort
     * is checked before disconnection, and disconnection before a write error. The caller must
     * clear responseBytes after reading it.
     */
    byte[] awaitResponse(byte[] pkt, long maxTime) throws DeviceDisconnectedException, DfuErrorException, DfuAbortException, TimeoutException {
        try {
            synchronized (responseLock) {
                // The loop re-checks the conditions after each wakeup and recomputes the remaining
                // time.
                while (responseBytes == null && connected && writeError == 0 && !aborted) {
                    long now = SystemClock.elapsedRealtime();
                    // This check comes before wait, because wait(0) would block with no limit.
                    if (now >= maxTime) {
                        throw new TimeoutException("Exec command " + toHex(pkt) + ": timeout");
                    }

                    responseLock.wait(maxTime - now);
                }
            }
        } catch (InterruptedException e) {
            this.logException("Sleeping interrupted", e);
        }

        if (aborted)
            throw new DfuAbortException();
        if (!connected)
            throw new DeviceDisconnectedException("Unable to exec command " + toHex(pkt) + ": device disconnected");
        if (writeError != 0)
            throw new DfuErrorException("Unable to exec command " + toHex(pkt), writeError);

        return responseBytes;
    }

    /**
     * One reassembler and one deadline serve every notification of the reply. Each notification is
     * decrypted separately before it is fed in, and packets that do not match the request are
     * discarded.
     */
    private FunDoPkt receiveResponse(FunDoPkt request, long timeout, byte[] pkt) throws DfuErrorException, DeviceDisconnectedException, DfuAbortException, TimeoutException {
        final FunDoPkt.FunDoReassembler reassembler = new FunDoPkt.FunDoReassembler();

        long maxTime = SystemClock.elapsedRealtime() + timeout;
        while (true) {
            byte[] data = awaitResponse(pkt, maxTime);

            // Reset so the next awaitResponse call waits for a fresh notification instead of
            // returning this one again.
            this.responseBytes = null;

            BaseCipher cipher = this.cipher;
            if (cipher != null) {
                try {
                    data = cipher.decrypt(data);
                } catch (Throwable err) {
                    logDebug("Receiving command " + toHex(pkt) + " response: Cipher.decrypt " + err);
                    throw new DfuErrorException("Error while prepare DFU: receive command " + toHex(pkt) + " response: " + err, 7944);
                }
            }

            FunDoPkt.FunDoReassembler.ReassembleResult result;
            // After the first feed, data is set to null so later calls only drain packets already
            // buffered. A null result means more notifications are needed.
            while ((result = reassembler.feed(data)) != null) {
                // Read as (no error and a parsed packet) or any raw packet.
                if (result.error == null && result.packet != null || result.rawPacket != null) {
                    FunDoPkt packet = result.packet != null ? result.packet : result.rawPacket;
                    if (request.matches(packet)) {
                        return packet;
                    }
                }
                data = null;
            }
        }
    }

    /**
     * Collects the handshake reply. Its first fragment may arrive encrypted or plain, and later
     * fragments are decrypted and appended until the payload reaches its expected length.
     * Notifications that cannot start a matching reply are skipped. The deadline is fixed once for
     * all notifications.
     */
    private FunDoPkt receiveMatchingPacket(FunDoPkt request, long timeout, byte[] pkt) throws DfuErrorException, DeviceDisconnectedException, DfuAbortException, TimeoutException {
        FunDoPkt response = null;
        long maxTime = SystemClock.elapsedRealtime() + timeout;
        while (true) {
            byte[] data = awaitResponse(pkt, maxTime);

            this.responseBytes = null;

            byte[] dec = null;
            try {
                // Before a reply has started, a decryption error is ignored so that a plain first
                // fragment can still be recognised.
                dec = cipher.decrypt(data);
            } catch (Throwable err) {
                if (response != null) {
                    logWarning("Receiving command " + toHex(pkt) + " response: Cipher.decrypt " + err);
                    throw new DfuErrorException("Error while prepare DFU: receive command " + toHex(pkt) + " response: " + err, 7944);
                }
            }

            if (response != null) {
                response.appendBytes(dec);
                if (response.getPayload().length >= response.getExpectedLength()) {
                    return response;
                }
            } else {
                // The first packet of a response starts with 0xBA, either encrypted or in plain form
                if (dec != null && dec[0] == (byte)0xBA) {
                    data = dec;
                } else if (data[0] != (byte)0xBA) {
                    continue;
                }

                FunDoHandshakePkt r;
                try {
                    // A decoding error or a packet for another request also drops this
                    // notification.
                    r = (FunDoHandshakePkt) FunDoPkt.FunDoPktCodec.decode(data);
                    if (!request.matches(r)) {
                        continue;
                    }
                } catch (Throwable e) {
                    continue;
                }

                try {
                    // A reply that fits in a single notification is returned at once. Otherwise it
                    // is kept, and later fragments are appended to it.
                    if (r.getPayload().length >= r.getExpectedLength()) {
                        return r;
                    }
                } catch (Throwable err) {
                    // Ignore
                }

                response = r;
            }
        }
    }
}
