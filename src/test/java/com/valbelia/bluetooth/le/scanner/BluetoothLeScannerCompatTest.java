/*
 * Checks both halves of the compat scanner: ScanRecord.parseFromBytes decoding raw advertising
 * data, and BluetoothLeScannerCompat forwarding platform scan results. The scan half works through
 * Robolectric's shadow adapter and scanner. The test takes the platform callback that the compat
 * scanner registered, feeds it a result, and reads what reaches its own ScanCallback. stopScan
 * must then unregister that platform callback.
 */
package com.valbelia.bluetooth.le.scanner;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.os.ParcelUuid;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BluetoothLeScannerCompatTest {
    // flags; 16-bit service 0xFEE7; name "W1"; manufacturer 0x0102 -> 0A 0B; then a structure cut short
    static final byte[] ADVERTISEMENT = {2, 0x01, 0x06, 3, 0x03, (byte) 0xE7, (byte) 0xFE, 3, 0x09, 'W', '1',
            5, (byte) 0xFF, 0x02, 0x01, 0x0A, 0x0B, 9, 0x16, 1};

    @Test
    public void scanHandsOnPlatformResultsWithTheirAdvertisementParsed() {
        // The UUID bytes E7 FE are little-endian, giving 0xFEE7 inside the Bluetooth base UUID,
        // and the manufacturer id bytes 02 01 likewise give 0x0102; the last structure claims 9
        // bytes with only 2 left, yet the fields before it still come back.
        ScanRecord record = ScanRecord.parseFromBytes(ADVERTISEMENT);
        assertEquals("W1", record.getDeviceName());
        assertEquals(List.of(ParcelUuid.fromString("0000FEE7-0000-1000-8000-00805F9B34FB")), record.getServiceUuids());
        assertArrayEquals(new byte[] {0x0A, 0x0B}, record.getManufacturerSpecificData(0x0102));
        assertNull(record.getManufacturerSpecificData(0x0103));
        // A null input yields null, not an empty record.
        assertNull(ScanRecord.parseFromBytes(null));

        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        List<ScanResult> results = new ArrayList<>();
        ScanCallback callback = new ScanCallback() {
            @Override
            public void onScanResult(int callbackType, ScanResult result) {
                results.add(result);
            }
        };
        // The result fed in below carries the name W1, which matches this filter.
        BluetoothLeScannerCompat.getScanner().startScan(List.of(new ScanFilter.Builder().setDeviceName("W1").build()),
                new ScanSettings.Builder().setScanMode(2).build(), callback);
        // Robolectric's shadow scanner keeps the platform callbacks registered with it, and the
        // single one present is the compat scanner's wrapper.
        android.bluetooth.le.ScanCallback platform = shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks().iterator().next();
        platform.onScanResult(1, new android.bluetooth.le.ScanResult(adapter.getRemoteDevice("00:11:22:33:44:77"),
                android.bluetooth.le.ScanRecord.parseFromBytes(ADVERTISEMENT), -50, 9L));
        // Exactly one converted result arrives, carrying over the address, the RSSI and the parsed
        // name from the platform object.
        assertEquals(1, results.size());
        assertEquals("00:11:22:33:44:77", results.get(0).getDevice().getAddress());
        assertEquals(-50, results.get(0).getRssi());
        assertEquals("W1", results.get(0).getScanRecord().getDeviceName());

        BluetoothLeScannerCompat.getScanner().stopScan(callback);
        // stopScan must remove the wrapper from the platform scanner, leaving none registered.
        assertTrue(shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks().isEmpty());
    }
}
