/*
 * Drives a firmware update over a single BLE characteristic. Each command follows the same
 * pattern: write to the characteristic, block until another thread reports the GATT write or read
 * result through the status setters, then read back and validate the device's reply. task() runs
 * the erase, write and upgrade sequence with the transfer speed set by a queried MTU.
 * ota_version_check() followed by task2() runs the object-based flow, where progress depends on
 * notification flags in IPCConstant that other code sets. Progress, text and elapsed time reach
 * the UI as Handler messages, and stopping the timer makes every waiting loop give up.
 */
package com.dradanor.pxilibrary;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

/**
 * The characteristic and the GATT connection must be set before any command runs, and the UI
 * handler must be set before any progress is posted. Otherwise the first write or the first
 * message throws a NullPointerException.
 */
public class PxiBleOTAexecuter {

    private static final String TAG = "";

    // OTA command opcodes
    private static final byte OTA_CMD_RESULT_GOOD = 0;
    private static final byte OTA_CMD_INIT_OTA = 16;
    private static final byte OTA_CMD_SET_FW_ADDR = 17;
    private static final byte OTA_CMD_FW_FLASH_ERASE = 22;
    private static final byte OTA_CMD_FW_WRITE = 23;
    private static final byte OTA_CMD_FW_UPGRADE = 24;
    private static final byte OTA_CMD_FW_SECTOR_ERASE = 25;
    private static final byte OTA_CMD_FW_FAST_WRITE_SET = 32;
    private static final byte OTA_CMD_SET_CONNECION_UPDATE_PARAM = 33;
    private static final byte OTA_LE_CMD_INIT_GETINFO = 35;
    private static final byte OTA_CMD_GET_MTU = 36;
    private static final byte OTA_LE_CMD_OBJ_CREATE = 37;
    private static final byte OTA_LE_CMD_INIT_OTA_NEW = 39;

    // spec check results reported by the device
    private static final byte OTA_SPEC_VERSION_MATCHED = 1;
    private static final byte OTA_SPEC_OUT_OF_BOUNDS = 2;
    private static final byte OTA_SPEC_ILLEGAL = 3;
    private static final byte OTA_SPEC_VERSION_UNEXPECTED = 4;
    private static final byte OTA_SPEC_FORCE_FULL_SPEC = 5;

    private static final int WRITE_TYPE_DEFAULT = BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT;
    private static final int WRITE_TYPE_NO_RESPONSE = BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE;

    /**
     * Volatile because another thread sets these statuses while the OTA thread polls them.
     * Starting at GATT_FAILURE means the first wait blocks until a success is reported.
     */
    private volatile int writeStatus = BluetoothGatt.GATT_FAILURE; // 257
    private volatile int readStatus = BluetoothGatt.GATT_FAILURE; // 257
    /**
     * Set to true once a non-null characteristic is supplied; nothing in this class sets it back
     * to false.
     */
    public boolean canExecute;
    /**
     * Starts at 23, the minimum ATT MTU in Bluetooth LE. The GET_MTU reply replaces it, and it
     * never drops below 23.
     */
    private int att_mtu_size = 23;

    private final ErrorCallback errorCallback;

    private BluetoothGattCharacteristic pxiOTAgattCharacteristic;
    private BluetoothGatt pxiDeviceBluetoothGatt=null;

    private Handler mUIhandler;

    /**
     * Only read and rounded in task(); while it is 0, task() erases the whole flash instead of
     * individual sectors.
     */
    private int break_address = 0;
    /**
     * Records the opcode of the most recent command sent by some of the step methods.
     */
    private byte currentExecuteOTAcommand = 0;
    /**
     * Whether this is null also acts as the abort signal: the notification wait loops return false
     * once the timer has been stopped.
     */
    private Timer counterTimer;

    /**
     * errorCallback is invoked whenever BluetoothGatt refuses to start a characteristic write.
     */
    PxiBleOTAexecuter(ErrorCallback errorCallback){
        this.errorCallback = errorCallback;
    }

    /**
     * Creates a daemon timer so it cannot keep the process alive. The first tick comes after 50 ms
     * and then one every second. Calling this twice without stopping first leaves the earlier
     * timer running unreferenced.
     */
    public void startCountTransimitTime(){
        counterTimer = new Timer(true);
        counterTimer.schedule(new TransimitTimeCountTask(), 50,1000);
    }

    /**
     * Safe to call repeatedly; setting the field to null is what makes the OTACreate and task2
     * wait loops bail out.
     */
    public void stoptCountTransimitTime(){
        if(counterTimer != null) {
            counterTimer.cancel();
            counterTimer = null;
        }
    }

    /**
     * Each tick adds one second and posts the elapsed time split into minutes and seconds. For
     * example, count 125 passes 5 as the seconds value (125 % 60) and 2 as the minutes value (125
     * / 60).
     */
    private class TransimitTimeCountTask extends TimerTask {
        volatile int count = 0;
        @Override
        public void run() {
            count++;
            String sec = String.format("",  count%60);
            String min = String.format("",  count/60);
            updateInfoTimerCountOnUI(min + ":" + sec);
        }

    }

    public void setUIhandler(Handler handler){
        this.mUIhandler = handler;
    }

    /**
     * Called from outside with the status of a completed characteristic write;
     * checkGattWriteIsSuccess only proceeds once this is GATT_SUCCESS.
     */
    public void setGattWriteStatus(int status) {
        this.writeStatus = status;
    }

    public void setGattReadStatus(int status) {
        Log.d(TAG, "set read status:" + status);
        this.readStatus = status;
    }

    public void resetGattWriteStatus() {
        // Any value other than GATT_SUCCESS works here, so the next wait blocks until a fresh
        // success arrives rather than reusing the previous one.
        this.writeStatus = 3;
    }

    public void resetGattReadStatus() {
        this.readStatus = 3;
    }

    private int getGattReadStatus() {
        return this.readStatus;
    }

    private int getGattWriteStatus() {
        return this.writeStatus;
    }

    /**
     * Busy-waits with no timeout until a write success is reported. The legacy flow polls at the
     * helper's configured delay and the new flow every 1 ms. An interruption is logged and the
     * wait resumes, so this only returns after a success. The status is then reset so each write
     * needs its own confirmation.
     */
    private void checkGattWriteIsSuccess() {
        // keep waiting even if the sleep is interrupted
        while (true) {
            try {
                while (getGattWriteStatus() != BluetoothGatt.GATT_SUCCESS) {
                    getGattWriteStatus();
                    if(!IPCConstant.OTA_New_Flow)
                        Thread.sleep(PxiBleOTAhelper.getInstance().getWriteCheckDelay());
                    else
                        Thread.sleep(1);
                }
                resetGattWriteStatus();
                return;
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Same contract as the write wait, for reads: the legacy flow polls every 20 ms and the new
     * flow every 1 ms. There is no timeout, so it blocks until setGattReadStatus reports success.
     */
    private void checkGattReadIsSuccess() {
        // keep waiting even if the sleep is interrupted
        while (true) {
            try {
                while (getGattReadStatus() != BluetoothGatt.GATT_SUCCESS) {
                    if(!IPCConstant.OTA_New_Flow)
                        Thread.sleep(20);
                    else
                        Thread.sleep(1);
                }
                resetGattReadStatus();
                return;
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * A null characteristic is stored but leaves canExecute unchanged.
     */
    public void setPxiOTAcharacteristic(BluetoothGattCharacteristic pxiWriteGattCharacteristic){
        this.pxiOTAgattCharacteristic = pxiWriteGattCharacteristic;
        if(this.pxiOTAgattCharacteristic != null){
            this.canExecute = true;
        }
    }

    public void setOTAgatt(BluetoothGatt pxiDeviceBluetoothGatt){
        this.pxiDeviceBluetoothGatt = pxiDeviceBluetoothGatt;
    }

    /**
     * Every sending path except the firmware reset uses this. If the stack refuses to queue the
     * write, it reports the error and stops the timer, then returns without waiting. Callers carry
     * on, but any later wait loop that checks counterTimer then aborts. On success it blocks until
     * the write is confirmed.
     */
    private void writeCharacteristic(byte[] arr) {
        pxiOTAgattCharacteristic.setValue(arr);

        boolean status = pxiDeviceBluetoothGatt.writeCharacteristic(pxiOTAgattCharacteristic);
        if(!status){
            Log.d(TAG, "#####################"+Arrays.toString(arr));

            errorCallback.OnError();
            stoptCountTransimitTime();
            return;
        }
        this.checkGattWriteIsSuccess();
        Log.d(TAG, "send data from app arr: " + Arrays.toString(arr));
    }

    /**
     * Returns null when the read cannot be started. Otherwise it blocks until the read is
     * confirmed and returns the characteristic's cached value. Every check method treats null as a
     * failed step.
     */
    public byte[] readCharacteristic() {
        if (!pxiDeviceBluetoothGatt.readCharacteristic(pxiOTAgattCharacteristic)) return null;
        this.checkGattReadIsSuccess();

        byte[] arr = pxiOTAgattCharacteristic.getValue();
        Log.d(TAG, "data from device arr: " + Arrays.toString(arr));
        return arr;
    }

    /**
     * Handles the reply to INIT_OTA_NEW. The basic success condition is that byte 2 echoes the
     * opcode. For INIT_OTA_NEW, a reply of at least 18 bytes with bytes 3 and 4 equal to 0 and 1
     * switches on the new flow and fills the shared IPCConstant transfer parameters that task2
     * relies on. Any other reply switches the new flow off.
     */
    private boolean check_OTA_version(byte[] arr, byte opcode) {
        boolean check_status = (arr != null && arr.length > 2 && (arr[2]) == (opcode)) ? true : false;
        updateInfoContentOnUI(" ");
        switch (opcode) {

            case OTA_LE_CMD_INIT_OTA_NEW: {
                if (arr != null && arr.length >= 18 && arr[3] == 0 && arr[4] == 1) {
                    IPCConstant.OTA_New_Flow = true;
                    // Multi-byte fields arrive little-endian. For example, bytes 5 and 6 of 0x02
                    // and 0x00 give offset 2, and bytes 9 to 12 give max_object_size, the lowest
                    // byte first.
                    IPCConstant.offset = (short) (Util.getUint8((short) arr[6]) << 8 | Util.getUint8((short) arr[5]));
                    IPCConstant.crc = (short) (Util.getUint8((short) arr[8]) << 8 | Util.getUint8((short) arr[7]));
                    IPCConstant.max_object_size = Util.getUint8((short)arr[12])<<24 | Util.getUint8((short)arr[11])<<16 | Util.getUint8((short)arr[10]) << 8 | Util.getUint8((short) arr[9]);
                    IPCConstant.mtu_size = (short) (Util.getUint8((short) arr[14]) << 8 | Util.getUint8((short) arr[13]));
                    // The running checksum and success flag are cleared here, so each new
                    // negotiation starts task2 from a zero checksum.
                    IPCConstant.crc_current = 0;
                    IPCConstant.isSuccess = false;
                    IPCConstant._prn_threshold = (short) (Util.getUint8((short) arr[16]) << 8 | Util.getUint8((short) arr[15]));
                    IPCConstant.spec_check_result = (byte)Util.getUint8((short)arr[17]);

                    boolean version_check = PxiBleOTAhelper.getInstance().isEnableVersionCheck();
                    Log.d(TAG, "version_check: " + version_check);
                    // In Java && binds tighter than ||, so this reads as "matched" OR (version
                    // check disabled AND target not 0 AND force full spec). The next branch groups
                    // its conditions the same way, with target equal to 0.
                    if((IPCConstant.spec_check_result == OTA_SPEC_VERSION_MATCHED) ||
                    (!version_check) &&
                    (PxiBleOTAhelper.getInstance().getOtaTarget()!=0) &&
                    (IPCConstant.spec_check_result==OTA_SPEC_FORCE_FULL_SPEC)) {
                        IPCConstant.reconnect = false;
                        IPCConstant.spec_check_result =  OTA_SPEC_VERSION_MATCHED;
                    }
                    else if ((IPCConstant.spec_check_result == OTA_SPEC_VERSION_UNEXPECTED) ||
                    (!version_check) &&
                    (PxiBleOTAhelper.getInstance().getOtaTarget()==0) &&
                    (IPCConstant.spec_check_result == OTA_SPEC_FORCE_FULL_SPEC))  {
                        // A version mismatch, or a forced full spec on target 0 with checking
                        // disabled, sets reconnect, writes an empty payload and returns false. The
                        // break leaves the switch, which also skips enabling notifications.
                        IPCConstant.reconnect = true;
                        pxiOTAgattCharacteristic.setWriteType(WRITE_TYPE_DEFAULT);
                        writeCharacteristic(new byte[]{});
                        IPCConstant.spec_check_result = OTA_SPEC_VERSION_UNEXPECTED;
                        check_status = false;
                        break;
                    }
                    else if (IPCConstant.spec_check_result == OTA_SPEC_OUT_OF_BOUNDS) {
                        IPCConstant.reconnect = false;
                        updateInfoContentOnUI("OTA FW out of bounds ");
                        // The out-of-bounds, illegal and forced-full-spec-with-checking-enabled
                        // results each show a message, disconnect and return false.
                        pxiDeviceBluetoothGatt.disconnect();
                        check_status = false;
                        break;
                    }
                    else if(IPCConstant.spec_check_result == OTA_SPEC_ILLEGAL) {
                        IPCConstant.reconnect = false;
                        updateInfoContentOnUI("OTA process illegal ");
                        pxiDeviceBluetoothGatt.disconnect();
                        check_status = false;
                        break;
                     } else if(IPCConstant.spec_check_result == OTA_SPEC_FORCE_FULL_SPEC) {
                        IPCConstant.reconnect = false;
                        updateInfoContentOnUI("check version fail ");
                        pxiDeviceBluetoothGatt.disconnect();
                        check_status = false;
                        break;
                    }

                    // Only reached for an accepted spec result. Notifications must be on before
                    // task2 starts, because its object-create, receipt and upgrade waits all
                    // depend on flags set when notifications arrive.
                    pxiDeviceBluetoothGatt.setCharacteristicNotification(pxiOTAgattCharacteristic, true);
                    BluetoothGattDescriptor descriptor = pxiOTAgattCharacteristic.getDescriptor(UUID.fromString(""));
                    descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                    pxiDeviceBluetoothGatt.writeDescriptor(descriptor);
                    // Spins with no timeout until other code flags the descriptor write as done.
                    // The flag is then cleared so a later negotiation waits again.
                    while (!IPCConstant.descriptor_write_done) {
                        try {
                            Thread.sleep(1);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    IPCConstant.descriptor_write_done = false;
                }
                else {IPCConstant.OTA_New_Flow = false;}
                break;
            }
            default: {
                break;
            }
        }
        return check_status;
    }

    /**
     * Validates a command reply. GET_MTU needs at least 6 bytes with the opcode at index 2 and a
     * zero result at index 5; every other command needs at least 4 bytes with the opcode at index
     * 2 and a zero result at index 3. A failed GET_MTU only resets the MTU to 23, while any other
     * failure shows a step-specific message and disconnects.
     */
    private boolean checkOTAsetp(byte arr_read[], byte opcode) {
        boolean check_status = true;
        if (arr_read == null || arr_read.length < (opcode == OTA_CMD_GET_MTU ? 6 : 4) || (opcode == OTA_CMD_GET_MTU ? arr_read[2] != opcode || arr_read[5] != OTA_CMD_RESULT_GOOD : arr_read[2] != opcode || arr_read[3] != OTA_CMD_RESULT_GOOD)) {
            check_status = false;
        }

        if (opcode == OTA_CMD_GET_MTU) {
            if (check_status) {
                // Little-endian MTU from bytes 3 and 4. For example, 0xF7 and 0x00 give 247; a
                // reported 20 would be raised to 23.
                att_mtu_size = (arr_read[3] & 0xFF) | ((arr_read[4] & 0xFF) << 8);
                if (att_mtu_size < 23) {
                    att_mtu_size = 23;
                }
            } else {
                att_mtu_size = 23;
            }
            Log.d(TAG, "" + att_mtu_size);
        } else if (check_status == false) {
            // Opcodes not listed here, such as sector erase, still disconnect but post no message.
            switch (opcode) {
                case OTA_CMD_INIT_OTA:
                    updateInfoContentOnUI(IPCConstant.PXI_OTA_FAILURE_TEXT_OTA_INIT);
                    break;
                case OTA_CMD_FW_FAST_WRITE_SET:
                    updateInfoContentOnUI(IPCConstant.PXI_OTA_FAILURE_TEXT_OTA_SET_FW_INFO);
                    break;
                case OTA_CMD_SET_FW_ADDR:
                    updateInfoContentOnUI(IPCConstant.PXI_OTA_FAILURE_TEXT_OTA_SET_FW_INFO);
                    break;
                case OTA_CMD_FW_FLASH_ERASE:
                    updateInfoContentOnUI(IPCConstant.PXI_OTA_FAILURE_TEXT_OTA_FLASH_ERASE);
                    break;
                case OTA_CMD_FW_WRITE: {
                    updateInfoContentOnUI(IPCConstant.PXI_OTA_FAILURE_TEXT_OTA_FW_WRITE);
                    Log.d(TAG, "");
                    break;
                }
                case OTA_CMD_FW_UPGRADE:
                    updateInfoContentOnUI(IPCConstant.PXI_OTA_FAILURE_TEXT_OTA_FW_UPGRADE);
                    break;
                case OTA_CMD_SET_CONNECION_UPDATE_PARAM:
                    updateInfoContentOnUI(IPCConstant.PXI_OTA_FAILURE_TEXT_OTA_CONNECION_UPDATE);
                    break;
                case OTA_LE_CMD_INIT_OTA_NEW:
                    updateInfoContentOnUI(IPCConstant.PXI_OTA_FAILURE_TEXT_OTA_INIT_NEW);
                    break;
            }
            pxiDeviceBluetoothGatt.disconnect();
        }
        return check_status;
    }

    /**
     * The first command of task(): opcode 16 followed by a zero byte, then the reply must echo the
     * opcode with a good result.
     */
    private boolean initOTA(){
        byte arr[] = new byte[2];
        arr[0] = OTA_CMD_INIT_OTA;
        writeCharacteristic(arr);
        byte arr_read []= readCharacteristic();
        Log.d(TAG, "initOTA read data:" + Arrays.toString(arr_read));
        return checkOTAsetp(arr_read, OTA_CMD_INIT_OTA);
    }

    /**
     * Builds the 16-byte INIT_OTA_NEW request. Byte 0 is the opcode, bytes 1 to 4 are the source
     * file size (lowest byte first), byte 5 is the OTA target, and the file version bytes follow
     * from byte 6. For example, size 70000 (0x011170) is sent as 0x70, 0x11, 0x01, 0x00.
     */
    private boolean initOTAnew(){
        byte[] arr = new byte[16];
        int sourcefilesize = PxiBleOTAhelper.getInstance().getSourceFileSize();
        this.pxiOTAgattCharacteristic.setWriteType(WRITE_TYPE_DEFAULT);
        arr[0] = OTA_LE_CMD_INIT_OTA_NEW;
        arr[1] = (byte)(sourcefilesize & 0xFF);
        arr[2] = (byte)((sourcefilesize >> 8) & 0xFF);
        arr[3] = (byte)((sourcefilesize >> 16) & 0xFF);
        arr[4] = (byte)((sourcefilesize >> 24) & 0xFF);
        arr[5] = (byte)(PxiBleOTAhelper.getInstance().getOtaTarget());
        System.arraycopy(PxiBleOTAhelper.getInstance().getOtaFileVersion().getBytes(), 0, arr, 6, PxiBleOTAhelper.getInstance().getOtaFileVersion().length());
        writeCharacteristic(arr);

        byte arr_read [] = readCharacteristic();
        Log.d(TAG, "initOTAnew read data:" + Arrays.toString(arr_read));
        return check_OTA_version(arr_read, OTA_LE_CMD_INIT_OTA_NEW);
    }

    /**
     * Returns true when the file version string compares greater than the device's version, as
     * String.compareTo decides. It also returns true when the 5 version bytes taken from reply
     * bytes 4 to 8 do not have 0x2E at positions 1 and 3, which includes a reply shorter than 9
     * bytes, because then targetversion stays all zero.
     */
    private boolean OTAGetInfo(){
        byte arr[] = new byte[1];
        byte targetversion[] = new byte[5];
        String newfilever = PxiBleOTAhelper.getInstance().getOtaFileVersion();
        this.pxiOTAgattCharacteristic.setWriteType(WRITE_TYPE_DEFAULT);
        arr[0] = OTA_LE_CMD_INIT_GETINFO;
        writeCharacteristic(arr);
        byte arr_read[] = readCharacteristic();
        Log.d(TAG, "OTAGetInfo:" + Arrays.toString(arr_read));
        if (arr_read != null && arr_read.length >= 9) {
            System.arraycopy(arr_read,4, targetversion,0, 5);
        }
        Log.d(TAG, "TargetVersion:" + Arrays.toString(targetversion) + "fileversion" + newfilever);
        String targetversion_s = new String(targetversion);
        Log.d(TAG, "TargetVersion_s:" + targetversion_s + "result:" + newfilever.compareTo(targetversion_s));
        if((targetversion[1] == 0x2E) && (targetversion[3]==0x2E))
        {
            int newfilever_com = newfilever.compareTo(targetversion_s);
            if (newfilever_com > 0) {
                return true;
            } else {
                return false;
            }
        }
        else {return true;}
    }

    /**
     * Sends the 9-byte object-create request: the opcode, the starting byte index and
     * max_object_size, both four bytes with the lowest byte first. It then spins until the create
     * notification flag is set, clears the flag for the next object, and returns false only if the
     * timer has been stopped meanwhile.
     */
    private boolean OTACreate(int index){
        Log.d(TAG, "index: " + index + " IPCConstant.max_object_size: " + IPCConstant.max_object_size);
        byte arr[] = new byte[9];
        arr[0] = OTA_LE_CMD_OBJ_CREATE;
        arr[1] = (byte)(index & 0xFF);
        arr[2] = (byte)((index >> 8) & 0xFF);
        arr[3] = (byte)((index >> 16) & 0xFF);
        arr[4] = (byte)((index >> 24) & 0xFF);
        arr[5] = (byte)(IPCConstant.max_object_size & 0xFF);
        arr[6] = (byte)((IPCConstant.max_object_size >> 8) & 0xFF);
        arr[7] = (byte)((IPCConstant.max_object_size >> 16) & 0xFF);
        arr[8] = (byte)((IPCConstant.max_object_size >> 24) & 0xFF);
        currentExecuteOTAcommand = OTA_LE_CMD_OBJ_CREATE;
        Log.d("OTACreate", "arr: " + Arrays.toString(arr));
        writeCharacteristic(arr);
        while(!IPCConstant.notify_obj_create)
        {
            if (counterTimer == null)
                return false;
            try {
                Thread.sleep(1);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        IPCConstant.notify_obj_create = false;
        return true;
    }

    /**
     * The address and count arguments are not used in the payload. It writes an empty value, then
     * checks the reply against the sector-erase opcode.
     */
    private boolean startOTAsectorEraseFlash(int address, int num) {
        byte arr[] = new byte[0];
        currentExecuteOTAcommand = OTA_CMD_FW_SECTOR_ERASE;
        Log.i(TAG, "Sector Erase");
        writeCharacteristic(arr);
        byte arr_read[] = readCharacteristic();
        return checkOTAsetp(arr_read, OTA_CMD_FW_SECTOR_ERASE);
    }

    /**
     * Writes opcode 22 with a zero argument after a 10 ms pause, then waits a fixed 4 seconds
     * before reading the result, so the reply is read only after that delay.
     */
    private boolean startOTAeraseFlash() {
        byte arr[] = new byte[2];
        arr[0] = OTA_CMD_FW_FLASH_ERASE;
        arr[1] = 0x00;
        this.pxiOTAgattCharacteristic.setWriteType(WRITE_TYPE_DEFAULT);
        try {
            Thread.sleep(10);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        writeCharacteristic(arr);
        byte[] arr_read;
        try {
            Thread.sleep(4000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        arr_read = readCharacteristic();
        return checkOTAsetp(arr_read, OTA_CMD_FW_FLASH_ERASE);
    }

    /**
     * The address argument is not placed in the payload; the reply must echo opcode 17 with a good
     * result.
     */
    private boolean startOTASetFlashAddress(int address) {
        byte arr[] = new byte[0];
        currentExecuteOTAcommand = OTA_CMD_SET_FW_ADDR;
        Log.d("startOTASetFlashAddress", "arr: " + Arrays.toString(arr));
        writeCharacteristic(arr);
        byte arr_read[] = readCharacteristic();
        return checkOTAsetp(arr_read, OTA_CMD_SET_FW_ADDR);
    }

    private boolean startOTAFastWriteFlashSet(int length) {
        byte arr[] = new byte[0];
        Log.d(TAG, "CMD_FW_FAST_WRITE_SET Size: " + length);
        currentExecuteOTAcommand = OTA_CMD_FW_FAST_WRITE_SET;
        Log.d(TAG, "CMD_FW_FAST_WRITE_SET arr: " + Arrays.toString(arr));
        writeCharacteristic(arr);
        arr = readCharacteristic();
        Log.d(TAG, "CMD_FW_FAST_WRITE_SET:" + Arrays.toString(arr));
        return checkOTAsetp(arr, OTA_CMD_FW_FAST_WRITE_SET);
    }

    /**
     * Writes the file in chunks sized to the negotiated MTU with write-without-response, pausing
     * the helper's write delay after each one, then reads one final result for FW_WRITE.
     * startOTAGetMtu must run first so att_mtu_size reflects the link.
     */
    private boolean startFastWriteFlash(byte[] file, int break_address, int payload_size) {
        int current_offset = break_address;
        int packet_count = 0;
        byte[] temp = new byte[payload_size];
        // Three bytes of each ATT write go to the handle and opcode, and the rest is rounded down
        // to a multiple of 4. For example, MTU 23 gives 20, MTU 247 gives 244, and MTU 517 gives
        // 512, which the cap below lowers to 504.
        int single_size = ((this.att_mtu_size - 3) / 4) * 4;
        //一次要傳fastwrite資料的大小(MTU-3)byte.ATTRIB_HANDLE(2) + OPCODE(1) = 3
        if(single_size>=508){
        single_size=504;
        }
        // With break_address 0 the counter starts at 0, so the progress below runs from 1 up to
        // the chunk count.
        packet_count = current_offset / single_size;

        if (!startOTAFastWriteFlashSet(file.length-break_address)) return false;

        pxiOTAgattCharacteristic.setWriteType(WRITE_TYPE_NO_RESPONSE);

        ArrayList<byte[]> splitArray = splitArray(file,single_size);

        for(byte[] arr:splitArray){
            try {
                this.writeCharacteristic(arr);
                packet_count++;
                updateInfoTitleOnUI("Update to ..." + packet_count + "/" + splitArray.size());
                // Integer percentage. For example, packet 3 of 12 gives 25.
                updateProgressOnUI((packet_count * 100 / splitArray.size()));
                Thread.sleep(PxiBleOTAhelper.getInstance().getWriteDelay());
            }
            catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        byte[] arr_read = readCharacteristic();
        Log.d(TAG, "CMD_FW_WRITE:" + Arrays.toString(arr_read));
        return checkOTAsetp(arr_read, OTA_CMD_FW_WRITE);
    }

    private void updateProgressOnUI(int value){
        Message msg = new Message();
        msg.what = 8;
        msg.obj = value;
        mUIhandler.sendMessage(msg);
    }

    /**
     * fw_size and crc are not encoded; the empty write's reply must echo the upgrade opcode.
     */
    private boolean startOTAupgradeFlash(int fw_size, int crc) {
        byte arr[] = new byte[0];
        writeCharacteristic(arr);
        byte[] arr_read;
        arr_read = readCharacteristic();
        return checkOTAsetp(arr_read, OTA_CMD_FW_UPGRADE);
    }

    /**
     * A failure here is tolerated by task(), because checkOTAsetp falls back to the 23-byte MTU.
     */
    private boolean startOTAGetMtu() {
        byte arr[] = new byte[0];
        writeCharacteristic(arr);
        byte[] arr_read;
        arr_read = readCharacteristic();
        return checkOTAsetp(arr_read, OTA_CMD_GET_MTU);
    }

    /**
     * Sends directly through BluetoothGatt with write-without-response, bypassing
     * writeCharacteristic. No error callback runs and no status wait happens, since no write
     * confirmation is awaited.
     */
    private void startOTAfwReset() {
        pxiOTAgattCharacteristic.setValue(new byte[]{});
        pxiOTAgattCharacteristic.setWriteType(WRITE_TYPE_NO_RESPONSE);
        pxiDeviceBluetoothGatt.writeCharacteristic(pxiOTAgattCharacteristic);
        Log.d(TAG, "CMD FW MCU RESET");
    }

    /**
     * The interval, latency and timeout arguments are not encoded in the payload; success depends
     * only on the echoed opcode and result.
     */
    private boolean startRemoteDeviceConnectionUpdate(short conn_min, short conn_max, short latency, short timeout){
        byte arr[] = new byte[0];
        Log.d(TAG, "ConnectionUpdate arr: " + Arrays.toString(arr));
        this.pxiOTAgattCharacteristic.setWriteType(WRITE_TYPE_DEFAULT);
        writeCharacteristic(arr);
        byte[] arr_read;
        arr_read = readCharacteristic();
        return checkOTAsetp(arr_read, OTA_CMD_SET_CONNECION_UPDATE_PARAM);
    }

    /**
     * Runs the INIT_OTA_NEW negotiation. This must finish before task2, because task2 reads the
     * offset, object size, MTU, checksum and receipt threshold it stores.
     */
    public void ota_version_check() {
        Log.d(TAG, "OTA Version Check");
        if(!initOTAnew()) { Log.d(TAG, "initOTAnew fail: "); return; }
    }

    /**
     * Legacy sequence in which each step must succeed before the next, and a failed step returns
     * early after checkOTAsetp has already disconnected. The order is init, MTU query, erase,
     * connection update, address, data, upgrade, then reset. The MTU query comes before the data
     * write because the chunk size depends on it.
     */
    public void task() {
        int crc = PxiBleOTAhelper.getInstance().getSourceFileCRC();

        Log.d(TAG, "");
        updateInfoTitleOnUI(IPCConstant.UI_BLE_STATUS_TEXT_OTA_INIT);
        if(!initOTA()) return;

        Log.d(TAG, "Erase flash");
        updateInfoTitleOnUI(IPCConstant.UI_BLE_STATUS_TEXT_OTA_FLASH_ERASE);

        if(!startOTAGetMtu()) Log.d(TAG, "Get MTU Fail");
        // Erase flash
        boolean erased;
        if(break_address!=0) {
            // Rounds down to a 4 KB sector boundary, for example 5000 to 4096. num is the file
            // length in 4 KB sectors rounded up, so a 10000-byte file gives 2 plus 1 for the
            // remainder, 3 sectors, of which 3 minus 1 are passed to the sector-erase step.
            break_address=(break_address>>12)<<12;
            int num=(PxiBleOTAhelper.getInstance().getSourceFile().length)>>12;
            if((PxiBleOTAhelper.getInstance().getSourceFile().length & 0x000FFF) !=0)
            num = num +1;
            erased = startOTAsectorEraseFlash(break_address, (num-(break_address>>12)));
            Log.d(TAG, "startOTAsectorEraseFlash");
        }
        else
        {
            erased = startOTAeraseFlash();
            Log.d(TAG, "startOTAeraseFlash");
        }
        if (!erased) return;

        //Set Connection Update Parameter
        Log.d(TAG, "OTA Start Connection Update");
        if (!startRemoteDeviceConnectionUpdate((short) 6, (short) 9, (short) 100, (short) 300)) return;

        // set info to target device
        Log.d(TAG, "Set FW info");
        updateInfoTitleOnUI(IPCConstant.UI_BLE_STATUS_TEXT_OTA_SET_FLASH_ADDR);
        if(!startOTASetFlashAddress(break_address)) return;

        // fast write flash
        try {
            Thread.sleep(10);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        if(!startFastWriteFlash(PxiBleOTAhelper.getInstance().getSourceFile(), break_address, PxiBleOTAhelper.getInstance().getPayloadSize())) {
            Log.d(TAG, "");
            return;
        }

        int length = PxiBleOTAhelper.getInstance().getSourceFile().length;
        Log.d(TAG, "Data transfer OK, LEN " + length + "" + crc + ", wait for FW updating...");
        updateInfoTitleOnUI("Data transfer OK, LEN " + length + "" + crc + ", wait for FW updating...");

        if(!startOTAupgradeFlash(length, crc)) return;
        startOTAfwReset();

        // A fixed 3-second pause follows the reset write, so task() returns only after that delay.
        try {
            Thread.sleep(3000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

    }

    /**
     * Object-based transfer. It resumes at the byte offset the device reported and creates one
     * object of up to max_object_size bytes at a time. Each object is filled with MTU-sized
     * writes, and after every _prn_threshold packets, at the end of each object and at the end of
     * the file it waits for a receipt notification. It then sends the upgrade command and waits
     * for its notification. It returns false on bad parameters, a stopped timer, a checksum
     * mismatch or an incomplete transfer.
     */
    public boolean task2() {
        int length = PxiBleOTAhelper.getInstance().getSourceFileSize();
        PxiBleOTAhelper.getInstance().getOtaFileVersion();
        int crc = PxiBleOTAhelper.getInstance().getSourceFileCRC();
        // The multiplication is done in long so an overflowing product cannot slip past the check.
        // A resume point at or past the file end is rejected, because then there would be nothing
        // to send.
        if (IPCConstant.offset < 0 || IPCConstant.max_object_size <= 0 || IPCConstant.mtu_size <= 0
                || (long) IPCConstant.offset * IPCConstant.max_object_size >= length) {
            Log.d(TAG, "invalid transfer parameters from device");
            return false;
        }
        // Example: offset 2 with 4096-byte objects resumes at byte 8192. With MTU 244 and a
        // 10000-byte file, the first packet is min(244, 4096, 1808) = 244 bytes.
        int index = (IPCConstant.offset * IPCConstant.max_object_size);
        int volume = Math.min(Math.min((int) IPCConstant.mtu_size, (int) IPCConstant.max_object_size), length - index);
        int all_size = 0;

        Log.d(TAG, "OTA init New");
        updateInfoTitleOnUI(IPCConstant.UI_BLE_STATUS_TEXT_OTA_INIT); // This flow is INIT_NEW

        // Any stage that sees the retransmit flag stops sending; the index check after the loop
        // then makes the method return false.
        while(!IPCConstant.ota_retransmit)
            {
                Log.d("", "OTA create");//This part performs OTA Get Object Create
                this.pxiOTAgattCharacteristic.setWriteType(WRITE_TYPE_DEFAULT);
                if (!OTACreate(index)) return false;

                Log.d("", "OTA write");//This part performs sending file
                this.pxiOTAgattCharacteristic.setWriteType(WRITE_TYPE_NO_RESPONSE);
                byte prn = 0;
                while (!IPCConstant.ota_retransmit)
                {
                    byte[] arr = new byte[volume];
                    System.arraycopy(PxiBleOTAhelper.getInstance().getSourceFile(), index, arr, 0, volume);
                    for(int i=0; i<volume; i++){
                        // The running checksum is the sum of the unsigned byte values, truncated
                        // to 16 bits, and is compared with the device's checksum at each receipt
                        // notification.
                        IPCConstant.crc_current = (short)(IPCConstant.crc_current + Util.getUint8((short)arr[i]));
                    }
                    Log.d(TAG, "crc_current = " + IPCConstant.crc_current);
                    writeCharacteristic(arr);
                    prn++;
                    index = index + volume;
                    all_size = all_size + volume;
                    try {
                        updateInfoTitleOnUI("Update to ..." + index + "/" + length);
                        updateProgressOnUI((int)(((double)index / (double)length) * 100));
                        // wait for the receipt notification at the threshold, at the end of an object or of the file
                        while ((prn >= IPCConstant._prn_threshold) || (all_size == IPCConstant.max_object_size) || (index == length))
                        {
                            if (counterTimer == null)
                                return false;
                            if (IPCConstant.notify_prn)
                            {
                                if (IPCConstant.crc != IPCConstant.crc_current)
                                {
                                    Log.d(TAG, IPCConstant.crc + ", crc_current: " + IPCConstant.crc_current);
                                    return false;
                                }
                                IPCConstant.notify_prn = false;
                                prn = 0;
                                break;
                            }
                            if (IPCConstant.ota_retransmit)
                                break;
                            Thread.sleep(1);
                        }
                    }
                    catch (InterruptedException e){e.printStackTrace(); continue;}

                    // Keeps each object's byte count exactly at max_object_size. For example,
                    // after 16 packets of 244 bytes (3904 bytes) the next packet shrinks to 192 so
                    // the object closes at 4096, and it is trimmed further if fewer file bytes
                    // remain.
                    if ((index != length) && (all_size != IPCConstant.max_object_size)) {
                        if ((IPCConstant.max_object_size - all_size) < IPCConstant.mtu_size) {
                            volume = IPCConstant.max_object_size - all_size;
                            if (volume > (length - index)) volume = length - index;
                        } else {
                            volume = ((length-index) >= (int)IPCConstant.mtu_size)?(int)IPCConstant.mtu_size : (length-index);
                        }
                        continue;
                    }

                    if (IPCConstant.ota_retransmit) break;
                    // The object is complete: its checksum is saved, the packet size is reset for
                    // the next object, and control returns to the outer loop, which issues a new
                    // object-create at the current index.
                    IPCConstant.crc_last_object = IPCConstant.crc_current;
                    volume = ((length-index) >= (int)IPCConstant.mtu_size)?(int)IPCConstant.mtu_size : (length-index);
                    all_size = 0;
                    break;
                }
                if(index==length) break;
            }
        if (index != length) return false;

        // Upgrade request: the opcode, the file length in four bytes and the 16-bit file CRC, both
        // lowest byte first, then the version bytes from byte 7. The method waits for the upgrade
        // notification, clears that flag, then sends one empty write before reporting success.
        byte[] arr = new byte[17]; // This part performs OTA Set Upgrade Flash
        arr[0] = OTA_CMD_FW_UPGRADE;
        arr[1] = (byte)(length & 0xFF);
        arr[2] = (byte)((length & 0xFF00) >> 8);
        arr[3] = (byte)((length & 0xFF0000) >> 16);
        arr[4] = (byte)((length & 0xFF000000) >> 24);
        arr[5] = (byte)(crc & 0xFF);
        arr[6] = (byte)((crc & 0xFF00) >> 8);
        System.arraycopy(PxiBleOTAhelper.getInstance().getOtaFileVersion().getBytes(), 0, arr, 7, PxiBleOTAhelper.getInstance().getOtaFileVersion().length());
        writeCharacteristic(arr);
        while(!IPCConstant.notify_upgrade)
        {
            if (counterTimer == null)
                return false;
            try {
            Thread.sleep(1);
            } catch (InterruptedException e) {
            e.printStackTrace();
            }
        }
        IPCConstant.notify_upgrade = false;
        writeCharacteristic(new byte[]{});
        return true;
    }

    /**
     * Message code 0 carries the title text, code 1 the content text, code 4 the timer text and
     * code 8 the integer progress. The handler must tell them apart by these codes.
     */
    private void updateInfoTitleOnUI(String text){
        Message msg = new Message();
        msg.what = 0;
        msg.obj = text;
        mUIhandler.sendMessage(msg);
    }

    private void updateInfoContentOnUI(String text){
        Message msg = new Message();
        msg.what = 1;
        msg.obj = text;
        mUIhandler.sendMessage(msg);
    }

    private void updateInfoTimerCountOnUI(String text){
        Message msg = new Message();
        msg.what = 4;
        msg.obj = text;
        mUIhandler.sendMessage(msg);
    }

    /**
     * Returns null for a non-positive chunk size. Otherwise it cuts the array into consecutive
     * copies of perSize bytes, with a shorter final piece for any remainder; for example, 50 bytes
     * at 20 gives pieces of 20, 20 and 10.
     */
    private ArrayList<byte[]> splitArray(byte[] arrayToSplit, int perSize){

        if(perSize <=0){

            return null;
        }
        //获得分割后数组的个数
        int parts = arrayToSplit.length%perSize>0?arrayToSplit.length/perSize+1:arrayToSplit.length/perSize;
        ArrayList<byte[]> splitArray=new ArrayList<>();

        // Only whole pieces are copied in this loop, so when there is a remainder the last,
        // partial piece is appended separately below.
        int stop = arrayToSplit.length%perSize>0?parts-1:parts;
        for(int i=0;i<stop;i++){

            byte[] sub=Arrays.copyOfRange(arrayToSplit,i*perSize,i*perSize+perSize);
            splitArray.add(sub);
        }
        if(arrayToSplit.length%perSize>0){

            byte[] sub=Arrays.copyOfRange(arrayToSplit,(parts-1)*perSize,(parts-1)*perSize+(arrayToSplit.length%perSize));
            splitArray.add(sub);
        }
        return splitArray;
    }

}
