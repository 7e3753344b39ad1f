/*
 * Runs a firmware update over one GATT characteristic: commands go out as writes without response,
 * and replies come back as notifications. isServiceSupported finds and caches that characteristic,
 * and loadImages fills an init packet and up to five image slots. performDfu then tunes the link,
 * enables notifications, and either negotiates entry with enterDfuMode or, when the intent already
 * carries resume extras, goes straight to resumeTransfer. Each command passes through sendOpCode,
 * which frames it with writeData, blocks in writeCharacteristic for each write report and, when
 * given a timeout, parses the awaited notification into a typed Response. GattCallback and the
 * writers share responseBytes, responseReceived, writeError and tolerateErrors, and every write
 * resets them, so commands go out one at a time.
 */
package com.obvelio.fundo.dfu;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.Intent;
import android.os.Build;
import android.os.SystemClock;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.obvelio.fundo.Uuids;
import com.obvelio.fundo.dfu.internal.DfuImageFile;
import com.obvelio.fundo.dfu.internal.exception.DeviceDisconnectedException;
import com.obvelio.fundo.dfu.internal.exception.DfuAbortException;
import com.obvelio.fundo.dfu.internal.exception.DfuErrorException;
import com.obvelio.fundo.dfu.internal.exception.InvalidResponseException;
import com.valbelia.bluetooth.utils.IoUtils;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.TimeoutException;

/**
 * Extends DfuBase and uses its gatt, logger, progress, packetBuffer and response fields directly.
 * performDfu relies on isServiceSupported having cached the characteristic and on loadImages
 * having filled the slots, so those two must run first.
 */
public class SiFliDfuController extends DfuBase {
    /**
     * Result codes carried in bytes 8 and 9 of a response. getResultName maps each one to a log
     * label, and enterDfuMode and transmitImage branch on them.
     */
    private static final int RESULT_OK                      = 0;
    private static final int RESULT_GENERAL_ERROR           = 1;
    private static final int RESULT_PARAMETER_INVALID       = 2;
    private static final int RESULT_SPACE_NOT_ENOUGH        = 3;
    private static final int RESULT_NOT_READY               = 4;
    private static final int RESULT_HW_VERSION_ERROR        = 5;
    private static final int RESULT_SDK_VERSION_ERROR       = 6;
    private static final int RESULT_FW_VERSION_ERROR        = 7;
    private static final int RESULT_FW_INVALID              = 8;
    private static final int RESULT_CONTROL_PACKET_INVALID  = 9;
    private static final int RESULT_OTA_ONGOING             = 10;
    private static final int RESULT_USER_REJECT             = 11;
    private static final int RESULT_ERROR_INTERNAL          = 64;

    /**
     * Intent extra keys that carry the resume point from enterDfuMode to resumeTransfer, including
     * across the service restart. performDfu treats the presence of the body index key as a
     * request to resume.
     */
    private static final String RESUME_IMAGE_ID_EXTRA = "EXTRA_SiFli_DFU_RESUME_IMAGE_ID";
    private static final String RESUME_BODY_IDX_EXTRA = "EXTRA_SiFli_DFU_RESUME_BODY_IDX";

    /**
     * Op codes that sendOpCode writes little-endian into the first two bytes of each command
     * header. They are also read back from bytes 4 and 5 of a reply to choose its Response
     * subclass.
     */
    private static final int OP_INIT_PARAMS       = 0;
    private static final int OP_RESPONSE          = 1;
    private static final int OP_INIT_COMPLETE     = 2;
    private static final int OP_RESUME_PARAMS     = 3;
    private static final int OP_RESUME_RESULT     = 4;
    private static final int OP_RESUME_COMPLETE   = 5;
    private static final int OP_START_TRANSMIT    = 6;
    private static final int OP_START_RESPONSE    = 7;
    private static final int OP_END_TRANSMIT      = 8;
    private static final int OP_END_RESPONSE      = 9;
    private static final int OP_BODY_PACKET       = 10;
    private static final int OP_BODY_RESPONSE     = 11;
    private static final int OP_END_DFU           = 12;
    private static final int OP_UNUSED_13         = 13;
    private static final int OP_FORCE_INIT        = 14;

    private static final int PROTOCOL_VERSION = 1;

    private static final int IMAGE_INDEX_INIT = 0;
    private static final int IMAGE_INDEX_APP      = 1;
    private static final int IMAGE_INDEX_BOOT     = 2;
    private static final int IMAGE_INDEX_EXTRA    = 3;

    /**
     * Slot numbers 0 to 4 select imageBytes0 to imageBytes4 in getImageBytes and are also sent to
     * the device as the image id. Every slot loop stops at IMAGE_SLOT_4.
     */
    private static final int IMAGE_SLOT_0 = 0;
    private static final int IMAGE_SLOT_1 = 1;
    private static final int IMAGE_SLOT_2 = 2;
    private static final int IMAGE_SLOT_3 = 3;
    private static final int IMAGE_SLOT_4 = 4;

    /**
     * Image bytes per body packet; each packet adds a 6-byte prefix. Resume offsets are whole
     * multiples of this size, so block n starts at byte (n - 1) * 548.
     */
    private static final int BODY_BLOCK_SIZE = 548;


    /**
     * Service and characteristic that isServiceSupported looks for; GattCallback ignores events
     * for any other characteristic.
     */
    public static final UUID SERVICE_UUID = UUID.fromString("00000000-0000-0000-6473-5f696c666973");
    public static final UUID CHARACTERISTIC_UUID = UUID.fromString("00000000-0000-0200-6473-5f696c666973");

    /**
     * Set only by isServiceSupported, and every write in writeData goes to it, so performDfu must
     * not run before a successful check.
     */
    private BluetoothGattCharacteristic controlCharacteristic;

    /**
     * True when the peer also exposes the Uuids.CONTROL_UUID_A service; performDfu then skips its
     * PHY and connection priority requests.
     */
    private boolean supportsPhy;


    /**
     * Init packet sent with the init, resume and force-init commands; loadImages fills it from a
     * DfuImageFile.
     */
    private byte[] initBytes;
    /**
     * Image slots 0 to 4, each null when absent. getImageBytes maps a slot number to these, and
     * resumeTransfer sends the non-null ones in slot order.
     */
    private byte[] imageBytes0;
    private byte[] imageBytes1;
    private byte[] imageBytes2;
    private byte[] imageBytes3;
    private byte[] imageBytes4;


    /**
     * Single callback instance, handed to the base class through getGattCallback.
     */
    private final GattCallback gattCallback = new GattCallback();

    /**
     * Number of body packets between waited replies. performDfu recomputes it from packetBuffer
     * before any transfer, and sendStartTransmit tells the device the value.
     */
    private int prnCount = 5;

    /**
     * Sizes of the present images only, in slot order, so it is indexed by the progress image
     * index rather than by slot number. With slots 0 and 2 present it holds two entries.
     */
    private List<Integer> imageSizes = new ArrayList<>();

    /**
     * Package-private, so instances are made from within this package; both arguments go straight
     * to DfuBase.
     */
    SiFliDfuController(@NonNull final Intent intent, @NonNull DfuBaseService service) {
        super(intent, service);
    }

    /**
     * Ends a completed run on this connection: bond handling, closing the GATT and a fixed 1400 ms
     * pause all happen before the final state is set.
     */
    private void finishDfu(@NonNull final Intent intent, boolean hasNextImage) {
        final boolean keepBond = intent.getBooleanExtra("com.obvelio.fundo.dfu.extra.EXTRA_KEEP_BOND", false);
        // The second argument is true unless EXTRA_KEEP_BOND is set and hasNextImage is false.
        // resumeTransfer always passes false, so here it follows the keep-bond extra alone.
        logger.removeBond(gatt, !keepBond || hasNextImage);

        logger.closeGatt(gatt);

        logger.sleep(1400);

        // Application is now in place, DFU is completed
        progress.setState(-6);
    }

    /**
     * Sends every present image from the stored resume point, then ends the DFU, waits for the
     * restart and finishes. Missing extras read as -1 and mean start at slot 0, block 1. A stored
     * body index is the block to resume after, so the transfer restarts at the next block.
     */
    private void resumeTransfer(Intent intent, @NonNull BluetoothGatt gatt) throws DeviceDisconnectedException, DfuAbortException, DfuErrorException, InvalidResponseException {
        int resumeImageId = intent.getIntExtra(RESUME_IMAGE_ID_EXTRA, -1);
        int resumeBodyIdx = intent.getIntExtra(RESUME_BODY_IDX_EXTRA, -1);
        if(resumeImageId < 0) resumeImageId = 0;
        // Example: a stored index of 40 gives startBodyIdx 41, while -1 and 0 both give 1.
        int startBodyIdx = resumeBodyIdx < 0 ? 1 : resumeBodyIdx + 1;   // body index start from 1

        // skip image progress
        for(int i=0; i<resumeImageId; ++i) {
            byte[]  bytes = getImageBytes(i);
            if(bytes == null) continue;

            progress.setImageProgress(imageSizes.get(progress.getImageIndex()), progress.getImageIndex()+1);
        }

        // Marks the blocks the device already holds as sent: resuming at block 41 reports (41 - 1)
        // * 548 = 21920 bytes.
        if(startBodyIdx > 1) {
            progress.setBytesSent((startBodyIdx - 1) * BODY_BLOCK_SIZE);
        }

        // Only the first image sent may start part-way; startBodyIdx is reset to 1 after each
        // slot, so later images go out whole.
        for(int imageId=resumeImageId; imageId<=IMAGE_SLOT_4; ++imageId) {
            byte[]  bytes = getImageBytes(imageId);
            if(bytes != null) {
                // Worked out before sending, because sendEndTransmit tells the device whether more
                // images follow.
                boolean hasNextImage = hasLaterImage(imageId);

                transmitImage(intent, gatt, bytes, imageId, startBodyIdx, hasNextImage);

                // Progress moves to the next image only when one follows; after the last image the
                // index stays where it is.
                if(hasNextImage) {
                    progress.setImageProgress(imageSizes.get(progress.getImageIndex()), progress.getImageIndex()+1);
                }
            }
            startBodyIdx = 1;
        }

        // The order matters. The end command goes out only after every image's end reply was OK,
        // then restartDevice waits out the reboot before finishDfu closes the connection.
        sendEndDfu(gatt);

        restartDevice(gatt);

        finishDfu(intent, false);
    }

    /**
     * Returns null both for an empty slot and for a number outside 0 to 4. A resume image id
     * outside that range is therefore treated like a missing image.
     */
    private byte[] getImageBytes(int imageId) {
        switch (imageId) {
            case IMAGE_SLOT_0: return imageBytes0;
            case IMAGE_SLOT_1: return imageBytes1;
            case IMAGE_SLOT_2: return imageBytes2;
            case IMAGE_SLOT_3: return imageBytes3;
            case IMAGE_SLOT_4: return imageBytes4;
        }
        return null;
    }

    /**
     * True when any slot after imageId holds an image. With slots 0 and 2 filled, slot 0 gives
     * true and slot 2 gives false.
     */
    private boolean hasLaterImage(int imageId) {
        for(int i=imageId+1; i<=IMAGE_SLOT_4; ++i) {
            if(getImageBytes(i) != null) {
                return true;
            }
        }
        return false;
    }

    /**
     * Accepts the device only when the service holds the characteristic and that characteristic
     * supports both notify and write without response, the two directions this protocol uses. On
     * success it caches the characteristic and sets supportsPhy as side effects.
     */
    @Override
    public boolean isServiceSupported(final @NonNull Intent intent, final @NonNull BluetoothGatt gatt) throws DfuErrorException, DeviceDisconnectedException, DfuAbortException {
        BluetoothGattService service = gatt.getService(SERVICE_UUID);
        if(service == null) return false;

        BluetoothGattCharacteristic characteristic = service.getCharacteristic(CHARACTERISTIC_UUID);
        if(characteristic == null) return false;

        // Each property is masked on its own, so a characteristic lacking either flag is rejected
        // even if it has the other.
        if(((characteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_NOTIFY) != BluetoothGattCharacteristic.PROPERTY_NOTIFY) ||
                ((characteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE) != BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE)) {
            return false;
        }

        controlCharacteristic = characteristic;

        supportsPhy = gatt.getService(Uuids.CONTROL_UUID_A.getUuid()) != null;

        return true;
    }

    /**
     * Negotiates DFU mode with the init command. It switches to resume when the device reports an
     * update in progress, and falls back to force init when init or resume is unusable. Returns
     * false when the device accepts without a reboot, so performDfu continues on this connection.
     * Returns true after a reboot, once it has closed the GATT and started a fresh service run
     * that resumes from the stored point.
     */
    private boolean enterDfuMode(final Intent intent, final @NonNull BluetoothGatt gatt) throws DeviceDisconnectedException, DfuErrorException, DfuAbortException, InvalidResponseException {
        final int attempt = intent.getIntExtra("com.obvelio.fundo.dfu.EXTRA_ENABLE_DFU_MODE_ATTEMPT", 0);
        // The attempt count travels in the intent and is incremented before each restart, so the
        // fourth entry into this method gives up.
        if(attempt >= 3) {
            logWarning("Enter DFU mode failure");
            logger.log(15, "Enter DFU mode failure");
            throw new DfuErrorException("Unable enter DFU mode", 7936);
        }

        progress.setState(-3);

        // Stays null when the init command times out, which makes the force-init branch below run.
        InitResponse initResponse = null;
        try {
            ResumeResponse resumeResponse;
            // Check if device is in unknown state
            initResponse = sendInitParams(gatt, initBytes);
            // RESULT_OTA_ONGOING means the device holds a partial update. The resume command asks
            // where it stopped, and its reply replaces the init reply.
            if(initResponse.result == RESULT_OTA_ONGOING) {
                logInfo("Init DFU response ongoing, then resume");
                resumeResponse = sendResumeParams(gatt, initBytes);
                initResponse = resumeResponse;

                if(initResponse.result == RESULT_OK) {
                    // restartFromFirst set to 1 means nothing is kept, so the resume point is
                    // cleared.
                    if(resumeResponse.restartFromFirst == 1) {
                        resumeResponse.imageId = -1;
                        resumeResponse.bodyIndex = -1;
                    } else if(getImageBytes(resumeResponse.imageId) == null) {
                        // image not exists
                        logWarning("Resume image not exists, will force init.");

                        // Setting the result to -1 makes the code below send force init instead of
                        // resuming, for example when the device reports an image id whose slot is
                        // empty here.
                        initResponse.result = -1;
                    } else if(getBlockCount(getImageBytes(resumeResponse.imageId)) < resumeResponse.bodyIndex) {
                        // A body index beyond the image's block count cannot be resumed. A
                        // 1000-byte image has 2 blocks, so a reported index of 3 forces init.
                        logWarning("Resume image body index not valid, will force init.");

                        initResponse.result = -1;
                    }
                }
            }
        } catch(final DfuErrorException e) {
            // A timeout falls through to force init, any other error is rethrown
            if(e.getErrorCode() != 7939) {
                throw e;
            }
        }

        // These results reject the update itself, so force init would not help and the run stops
        // here: 4098 for invalid firmware or control packet, 8191 for the rest. If the resume
        // command timed out, initResponse still holds the OTA_ONGOING init reply, which matches no
        // case and falls through to force init.
        if(initResponse != null) {
            switch (initResponse.result) {
                case RESULT_FW_VERSION_ERROR:
                case RESULT_FW_INVALID:
                case RESULT_CONTROL_PACKET_INVALID:
                    throw new DfuErrorException("Unable enter DFU mode (" + initResponse.getResultName() + ")", 4098);
                case RESULT_SPACE_NOT_ENOUGH:
                case RESULT_HW_VERSION_ERROR:
                case RESULT_SDK_VERSION_ERROR:
                case RESULT_USER_REJECT:
                    throw new DfuErrorException("Unable enter DFU mode (" + initResponse.getResultName() + ")", 8191);
            }
        }

        // Reached with null, an OTA_ONGOING reply whose resume timed out, a resume reply marked
        // -1, or any result not listed above, such as RESULT_NOT_READY or RESULT_GENERAL_ERROR.
        if(initResponse == null || initResponse.result != RESULT_OK) {
            // force init
            initResponse = sendForceInitParams(gatt, initBytes);
        }

        // The reboot byte must be exactly 1. Any other value, including -1 from a reply too short
        // to carry it, makes the transfer run on this connection.
        if(initResponse.result == RESULT_OK) {
            final boolean reboot = initResponse.reboot == 1;
            // A resume reply is confirmed with resume-complete and an init reply with
            // init-complete. Both send a single byte, 1 here since the result is RESULT_OK. Both
            // pass the reboot flag on as tolerateErrors, so a write that fails during the reboot
            // does not stop the run.
            if(initResponse instanceof ResumeResponse) {
                final ResumeResponse resumeResponse = (ResumeResponse)initResponse;
                sendResumeComplete(gatt, initResponse.result, reboot);
                intent.putExtra(RESUME_IMAGE_ID_EXTRA, resumeResponse.imageId);
                intent.putExtra(RESUME_BODY_IDX_EXTRA, resumeResponse.bodyIndex);
                // restartFromFirst replaces the -1 values stored above with 0 and 0, which
                // resumeTransfer also reads as slot 0, block 1.
                if(resumeResponse.restartFromFirst == 1) {
                    intent.putExtra(RESUME_IMAGE_ID_EXTRA, 0);
                    intent.putExtra(RESUME_BODY_IDX_EXTRA, 0);
                }
            } else {
                sendInitComplete(gatt, initResponse.result, reboot);
                // Storing -1 under both keys still lets the restarted run see a resume extra; that
                // run then sends every image from its first block.
                intent.putExtra(RESUME_IMAGE_ID_EXTRA, -1);
                intent.putExtra(RESUME_BODY_IDX_EXTRA, -1);
            }

            if(reboot) {
                final long rebootWaitTime = 10000;
                logInfo("Wait disconnect or " + rebootWaitTime + "ms...");
                logger.log(5, "Wait disconnect or " + rebootWaitTime + "ms...");
                // The device is expected to drop the link as it reboots. A true result from
                // waitUntil is treated as the 10 s passing without that, so the phone disconnects
                // and waits for the close itself.
                if(logger.waitUntil(SystemClock.elapsedRealtime() + rebootWaitTime)) {
                    logInfo("Wait disconnect timeout (" + rebootWaitTime + "ms), disconnecting the remote device...");
                    logger.log(5, "Wait disconnect timeout, disconnecting the remote device...");

                    gatt.disconnect();
                    logger.awaitClose();

                    logInfo("Disconnected by the remote device");
                    logger.log(1, "Disconnected by the remote device");
                }

                logger.closeGatt(gatt);
            } else {
                // no reboot, then not need re-enter dfu
                return false;
            }
        } else {
            // Force init also failed. Invalid firmware or control packet results map to 4098 and
            // every other result to 8191, so this branch always throws.
            switch (initResponse.result) {
                case RESULT_FW_VERSION_ERROR:
                case RESULT_FW_INVALID:
                case RESULT_CONTROL_PACKET_INVALID:
                    throw new DfuErrorException("Unable enter DFU mode (" + initResponse.getResultName() + ")", 4098);
                default:
                    throw new DfuErrorException("Unable enter DFU mode (" + initResponse.getResultName() + ")", 8191);
            }
        }

        // enter again
        intent.putExtra("com.obvelio.fundo.dfu.EXTRA_ENABLE_DFU_MODE_ATTEMPT", attempt + 1);
        // The incremented attempt count and these two addresses are stored in the intent, so they
        // carry over to the restarted run below.
        final String deviceAddress = gatt.getDevice().getAddress();
        intent.putExtra("com.obvelio.fundo.dfu.extra.EXTRA_APP_DEVICE_ADDRESS", deviceAddress);
        intent.putExtra("com.obvelio.fundo.dfu.extra.EXTRA_ISP_DEVICE_ADDRESS", deviceAddress);

        logInfo("Restarting service that will upload application");
        logger.log(1, "Restarting service that will upload application");

        // fillIn copies this intent's extras, including the resume keys just written, together
        // with its component and package, into an empty intent. The DFU attempt counter is then
        // reset to 0 for the new run.
        final Intent nextIntent = new Intent();
        nextIntent.fillIn(intent, Intent.FILL_IN_COMPONENT | Intent.FILL_IN_PACKAGE);
        nextIntent.putExtra("com.obvelio.fundo.dfu.extra.EXTRA_DFU_ATTEMPT", 0);
        logger.startService(nextIntent);

        return true;
    }

    /**
     * Lets the base class load first, and fills the slots only if that succeeds. A DfuImageFile
     * supplies the init packet and each image directly, with fallbacks for the init packet and
     * slot 0. Any other stream is read into the slots chosen by the bits of fileType and counted
     * as one image whose size is the progress total.
     */
    @Override
    public boolean loadImages(@NonNull Intent intent, @NonNull BluetoothGatt gatt, int fileType, @NonNull InputStream imageStream, @Nullable InputStream initStream) throws DfuErrorException, DeviceDisconnectedException, DfuAbortException {
        boolean baseResult = super.loadImages(intent, gatt, fileType, imageStream, initStream);

        if(baseResult) {
            int totalImages = 0;
            if (imageStream instanceof DfuImageFile) {
                DfuImageFile differImageFile = (DfuImageFile) imageStream;
                initBytes = differImageFile.getInitPacket();
                // The fallback is tried only when the main init packet is absent; if both are
                // missing the run ends with error 4107.
                if(initBytes == null) {
                    initBytes = differImageFile.getInitPacketFallback();
                }

                if(initBytes == null) {
                    throw new DfuErrorException("Error while reading init file. Did you set the init file?", 4107);
                }

                imageBytes0 = differImageFile.getImage0();

                if(imageBytes0 == null) {
                    imageBytes0 = differImageFile.getImage0Fallback();
                }
                imageBytes1 = differImageFile.getImage1();
                imageBytes2 = differImageFile.getImage2();
                imageBytes3 = differImageFile.getImage3();
                imageBytes4 = differImageFile.getImage4();

                // Sizes are appended in slot order and only for present images, which keeps
                // imageSizes in step with the progress image index used in resumeTransfer.
                if(imageBytes0 != null) {
                    imageSizes.add(imageBytes0.length);
                    ++totalImages;
                }
                if(imageBytes1 != null) {
                    imageSizes.add(imageBytes1.length);
                    ++totalImages;
                }
                if(imageBytes2 != null) {
                    imageSizes.add(imageBytes2.length);
                    ++totalImages;
                }
                if(imageBytes3 != null) {
                    imageSizes.add(imageBytes3.length);
                    ++totalImages;
                }
                if(imageBytes4 != null) {
                    imageSizes.add(imageBytes4.length);
                    ++totalImages;
                }
            } else {
                // This path requires the base class's initPacketStream to be set, even though it
                // reads only firmwareStream.
                if (initPacketStream == null) {
                    throw new DfuErrorException("Error while reading init file. Did you set the init file?", 4107);
                }

                try {
                    // Bit 0x40000 or 4 selects slot 0, 0x80000 slot 1, 0x20000 slot 2, 0x100000
                    // slot 3 and 0x200000 slot 4. Each selected slot is filled with
                    // IoUtils.readAll on firmwareStream.
                    if ((fileType & 0x40000) != 0 || (fileType & 4) != 0) {
                        imageBytes0 = IoUtils.readAll(firmwareStream);
                    }
                    if ((fileType & 0x80000) != 0) {
                        imageBytes1 = IoUtils.readAll(firmwareStream);
                    }
                    if ((fileType & 0x20000) != 0) {
                        imageBytes2 = IoUtils.readAll(firmwareStream);
                    }
                    if ((fileType & 0x100000) != 0) {
                        imageBytes3 = IoUtils.readAll(firmwareStream);
                    }
                    if ((fileType & 0x200000) != 0) {
                        imageBytes4 = IoUtils.readAll(firmwareStream);
                    }
                } catch (final Throwable e) {
                    // Any read failure, checked or not, is reported as error 4098.
                    logWarning("Error while reading file: " + e);
                    throw new DfuErrorException("Error while reading file. Did you set the file?", 4098);
                }
                totalImages = 1;
                imageSizes.add(progress.getTotalSize());
            }
            // The first entry of imageSizes becomes the size of image 1 of totalImages.
            progress.setImageInfo(imageSizes.get(0), 1, totalImages);
        }
        return baseResult;
    }


    /**
     * Sends the init command with the init packet and waits 2.5 s for an InitResponse. A timeout
     * becomes error 7939, which enterDfuMode catches to fall back to force init. A reply too short
     * for parseResponse raises IndexOutOfBoundsException and becomes 4104.
     */
    private InitResponse sendInitParams(@NonNull final BluetoothGatt gatt, byte[] bytes) throws DeviceDisconnectedException, DfuErrorException, DfuAbortException, InvalidResponseException {
        logInfo("Init DFU parameters...");

        final Packet response;
        try {
            response = sendOpCode(OP_INIT_PARAMS, bytes, 2500, false);
        } catch (final TimeoutException e) {
            logInfo("Timeout while sending init DFU parameters");
            logger.log(10, "Timeout while sending init DFU parameters");
            throw new DfuErrorException("Unable to send init DFU parameters", 7939);
        } catch (final IndexOutOfBoundsException e) {
            logInfo("Error while sending init DFU parameters");
            logger.log(10, "Error while sending init DFU parameters");
            throw new DfuErrorException("Unable to send init DFU parameters", 4104);
        }

        // Any other Response subclass, such as a body reply, is rejected; a ResumeResponse would
        // pass, since it extends InitResponse.
        if (response instanceof InitResponse) {
            final InitResponse initResponse = (InitResponse) response;
            logInfo("Init DFU parameters response result=" + initResponse.result + "(" + initResponse.getResultName() + "), reboot=" + initResponse.reboot);
            return initResponse;
        }
        throw new InvalidResponseException("Invalid response received", response.rawBytes, OP_INIT_PARAMS);
    }

    /**
     * Confirms init without waiting for a reply: a zero timeout makes sendOpCode throw
     * TimeoutException right after the write, and that is caught here. The payload is one byte: 1
     * when the cast result equals RESULT_OK, 0 otherwise.
     */
    private void sendInitComplete(@NonNull BluetoothGatt gatt, int result, boolean hasNextImage) throws DeviceDisconnectedException, DfuErrorException, DfuAbortException, InvalidResponseException {
        logInfo("Sending init DFU complete...");

        try {
            sendOpCode(OP_INIT_COMPLETE, new byte[]{((byte) result != RESULT_OK ? (byte)0 : (byte)1)}, 0, hasNextImage);
        } catch (TimeoutException e) {
            // no response expected
        }
        logInfo("Init DFU complete sent");
    }

    /**
     * Same exchange as sendInitParams, but only a ResumeResponse is accepted, carrying
     * restartFromFirst, bodyIndex and imageId.
     */
    private ResumeResponse sendResumeParams(@NonNull final BluetoothGatt gatt, byte[] bytes) throws DeviceDisconnectedException, DfuErrorException, DfuAbortException, InvalidResponseException {
        logInfo("Resume DFU parameters...");

        final Packet response;
        try {
            response = sendOpCode(OP_RESUME_PARAMS, bytes, 2500, false);
        } catch (final TimeoutException e) {
            logInfo("Timeout while sending resume DFU parameters");
            logger.log(10, "Timeout while sending resume DFU parameters");
            throw new DfuErrorException("Unable to send resume DFU parameters", 7939);
        } catch (final IndexOutOfBoundsException e) {
            logInfo("Error while sending resume DFU parameters");
            logger.log(10, "Error while sending resume DFU parameters");
            throw new DfuErrorException("Unable to send resume DFU parameters", 4104);
        }

        if (response instanceof ResumeResponse) {
            ResumeResponse resumeResponse = (ResumeResponse) response;
            logInfo("Resume DFU parameters response result=" + resumeResponse.result + "(" + resumeResponse.getResultName() + "), reboot=" + resumeResponse.reboot + ", restartFromFirst=" + resumeResponse.restartFromFirst + ", imageId=" + resumeResponse.imageId + ", bodyIdx=" + resumeResponse.bodyIndex);
            return resumeResponse;
        }
        throw new InvalidResponseException("Invalid response received", response.rawBytes, OP_RESUME_PARAMS);
    }

    /**
     * Resume counterpart of sendInitComplete, with the same one-byte payload and no reply awaited.
     */
    private void sendResumeComplete(@NonNull BluetoothGatt gatt, int result, boolean hasNextImage) throws DeviceDisconnectedException, DfuErrorException, DfuAbortException, InvalidResponseException {
        logInfo("Sending resume DFU complete...");

        try {
            sendOpCode(OP_RESUME_COMPLETE, new byte[]{((byte) result != RESULT_OK ? (byte)0 : (byte)1)}, 0, hasNextImage);
        } catch (TimeoutException e) {
            // no response expected
        }
        logInfo("Resume DFU complete sent");
    }

    private int getImageBlockCount(int imageId) {
        byte[] bytes = getImageBytes(imageId);
        return getBlockCount(bytes);
    }

    /**
     * Common frame of a notification: byte 0 is the type, byte 1 the fragment flag, and bytes 2
     * and 3 a little-endian parameter length. At least two bytes are needed; paramLength stays 0
     * when fewer than four arrive.
     */
    private static class Packet {

        protected int packetType;
        protected int packetFlag;
        protected int paramLength;

        protected byte[] rawBytes;

        public Packet(byte[] bytes) {
            this.rawBytes = bytes;

            packetType = bytes[0] & 0xFF;
            packetFlag = bytes[1] & 0xFF;

            if(bytes.length > 3) {
                paramLength = (bytes[2] & 0xFF) | ((bytes[3] & 0xFF) << 8);
            }
        }

        /**
         * Only type 1 with flag 0, a complete unfragmented reply, becomes a Response. Anything
         * else, fragments included, stays a plain Packet, which sendOpCode rejects.
         */
        public static Packet parsePacket(byte[] bytes) {
            int packetType = bytes[0] & 0xFF;
            int packetFlag = bytes[1] & 0xFF;
            if(packetType == OP_RESPONSE && packetFlag == 0) {
                return Response.parseResponse(bytes);
            }

            return new Packet(bytes);
        }
    }

    /**
     * Adds the replied op code at bytes 4 and 5, an extra value at 6 and 7, and the result at 8
     * and 9, all little-endian. result stays -1, named UNKNOWN_ERROR, when the reply has fewer
     * than 10 bytes.
     */
    private static class Response extends Packet {
        protected int opCode;
        protected int extra;
        protected int result = -1;

        public Response(byte[] bytes) {
            super(bytes);

            if(bytes.length > 5) {
                opCode = (bytes[4] & 0xFF) | ((bytes[5] & 0xFF) << 8);
            }
            if(bytes.length > 7) {
                extra = (bytes[6] & 0xFF) | ((bytes[7] & 0xFF) << 8);
            }
            if (bytes.length > 9) {
                 result = (bytes[8] & 0xFF) | ((bytes[9] & 0xFF) << 8);
            }
        }

        /**
         * Reads bytes 4 and 5 directly, so a reply shorter than 6 bytes raises
         * IndexOutOfBoundsException, which most send methods turn into error 4104. An OP_RESPONSE
         * op code yields an InitResponse; unknown op codes give a plain Response, which no sender
         * here accepts.
         */
        public static Response parseResponse(byte[] bytes) {
            int opCode = (bytes[4] & 0xFF) | ((bytes[5] & 0xFF) << 8);
            switch (opCode) {
                case OP_RESPONSE:           return new InitResponse(bytes);
                case OP_START_RESPONSE:     return new StartTransmitResponse(bytes);
                case OP_END_RESPONSE:       return new EndTransmitResponse(bytes);
                case OP_BODY_RESPONSE:      return new BodyResponse(bytes);
                case OP_RESUME_RESULT:      return new ResumeResponse(bytes);
                default:                    return new Response(bytes);
            }
        }

        public String getResultName() {
            switch (result) {
                case RESULT_OK:                     return "OK";
                case RESULT_GENERAL_ERROR:          return "GENERAL_ERROR";
                case RESULT_PARAMETER_INVALID:      return "PARAMETER_INVALID";
                case RESULT_NOT_READY:              return "NOT_READY";
                case RESULT_ERROR_INTERNAL:         return "ERROR_INTERNAL";
                case RESULT_SPACE_NOT_ENOUGH:       return "SPACE_NOT_ENOUGH";
                case RESULT_HW_VERSION_ERROR:       return "HW_VERSION_ERROR";
                case RESULT_SDK_VERSION_ERROR:      return "SDK_VERSION_ERROR";
                case RESULT_FW_VERSION_ERROR:       return "FW_VERSION_ERROR";
                case RESULT_FW_INVALID:             return "FW_INVALID";
                case RESULT_CONTROL_PACKET_INVALID: return "CONTROL_PACKET_INVALID";
                case RESULT_OTA_ONGOING:            return "OTA_ONGOING";
                case RESULT_USER_REJECT:            return "USER_REJECT";
                default:                            return "UNKNOWN_ERROR";
            }
        }
    }

    /**
     * Byte 10 is the reboot flag; it stays -1 when absent, which enterDfuMode treats as no reboot.
     */
    private static class InitResponse extends Response {
        protected int reboot = -1;

        public InitResponse(byte[] bytes) {
            super(bytes);

            if(bytes.length > 10) {
                reboot = (bytes[10] & 0xFF);
            }
        }
    }

    /**
     * Byte 11 is restartFromFirst, bytes 12 and 13 the little-endian body index to resume after,
     * and byte 14 the image slot; each stays -1 when the reply is too short. Example: bytes 12 to
     * 14 of 0x28, 0x00, 0x01 mean block 40 of slot 1.
     */
    private static class ResumeResponse extends InitResponse {
        protected int bodyIndex = -1;
        protected int restartFromFirst = -1;
        protected int imageId = -1;

        public ResumeResponse(byte[] bytes) {
            super(bytes);

            if(bytes.length > 11) {
                restartFromFirst = (bytes[11] & 0xFF);
            }
            if(bytes.length > 13) {
                bodyIndex = (bytes[12] & 0xFF) | ((bytes[13] & 0xFF) << 8);
            }
            if(bytes.length > 14) {
                imageId = (bytes[14] & 0xFF);
            }
        }
    }

    /**
     * Adds no fields; the type alone lets sendStartTransmit check that the reply matches its
     * command.
     */
    private static class StartTransmitResponse extends Response {
        
        public StartTransmitResponse(byte[] bytes) {
            super(bytes);
        }
    }

    /**
     * Adds no fields; the type lets sendBodyPacket reject replies to other commands.
     */
    private static class BodyResponse extends Response {

        public BodyResponse(byte[] bytes) {
            super(bytes);
        }
    }

    /**
     * Adds no fields; the type lets sendEndTransmit reject replies to other commands.
     */
    private static class EndTransmitResponse extends Response {

        public EndTransmitResponse(byte[] bytes) {
            super(bytes);
        }
    }

    /**
     * Routes write reports and notifications for CHARACTERISTIC_UUID into the fields that
     * writeCharacteristic and the base class's waits read; events for other characteristics are
     * left alone.
     */
    protected class GattCallback extends Callback2 {
        /**
         * While tolerateErrors is set, a failed write still counts as received, so writes that run
         * into a reboot do not fail the run. Otherwise the status is stored with bit 0x4000 set,
         * so status 133 becomes 0x4085, and writeCharacteristic throws it.
         */
        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            final byte[] value = characteristic.getValue();
            final UUID uuid = characteristic.getUuid();
            if (CHARACTERISTIC_UUID.equals(uuid)) {
                if(status == BluetoothGatt.GATT_SUCCESS) {
                    logDebug("Data written to " + uuid + ", value 0x" + toHex(value));
                    logger.log(1, "Data written to " + uuid + ", value 0x" + toHex(value));

                    responseReceived = true;
                } else if(tolerateErrors) {
                    responseReceived = true;
                } else {
                    logError("Characteristic write error: " + status);
                    logger.log(1, "Characteristic write error: " + status);

                    writeError = status | 0x4000;
                }

                signalWaiters();
            }
        }

        /**
         * Each notification overwrites responseBytes with its value before waiters are woken.
         */
        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            final byte[] value = characteristic.getValue();
            final UUID uuid = characteristic.getUuid();
            if (CHARACTERISTIC_UUID.equals(uuid)) {
                logDebug("Notification received from " + uuid + ", value 0x" + toHex(value));
                logger.log(1, "Notification received from " + uuid + ", value 0x" + toHex(value));

                responseBytes = value;

                signalWaiters();
            }

        }
    }

    /**
     * Prepares the link, then either resumes at once or negotiates entry first. Every step before
     * the try needs the connection opened by the base class and the characteristic cached by
     * isServiceSupported.
     */
    @Override
    public void performDfu(@NonNull Intent intent) throws DfuErrorException, DeviceDisconnectedException, DfuAbortException {
        logTrace("performDfu");
        progress.setState(-2);
        final BluetoothGatt gatt = this.gatt;

        if(intent.hasExtra("com.obvelio.fundo.dfu.extra.EXTRA_MTU")) {
            // Capped at 247 even when the intent asks for more.
            final int mtu = Math.min(247, intent.getIntExtra("com.obvelio.fundo.dfu.extra.EXTRA_MTU", 247));
            logInfo("Requesting MTU = " + mtu);
            requestMtu(mtu);
        }

        // setPreferredPhy exists only from API 26, hence the version check. The PHY and connection
        // priority requests are both skipped when supportsPhy is set.
        final boolean changePhy = !supportsPhy && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
        if(changePhy) {
            logInfo("gatt.setPreferredPhy(PHY_LE_2M_MASK, PHY_LE_2M_MASK, PHY_OPTION_NO_PREFERRED)");
            logger.log(0, "gatt.setPreferredPhy(PHY_LE_2M_MASK, PHY_LE_2M_MASK, PHY_OPTION_NO_PREFERRED)");
            gatt.setPreferredPhy(BluetoothDevice.PHY_LE_2M_MASK, BluetoothDevice.PHY_LE_2M_MASK, BluetoothDevice.PHY_OPTION_NO_PREFERRED);
        }

        if(!supportsPhy) {
            logInfo("gatt.requestConnectionPriority(CONNECTION_PRIORITY_HIGH)");
            logger.log(0,"gatt.requestConnectionPriority(CONNECTION_PRIORITY_HIGH)");
            gatt.requestConnectionPriority(BluetoothGatt.CONNECTION_PRIORITY_HIGH);
            logger.sleep(500);
        }

        // Enable notifications
        enableNotifications(controlCharacteristic, 1);

        logTrace("Characteristic " + controlCharacteristic.getUuid() + " Notifications enabled");
        logger.log(10, "Characteristic " + controlCharacteristic.getUuid() + " Notifications enabled");

        // Packet receipt notification interval, derived from the packet size
        prnCount = (1220/(packetBuffer.length));
        // Example: a 244-byte packetBuffer, logged as MTU 247, gives 1220 / 244 = 5, while a
        // 20-byte buffer gives 61, which is clamped to 10. A larger buffer therefore means fewer
        // packets between waits.
        if(prnCount < 1) {
            prnCount = 1;
        } else if(prnCount > 10) {
            prnCount = 10;
        }

        logInfo("MTU: " + (packetBuffer.length+3) + ", PRNs (Packet Receipt Notification): " + prnCount);

        // enterDfuMode writes the resume keys on every accepted entry, so a run started by its
        // restart takes the first branch and skips negotiation.
        final boolean resume = intent.hasExtra(RESUME_BODY_IDX_EXTRA);

        try {
            if(resume) {
                resumeTransfer(intent, gatt);
            } else {
                // false means the device accepted without rebooting, so the transfer continues
                // here. true means a new service run has been started, and this one just returns.
                boolean reenter = enterDfuMode(intent, gatt);
                if(!reenter) {
                    resumeTransfer(intent, gatt);
                }
            }
        } catch (InvalidResponseException err) {
            // A reply of the wrong type ends the run through reportError with 4104; other
            // exceptions propagate to the caller.
            logError(err.getMessage());
            logger.log(20, err.getMessage());
            logger.reportError(gatt, 4104);
        }
        return;
    }

    /**
     * Writes one value without response, then blocks on responseLock until GattCallback reports
     * the write, the link drops or a write error is stored, and only while the transfer is not
     * paused. The flag becomes tolerateErrors, which the callback also reads. With it set, neither
     * a failed write nor a disconnect raises an exception here.
     */
    private void writeCharacteristic(@NonNull final BluetoothGattCharacteristic characteristic, byte[] value, boolean hasNextImage) throws DfuErrorException, DeviceDisconnectedException, DfuAbortException {
        if (aborted)
            throw new DfuAbortException();

        // responseBytes, which GattCallback fills from notifications, is cleared before each write
        // so that only a notification arriving after this write remains in it. The other fields
        // are reset so state from an earlier write cannot end this wait.
        responseBytes = null;
        this.writeError = 0;
        this.responseReceived = false;
        this.tolerateErrors = hasNextImage;

        characteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
        characteristic.setValue(value);

        logDebug("Sending packet (Value = " + toHex(value) + ")");
        logger.log(1, "Writing to characteristic " + characteristic.getUuid());
        logger.log(0, "gatt.writeCharacteristic(" + characteristic.getUuid() + ")");
        gatt.writeCharacteristic(characteristic);

        // We have to wait for confirmation
        try {
            synchronized (responseLock) {
                while (((!responseReceived && connected && writeError == 0) || paused)) {
                    responseLock.wait();
                }
            }
        } catch (InterruptedException e) {
            // An interrupt only logs and falls through to the checks below, which then decide from
            // connected and writeError.
            logException("Sleeping interrupted", e);
        }

        if(!tolerateErrors && !connected) {
            throw new DeviceDisconnectedException("Unable to write packet: device disconnected");
        }

        if(!tolerateErrors && writeError != 0) {
            throw new DfuErrorException("Unable to write packet", writeError);
        }
    }

    /**
     * Starts one image's transfer, sends its body blocks from beginBodyIdx to the last, then ends
     * it. Most body packets go out without waiting; every prnCount-th block and the last one wait
     * up to 5 s for a reply. A waited reply that times out is skipped, and body results only
     * affect the attempt counter. The start and end replies decide failure, each with 8191.
     */
    private void transmitImage(Intent intent, @NonNull BluetoothGatt gatt, byte[] bytes, int imageId, int beginBodyIdx, boolean hasNextImage) throws DeviceDisconnectedException, DfuErrorException, DfuAbortException, InvalidResponseException {
        logInfo("Transmitting image... (imageId=" + imageId + ", length=" + bytes.length + ", beginBodyIdx=" + beginBodyIdx + ")");
        final StartTransmitResponse startResponse = sendStartTransmit(gatt, bytes, imageId);
        if(startResponse.result != RESULT_OK) {
            throw new DfuErrorException("Unable transmit image (" + startResponse.getResultName() + ")", 8191);
        }
        // Example: a 1000-byte image has 2 blocks; block 1 carries bytes 0 to 547 and block 2 the
        // remaining 452.
        int blockCount = getBlockCount(bytes);
        // Reused for every full block. Only a shorter final block gets its own array, sized
        // packetSize + 6, so the packet is exactly as long as its data.
        byte[] bodyBytes = new byte[BODY_BLOCK_SIZE+6];
        for(int i=beginBodyIdx; i<=blockCount; ++i) {
            int bytesOffset = (i-1) * BODY_BLOCK_SIZE;
            int packetSize = Math.min(BODY_BLOCK_SIZE, bytes.length-bytesOffset);
            if(packetSize < BODY_BLOCK_SIZE) {
                bodyBytes = new byte[packetSize + 6];
            }

            // Six-byte prefix, all little-endian: the image slot, the block index and the number
            // of image bytes that follow.
            bodyBytes[0] = (byte) imageId;
            bodyBytes[1] = (byte) (imageId >>> 8);
            bodyBytes[2] = (byte) i;
            bodyBytes[3] = (byte) (i >>> 8);
            bodyBytes[4] = (byte) packetSize;
            bodyBytes[5] = (byte) (packetSize >>> 8);
            System.arraycopy(bytes, bytesOffset, bodyBytes, 6, packetSize);

            long waitTimeout = 0;

            try {
                // With prnCount 5, blocks 5, 10, 15 and the last one wait; for the others
                // sendBodyPacket returns null right after the write.
                if (i % prnCount == 0 || i == blockCount) {
                    waitTimeout = 5000;
                }

                final BodyResponse response = sendBodyPacket(gatt, bodyBytes, blockCount, i, waitTimeout);

                // Progress is updated for unwaited blocks too, but a waited block whose reply
                // times out skips this line.
                progress.setBytesSent(bytesOffset + packetSize);

                if(waitTimeout > 0) {
                    if (response != null && response.result == RESULT_OK) {
                        // The DFU attempt counter is reset only after real progress: a waited OK
                        // reply more than 10 blocks past where this call started.
                        if (i > beginBodyIdx + 10) {
                            intent.putExtra("com.obvelio.fundo.dfu.extra.EXTRA_DFU_ATTEMPT", 0);
                        }
                    }
                }
            } catch (TimeoutException ex) {
                // continue with the next packet
            }
        }

        // hasNextImage tells the device whether another image follows in this run.
        EndTransmitResponse endResponse = sendEndTransmit(gatt, imageId, hasNextImage);
        if(endResponse.result != RESULT_OK) {
            throw new DfuErrorException("Unable transmit image (" + endResponse.getResultName() + ")", 8191);
        }
        logInfo("Transmit image (imageId=" + imageId + ", length=" + bytes.length + ") complete");
    }

    /**
     * Ceiling of the length over BODY_BLOCK_SIZE, with null counted as zero. 1000 bytes give (1000
     * + 547) / 548 = 2, 548 bytes give 1, and an empty or null image gives 0.
     */
    private int getBlockCount(byte[] bytes) {
        int size = bytes == null ? 0 : bytes.length;
        size += BODY_BLOCK_SIZE;
        return (size-1)/BODY_BLOCK_SIZE;
    }

    /**
     * Announces an image with 10 parameter bytes: length and block count as little-endian 32-bit
     * values, then prnCount and the slot, each cut to one byte. A 1000-byte image starts 0xE8,
     * 0x03, 0, 0, then 2, 0, 0, 0. The reply wait here is 180 s.
     */
    private StartTransmitResponse sendStartTransmit(@NonNull BluetoothGatt gatt, byte[] bytes, int imageId) throws DeviceDisconnectedException, DfuErrorException, DfuAbortException, InvalidResponseException {
        logInfo("Start transmit image parameters: imageId=" + imageId + ", length=" + bytes.length + " ...");

        byte[] params = new byte[10];

        params[0] = (byte)bytes.length;
        params[1] = (byte)(bytes.length >>> 8);
        params[2] = (byte)(bytes.length >>> 16);
        params[3] = (byte)(bytes.length >>> 24);
        int blockCount = getBlockCount(bytes);
        params[4] = (byte) (blockCount);
        params[5] = (byte) (blockCount >>> 8);
        params[6] = (byte) (blockCount >>> 16);
        params[7] = (byte) (blockCount >>> 24);
        params[8] = (byte) prnCount;
        params[9] = (byte) imageId;

        final Packet response;
        try {
            response = sendOpCode(OP_START_TRANSMIT, params, 180000, false);
        } catch (final TimeoutException e) {
            logInfo("Timeout while sending start transmit parameters");
            logger.log(10, "Timeout while sending start transmit parameters");
            throw new DfuErrorException("Unable to send start transmit parameters", 7939);
        } catch (final IndexOutOfBoundsException e) {
            logInfo("Error while sending start transmit parameters");
            logger.log(10, "Error while sending start transmit parameters");
            throw new DfuErrorException("Unable to send start transmit parameters", 4104);
        }

        if (response instanceof StartTransmitResponse) {
            StartTransmitResponse startResponse = (StartTransmitResponse) response;
            logInfo("Start transmit image parameters complete, response result=" + startResponse.result + "(" + startResponse.getResultName() + ")");
            return startResponse;
        }
        throw new InvalidResponseException("Invalid response received", response.rawBytes, OP_START_TRANSMIT);
    }

    /**
     * A zero timeout means no reply is expected, so the TimeoutException from sendOpCode becomes a
     * null return. With a timeout set, it is rethrown so transmitImage can skip that reply.
     */
    private BodyResponse sendBodyPacket(@NonNull BluetoothGatt gatt, byte[] bytes, int blockCount, int blockIdx, long timeout) throws DeviceDisconnectedException, DfuErrorException, DfuAbortException, InvalidResponseException, TimeoutException {
        logInfo("Transmitting image body packet " + blockIdx + "/" + blockCount + " ...");

        final Packet response;
        try {
            response = sendOpCode(OP_BODY_PACKET, bytes, timeout, false);
        } catch (final TimeoutException e) {
            if(timeout != 0) {
                logWarning("Transmitting image body packet " + blockIdx + "/" + blockCount + " wait response (" + timeout + "ms) timeout");
                throw e;
            }
            return null;
        }

        if (response instanceof BodyResponse) {
            BodyResponse bodyResponse = (BodyResponse) response;

            logInfo("Transmit image body packet " + blockIdx + " response result=" + bodyResponse.result + "(" + bodyResponse.getResultName() + ")");
            return bodyResponse;
        }
        throw new InvalidResponseException("Invalid response received", response.rawBytes, OP_BODY_PACKET);
    }

    /**
     * Sends the slot and a 1 or 0 flag for more images, then waits 5 s. A timeout or a short reply
     * gets one retry with the same bytes, and only a second failure becomes 7939 or 4104.
     */
    private EndTransmitResponse sendEndTransmit(@NonNull BluetoothGatt gatt, int imageId, boolean hasNextImage) throws DeviceDisconnectedException, DfuErrorException, DfuAbortException, InvalidResponseException {
        logInfo("Sending end transmit image parameters: imageId=" + imageId + ", hasNextImage=" + hasNextImage);

        byte[] bytes = new byte[]{ (byte) imageId, hasNextImage ? (byte)1 : (byte)0};

        Packet response;
        try {
            response = sendOpCode(OP_END_TRANSMIT, bytes, 5000, false);
        } catch (final TimeoutException | IndexOutOfBoundsException e) {
           logInfo("Sending end transmit parameters failure: " + e);
            // retry once with the same parameters
            try {
                response = sendOpCode(OP_END_TRANSMIT, bytes, 5000, false);
            } catch (final TimeoutException e2) {
                logInfo("Timeout while sending end transmit parameters");
                logger.log(10, "Timeout while sending end transmit parameters");
                throw new DfuErrorException("Unable to send end transmit parameters", 7939);
            } catch (final IndexOutOfBoundsException e2) {
                logInfo("Error while sending end transmit parameters");
                logger.log(10, "Error while sending end transmit parameters");
                throw new DfuErrorException("Unable to send end transmit parameters", 4104);
            }
        }

        if (response instanceof EndTransmitResponse) {
            EndTransmitResponse endResponse = (EndTransmitResponse) response;
            logInfo("Send end transmit image parameters, response result=" + endResponse.result + "(" + endResponse.getResultName() + ")");
            return endResponse;
        }
        throw new InvalidResponseException("Invalid response received", response.rawBytes, OP_END_TRANSMIT);
    }

    /**
     * Sent with tolerateErrors set and no reply wait, so a failed write or a disconnect as the
     * device finishes raises no error.
     */
    private void sendEndDfu(@NonNull BluetoothGatt gatt) throws DeviceDisconnectedException, DfuErrorException, DfuAbortException, InvalidResponseException {
        logInfo("Sending end DFU...");

        try {
            sendOpCode(OP_END_DFU, new byte[]{ 0 }, 0, true);
        } catch (TimeoutException e) {
            // no response expected
        }

        logInfo("Send end DFU complete");
    }
    
    /**
     * Waits up to 10 s for the device to drop the link, disconnecting itself if it does not, then
     * sleeps out what is left of those 10 s. Example: a drop after 3000 ms leads to a further 7000
     * ms sleep. After a forced disconnect at least 10 s have already passed, so no sleep follows.
     */
    private void restartDevice(@NonNull BluetoothGatt gatt) {
        logInfo("All image uploaded, Restarting device...");
        logger.log(15, "All image uploaded, Restarting device...");

        progress.setTimeout(60000); // extend timeout value
        progress.setState(-9);

        final long startTime = SystemClock.elapsedRealtime();

        // Wait for the device to disconnect by itself, otherwise disconnect manually
        long deviceWaitTime = 10000;
        if(logger.waitUntil(SystemClock.elapsedRealtime() + deviceWaitTime)) {
            logInfo("Wait device disconnect timeout (" + deviceWaitTime + "ms), force gatt.disconnect()");
            gatt.disconnect();
            logger.awaitClose();
        }
        logInfo("Disconnected by the remote device");

        final long disconnectTime = SystemClock.elapsedRealtime() - startTime;
        if(disconnectTime < deviceWaitTime) {
            deviceWaitTime -= disconnectTime;
            logInfo("Waiting " + deviceWaitTime + "ms for device ready...");
            logger.sleep(deviceWaitTime);
        }
    }

    /**
     * Returns the same GattCallback on every call, so the fields it sets are the ones this
     * controller reads.
     */
    @Override
    public DfuCallbacks.Listener getGattCallback() {
        return gattCallback;
    }


    /**
     * Same exchange as sendInitParams but with OP_FORCE_INIT. enterDfuMode calls it outside its
     * try block, so a timeout here (7939) ends the run.
     */
    private InitResponse sendForceInitParams(@NonNull BluetoothGatt gatt, byte[] bytes) throws DeviceDisconnectedException, DfuErrorException, DfuAbortException, InvalidResponseException {
        logInfo("Force init DFU parameters...");

        final Packet response;
        try {
            response = sendOpCode(OP_FORCE_INIT, bytes, 2500, false);
        } catch (final TimeoutException e) {
            logInfo("Timeout while sending force init DFU parameters");
            logger.log(10, "Timeout while sending force init DFU parameters");
            throw new DfuErrorException("Unable to send force init DFU parameters", 7939);
        } catch (final IndexOutOfBoundsException e) {
            logInfo("Error while sending force init DFU parameters");
            logger.log(10, "Error while sending force init DFU parameters");
            throw new DfuErrorException("Unable to send force init DFU parameters", 4104);
        }

        if (response instanceof InitResponse) {
            final InitResponse initResponse = (InitResponse) response;
            logInfo("Force init DFU parameters response result=" + initResponse.result + "(" + initResponse.getResultName() + "), reboot=" + initResponse.reboot);
            return initResponse;
        }
        throw new InvalidResponseException("Invalid response received", response.rawBytes, OP_FORCE_INIT);
    }

    /**
     * Sends an op code with its parameters and waits up to {@code timeout} ms for the response.
     * A timeout of 0 or less means no response is expected and always ends with a TimeoutException.
     */
    private Response sendOpCode(int opCode, byte[] params, long timeout, boolean tolerateErrors) throws DfuErrorException, DeviceDisconnectedException, DfuAbortException, TimeoutException, InvalidResponseException {
        // params may be null; the header then declares length 0, and writeData sends only the 4
        // header bytes.
        final int paramLength = params == null ? 0 : params.length;
        final Locale locale = Locale.ENGLISH;

        // Example: OP_END_TRANSMIT with two parameter bytes is written as header 0x08, 0x00, 0x02,
        // 0x00, followed by the slot and the flag.
        final String sending = String.format(locale, "Sending OpCode 0x%04x (paramLen=%d)", opCode, paramLength);
        logInfo(sending);
        logger.log(5, sending);

        // header: op code and parameter length, both little endian
        writeData(new byte[]{ (byte) opCode, (byte) (opCode >>> 8), (byte) paramLength, (byte) (paramLength >>> 8) }, params, tolerateErrors);

        final String sent = String.format(locale, "OpCode 0x%04x (paramLen=%d) sent", opCode, paramLength);
        logInfo(sent);
        logger.log(5, sent);

        // The write has already happened by this point. Callers pass 0 for commands that expect no
        // reply, and treat the TimeoutException thrown here as normal completion.
        if (timeout <= 0) {
            final String noResponse = String.format(locale, "OpCode 0x%04x no need response", opCode);
            logInfo(noResponse);
            logger.log(5, noResponse);
            throw new TimeoutException("Timeout while execute " + Integer.toHexString(opCode));
        }

        final String waiting = String.format(locale, "Waiting OpCode 0x%04x response...", opCode);
        logInfo(waiting);
        logger.log(5, waiting);

        final byte[] received = waitForNotification(SystemClock.elapsedRealtime() + timeout);

        final String got = String.format(locale, "Got OpCode 0x%04x response: " + toHex(received), opCode);
        logInfo(got);
        logger.log(5, got);

        // Fragments and frames whose type is not 1 become plain Packets and are rejected here; the
        // caller then checks for its own Response subclass.
        final Packet packet = Packet.parsePacket(received);
        if (!(packet instanceof Response)) {
            throw new InvalidResponseException("Invalid response received", received, opCode);
        }
        return (Response) packet;
    }

    private void writeData(byte[] payload, boolean tolerateErrors) throws DfuErrorException, DeviceDisconnectedException, DfuAbortException {
        writeData((byte[]) null, payload, tolerateErrors);
    }

    /**
     * Writes header and payload, split into fragments that fit the packet buffer.
     * The first packet carries a 4 byte prefix (type, fragment flag, total length), the following ones a 2 byte prefix.
     */
    private void writeData(byte[] header, byte[] payload, boolean tolerateErrors) throws DfuErrorException, DeviceDisconnectedException, DfuAbortException {
        // header and payload may each be null. totalLength counts both and goes into bytes 2 and 3
        // of the first write, so it gives the size of the whole message across all fragments.
        final int headerLength = header != null ? header.length : 0;
        final int totalLength = (payload != null ? payload.length : 0) + headerLength;
        final byte[] buffer = this.packetBuffer;
        final int firstPacketLength = totalLength + 4;

        final byte[] firstPacket;
        // A message that fits gets an exact-size array; otherwise the shared packetBuffer is
        // filled completely. When the lengths are equal the buffer is used, and the flag below is
        // still 0 because the message fits exactly.
        if (firstPacketLength < buffer.length) {
            firstPacket = new byte[firstPacketLength];
        } else {
            firstPacket = buffer;
        }
        firstPacket[0] = 1;
        // 0: complete message, 1: first fragment
        firstPacket[1] = (byte) (firstPacketLength <= buffer.length ? 0 : 1);
        firstPacket[2] = (byte) totalLength;
        firstPacket[3] = (byte) (totalLength >>> 8);

        // Header bytes go first, then as much payload as fits; consumed counts both together.
        int writePos = 4;
        int consumed;
        if (header != null) {
            final int count = Math.min(header.length, firstPacket.length - 4);
            System.arraycopy(header, 0, firstPacket, 4, count);
            writePos = count + 4;
            consumed = count;
        } else {
            consumed = 0;
        }
        if (payload != null && writePos < firstPacket.length) {
            final int count = Math.min(payload.length, firstPacket.length - writePos);
            System.arraycopy(payload, 0, firstPacket, writePos, count);
            consumed += count;
        }
        // writeCharacteristic returns only after the write is reported or its wait ends, so
        // packetBuffer is refilled for the next fragment only after that.
        writeCharacteristic(controlCharacteristic, firstPacket, tolerateErrors);

        // Example: with a 244-byte packetBuffer, a full body command is 4 + 554 = 558 bytes. The
        // first write carries 240 of them, a middle fragment with flag 2 carries 242, and a last
        // fragment with flag 3 carries the remaining 76 in a 78-byte array.
        while (consumed < totalLength) {
            final int maxChunk = this.packetBuffer.length - 2;
            final int remaining = totalLength - consumed;
            final int chunk = Math.min(maxChunk, remaining);

            byte[] fragment = this.packetBuffer;
            if (chunk + 2 < fragment.length) {
                fragment = new byte[chunk + 2];
            }
            fragment[0] = 1;
            // 3: last fragment, 2: middle fragment
            fragment[1] = (byte) (remaining <= chunk ? 3 : 2);

            int fromHeader;
            int fragmentPos;
            // A header longer than the first packet's room continues here before any payload.
            // Payload offsets subtract headerLength because consumed counts header bytes too.
            if (consumed < headerLength) {
                fromHeader = Math.min(headerLength - consumed, chunk);
                System.arraycopy(header, consumed, fragment, 2, fromHeader);
                fragmentPos = fromHeader + 2;
            } else {
                fromHeader = 0;
                fragmentPos = 2;
            }
            if (fromHeader != chunk) {
                System.arraycopy(payload, consumed - headerLength, fragment, fragmentPos, chunk - fromHeader);
            }
            writeCharacteristic(controlCharacteristic, fragment, tolerateErrors);

            // fragment is either exactly chunk + 2 bytes or, when chunk equals maxChunk,
            // packetBuffer itself, so this adds chunk in both cases.
            consumed += fragment.length - 2;
        }
    }

}
