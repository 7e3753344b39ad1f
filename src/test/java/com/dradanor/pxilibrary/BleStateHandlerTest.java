/*
 * Drives the update handler over a Robolectric GATT connection whose callbacks go to PxiOtaPeer.
 * connect() stores the service and characteristic UUIDs and two delays in shared preferences, then
 * loads a 300-byte firmware into the helper singleton. It also routes UI messages to their own
 * thread, and announcing the connection starts the flow. Each test waits for a UI message with a
 * timeout and then checks the messages and the peer's recorded writes. The helper singleton and
 * IPCConstant statics are shared across tests.
 */
package com.dradanor.pxilibrary;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothGatt;

/**
 * The PXI update over a GATT link to the stand-in peer. The blanked literals of PxiBleOTAexecuter
 * decide where it stops: the old flow at the first empty command the peer must answer (connection
 * update), the new flow at the notification setup (the empty descriptor UUID).
 */
@RunWith(RobolectricTestRunner.class)
public class BleStateHandlerTest {
    static final UUID SERVICE = UUID.fromString("0000fee0-0000-1000-8000-00805f9b34fb");
    static final UUID CHARACTERISTIC = UUID.fromString("0000fee1-0000-1000-8000-00805f9b34fb");

    /**
     * Synchronized because the UI thread adds entries while the test thread polls the list.
     */
    private final List<String> ui = Collections.synchronizedList(new ArrayList<>());
    /**
     * Stays 0, GATT_SUCCESS, unless a test sets it before connect; the shadow returns it as the
     * result of characteristic writes.
     */
    private int writeResult;

    private PxiOtaPeer connect(byte[] initNewReply) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        context.getSharedPreferences(IPCConstant.PXI_BLE_CONFIG, Context.MODE_PRIVATE).edit()
                .putString(IPCConstant.PXI_OTA_SERVICE_UUID, SERVICE.toString())
                .putString(IPCConstant.PXI_OTA_CHARACTERISTIC_UUID, CHARACTERISTIC.toString())
                .putLong(IPCConstant.PXI_OTA_WRITE_CHECK_DELAY, 1).putLong(IPCConstant.PXI_OTA_WRITE_DELAY, 1).commit();
        File firmware = File.createTempFile("pxi", ".bin");
        // 300 zero bytes; the init command is later checked to carry this size.
        Files.write(firmware.toPath(), new byte[300]);
        PxiBleOTAhelper.getInstance().load(context, firmware.getPath(), "1.0.2");

        HandlerThread uiThread = new HandlerThread("ui");
        uiThread.start();
        BleStateHandler handler = new BleStateHandler();
        // Each message is recorded as "what:obj", the form the tests search for, such as "1:"
        // followed by a failure text.
        handler.setUIhadler(new Handler(uiThread.getLooper(), msg -> ui.add(msg.what + ":" + msg.obj)));
        handler.setContext(context);
        // The handler is the GATT callback at connect; the shadow's callback is then replaced by
        // the peer, which is given the handler.
        BluetoothGatt gatt = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55").connectGatt(context, false, handler);
        PxiOtaPeer peer = new PxiOtaPeer(SERVICE, CHARACTERISTIC, handler, initNewReply);
        ShadowBluetoothGatt shadow = shadowOf(gatt);
        shadow.setGattCallback(peer);
        shadow.setWriteCharacteristicResult(writeResult);
        shadow.addDiscoverableService(peer.service);
        // The connection is announced by calling the peer directly on the test thread.
        peer.onConnectionStateChange(gatt, BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
        return peer;
    }

    private void await(String message, long millis) throws InterruptedException {
        // Returns when the message arrives or when time runs out, without failing, so each test's
        // assertions decide the outcome.
        long end = System.currentTimeMillis() + millis;
        while (!ui.contains(message) && System.currentTimeMillis() < end) Thread.sleep(20);
    }

    @Test
    public void oldFlowErasesAndStopsAtTheEmptyConnectionUpdate() throws Exception {
        PxiOtaPeer peer = connect(new byte[] {0, 0, IPCConstant.CMD_FW_INIT_NEW, 1});
        await("1:" + IPCConstant.PXI_OTA_FAILURE_TEXT_OTA_CONNECION_UPDATE, 15000);

        assertTrue(ui.contains("0:" + IPCConstant.UI_BLE_STATUS_TEXT_FIND_SERVICE));
        assertTrue(ui.contains("0:" + IPCConstant.UI_BLE_STATUS_TEXT_OTA_FLASH_ERASE));
        assertTrue(ui.toString(), ui.contains("1:" + IPCConstant.PXI_OTA_FAILURE_TEXT_OTA_CONNECION_UPDATE));
        byte[] initNew = peer.writes.get(0);
        assertEquals(IPCConstant.CMD_FW_INIT_NEW, initNew[0]);
        // Bytes 1 and 2 hold the firmware length little-endian: 300 is 0x012C, so 0x2C then 0x01.
        assertEquals(300, initNew[1] & 0xFF | (initNew[2] & 0xFF) << 8);
        assertArrayEquals(new byte[] {IPCConstant.CMD_FW_INIT, 0}, peer.writes.get(1));
        assertArrayEquals(new byte[0], peer.writes.get(2));
        assertArrayEquals(new byte[] {IPCConstant.CMD_FW_ERASE, 0}, peer.writes.get(3));
        assertArrayEquals(new byte[0], peer.writes.get(4));
        // Exactly five writes in this order: init-new, init, an empty write, erase and another
        // empty write.
        assertEquals(5, peer.writes.size());

        // Loading a path that does not exist leaves the shared helper with no source file and a
        // CRC of 0.
        PxiBleOTAhelper.getInstance().load(RuntimeEnvironment.getApplication(), "/no/such/firmware.bin", "1.0.3");
        assertEquals(null, PxiBleOTAhelper.getInstance().getSourceFile());
        assertEquals(0, PxiBleOTAhelper.getInstance().getSourceFileCRC());
    }

    @Test
    public void aRefusedWriteIsReportedAndTheUpdateGoesOnToItsFailureInsteadOfWaiting() throws Exception {
        // Every characteristic write is refused, so the peer records none, while the error and the
        // init failure still reach the UI.
        writeResult = BluetoothGatt.GATT_FAILURE;
        PxiOtaPeer peer = connect(new byte[] {0, 0, IPCConstant.CMD_FW_INIT_NEW, 1});
        await("1:" + IPCConstant.PXI_OTA_FAILURE_TEXT_OTA_INIT, 5000);

        assertTrue(ui.toString(), ui.contains("1:some error"));
        assertTrue(ui.toString(), ui.contains("1:" + IPCConstant.PXI_OTA_FAILURE_TEXT_OTA_INIT));
        assertEquals(0, peer.writes.size());
    }

    @Test
    public void newFlowStopsAtTheNotificationSetup() throws Exception {
        // The test expects this reply to switch on the new flow and set the maximum object size to
        // 128.
        byte[] reply = {0, 0, IPCConstant.CMD_FW_INIT_NEW, 0, 1, 0, 0, 0, 0, (byte) 128, 0, 0, 0, (byte) 128, 0, 2, 0, IPCConstant.OTA_SPEC_CHECK_OK};
        PxiOtaPeer peer = connect(reply);
        // Waits the full 1.5 s for a message that never comes, giving the flow time to reach where
        // it stops.
        await("never", 1500);

        assertTrue(IPCConstant.OTA_New_Flow);
        assertEquals(128, IPCConstant.max_object_size);
        assertEquals(1, peer.writes.size());
        // No UI message with what 8 may appear.
        assertTrue(ui.toString(), ui.stream().noneMatch(m -> m.startsWith("8:")));
    }
}
