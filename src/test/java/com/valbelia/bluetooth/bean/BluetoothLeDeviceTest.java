/*
 * Builds raw advertisements byte by byte, parses them with the SDK's ScanRecord and checks what
 * BluetoothLeDevice derives from them: name, device type, pairing flag, DFU mode, RSSI, and the
 * raw record kept through a Parcel. Each test varies only the name, the 16-bit service, the
 * manufacturer id and the manufacturer data.
 */
package com.valbelia.bluetooth.bean;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.os.Parcel;

import com.valbelia.bluetooth.le.scanner.ScanRecord;
import com.valbelia.bluetooth.le.scanner.ScanResult;

import java.io.ByteArrayOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A scanned watch described from its advertisement: name, type, pairing and DFU mode. */
@RunWith(RobolectricTestRunner.class)
public class BluetoothLeDeviceTest {
    static final String ADDRESS = "C0:11:22:33:44:55";
    final BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(ADDRESS);

    /**
     * Writes three AD structures in order, each a length byte that counts its type byte, then the
     * type: 0x09 for the complete name, 0x03 for the 16-bit service list and 0xFF for manufacturer
     * data. Ids are written low byte first, so 0xFEA0 becomes A0 FE; the name's length is its char
     * count, which matches its bytes only for one-byte characters.
     */
    static byte[] advertisement(String name, int service16, int manufacturer, byte[] data) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(name.length() + 1);
        out.write(0x09);
        out.writeBytes(name.getBytes());
        out.writeBytes(new byte[] {3, 0x03, (byte) service16, (byte) (service16 >> 8)});
        // The length is the data plus three bytes (the type and the two id bytes), so the six-byte
        // address gives 9.
        out.write(data.length + 3);
        out.write(0xFF);
        out.writeBytes(new byte[] {(byte) manufacturer, (byte) (manufacturer >> 8)});
        out.writeBytes(data);
        return out.toByteArray();
    }

    @Test
    public void aKctWatchAdvertisingItsAddressIsALeWatchThatPairsWhenAsked() {
        byte[] mac = {(byte) 0xC0, 0x11, 0x22, 0x33, 0x44, 0x55};
        ScanRecord record = ScanRecord.parseFromBytes(advertisement("KW19", 0xFEA0, 0x0056, mac));
        BluetoothLeDevice watch = new BluetoothLeDevice(new ScanResult(device, record, -60, 0));
        assertEquals("KW19", watch.getName());
        assertEquals(BluetoothLeDevice.DEVICE_TYPE_BLE, watch.getDeviceType());
        assertTrue(watch.isLe() && watch.isKctLeCategory());
        assertEquals(Boolean.FALSE, watch.shouldPairBeforeConnectGatt2());
        assertFalse(watch.isDfuMode());
        assertEquals(-60, watch.getRssi());

        // another watch's address in the data: not this watch
        byte[] other = {1, 2, 3, 4, 5, 6};
        // Only the manufacturer data differs from the first record, so the unknown type follows
        // from that address not matching ADDRESS.
        ScanRecord foreign = ScanRecord.parseFromBytes(advertisement("KW19", 0xFEA0, 0x0056, other));
        assertEquals(BluetoothLeDevice.DEVICE_TYPE_UNKNOWN, new BluetoothLeDevice(new ScanResult(device, foreign, -60, 0)).getDeviceType());

        // built from the raw advertisement alone, it keeps that advertisement through a parcel
        byte[] raw = advertisement("KW19", 0xFEA0, 0x0056, mac);
        Parcel parcel = Parcel.obtain();
        new BluetoothLeDevice(device, -60, raw).writeToParcel(parcel, 0);
        // The parcel must be rewound to position 0 before CREATOR can read back what writeToParcel
        // wrote.
        parcel.setDataPosition(0);
        assertArrayEquals(raw, BluetoothLeDevice.CREATOR.createFromParcel(parcel).getScanRecord());
    }

    @Test
    public void aWatchInDfuModeIsToldByItsNameOrItsOnlyService() {
        ScanRecord sifli = ScanRecord.parseFromBytes(advertisement("SiFli_DFU", 0x1234, 0x0001, new byte[0]));
        assertTrue(new BluetoothLeDevice(new ScanResult(device, sifli, -50, 0)).isDfuMode());
        // The same service and manufacturer under an ordinary name give no DFU mode, so service
        // 0x1234 alone did not mark the first record.
        ScanRecord named = ScanRecord.parseFromBytes(advertisement("KW19", 0x1234, 0x0001, new byte[0]));
        assertFalse(new BluetoothLeDevice(new ScanResult(device, named, -50, 0)).isDfuMode());
    }
}
