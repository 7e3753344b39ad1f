/*
 * Checks MacAddressUtils address arithmetic and the scanner it creates. scan blocks until a result
 * for the wanted address arrives, passes over results for other addresses and has unregistered its
 * callback when it returns. A background thread plays the watch, delivering results through the
 * shadow LE scanner once scan has registered its callback.
 */
package com.obvelio.fundo.dfu.internal.scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.ScanCallback;
import com.valbelia.bluetooth.le.scanner.ScanResult;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBluetoothLeScanner;

/** After a reboot into DFU mode the watch is looked for again, at its address plus one. */
@RunWith(RobolectricTestRunner.class)
public class ModernDeviceScannerTest {
    @Test
    public void scanWaitsForTheDeviceAtTheNextAddress() throws Exception {
        // Only the last byte changes: it wraps from FF to 00 and back without carrying into the
        // byte before it.
        assertEquals("00:11:22:33:44:00", MacAddressUtils.incrementAddress("00:11:22:33:44:FF"));
        assertEquals("00:11:22:33:44:FF", MacAddressUtils.decrementAddress("00:11:22:33:44:00"));

        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setState(BluetoothAdapter.STATE_ON);
        shadowOf(adapter).setEnabled(true);
        ShadowBluetoothLeScanner shadow = shadowOf(adapter.getBluetoothLeScanner());
        String dfuAddress = MacAddressUtils.incrementAddress("00:11:22:33:44:55");
        // Results must come from another thread because scan blocks the test thread until it finds
        // one.
        Thread device = new Thread(() -> {
            try {
                while (shadow.getScanCallbacks().isEmpty()) Thread.sleep(5);
                ScanCallback callback = shadow.getScanCallbacks().iterator().next();
                // This first result is at the watch's original address and must be passed over.
                callback.onScanResult(1, new android.bluetooth.le.ScanResult(adapter.getRemoteDevice("00:11:22:33:44:55"), null, -40, 1L));
                callback.onScanResult(1, new android.bluetooth.le.ScanResult(adapter.getRemoteDevice(dfuAddress), null, -45, 2L));
            } catch (InterruptedException ignored) {
                // the test ends
            }
        });
        device.start();
        long start = System.currentTimeMillis();
        ScanResult found = MacAddressUtils.createScanner().scan(dfuAddress);
        assertEquals("00:11:22:33:44:56", found.getDevice().getAddress());
        assertEquals(-45, found.getRssi());
        // Returning within SCAN_TIMEOUT_MS shows that scan ended on the match rather than by
        // timing out.
        assertTrue(System.currentTimeMillis() - start < DeviceScanner.SCAN_TIMEOUT_MS);
        assertTrue(shadow.getScanCallbacks().isEmpty());
    }
}
