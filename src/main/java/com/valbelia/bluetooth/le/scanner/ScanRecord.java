/*
 * Parses raw advertisement bytes into service UUIDs, a local name and manufacturer data keyed by
 * company id. parseFromBytes walks the length-type-value structures once, and the getters return
 * what it collected.
 */
package com.valbelia.bluetooth.le.scanner;

import android.os.ParcelUuid;
import android.util.SparseArray;

import androidx.annotation.Nullable;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * An advertisement's data: the length-type-value structures of the Bluetooth core specification
 * (service UUIDs, local name, manufacturer data).
 */
public class ScanRecord {
    /**
     * The Bluetooth base UUID. A 16-bit or 32-bit UUID is widened by adding its value, shifted
     * left by 32, to the top half of this base.
     */
    private static final UUID BASE_UUID = UUID.fromString("00000000-0000-1000-8000-00805F9B34FB");

    /**
     * The raw advertisement, returned unchanged by getBytes.
     */
    private final byte[] bytes;
    private final List<ParcelUuid> serviceUuids;
    private final SparseArray<byte[]> manufacturerData;
    @Nullable
    private final String deviceName;

    private ScanRecord(byte[] bytes, List<ParcelUuid> serviceUuids, SparseArray<byte[]> manufacturerData, @Nullable String deviceName) {
        this.bytes = bytes;
        this.serviceUuids = serviceUuids;
        this.manufacturerData = manufacturerData;
        this.deviceName = deviceName;
    }

    /**
     * The record of the advertisement bytes; null for none. A structure that runs past the end
     * ends the parse, keeping what was read before it.
     */
    @Nullable
    public static ScanRecord parseFromBytes(@Nullable byte[] bytes) {
        if (bytes == null) {
            return null;
        }
        List<ParcelUuid> uuids = new ArrayList<>();
        SparseArray<byte[]> manufacturerData = new SparseArray<>();
        String name = null;
        int at = 0;
        while (at < bytes.length) {
            // The length counts the type byte plus the data. For bytes 02 01 06, the length is 2,
            // the type is 0x01 with one data byte, and the next structure starts three bytes on.
            int length = bytes[at] & 0xFF;
            // A zero length marks padding and ends the walk. So does a structure that claims more
            // bytes than remain.
            if (length == 0 || at + 1 + length > bytes.length) {
                break;
            }
            int type = bytes[at + 1] & 0xFF;
            int data = at + 2, dataLength = length - 1;
            // Types 0x02 and 0x03 carry 16-bit UUID lists, 0x04 and 0x05 carry 32-bit lists, 0x06
            // and 0x07 carry 128-bit lists, 0x08 and 0x09 carry the local name, and 0xFF carries
            // manufacturer data. Every other type is skipped.
            switch (type) {
                case 0x02:
                case 0x03:
                    addUuids(uuids, bytes, data, dataLength, 2);
                    break;
                case 0x04:
                case 0x05:
                    addUuids(uuids, bytes, data, dataLength, 4);
                    break;
                case 0x06:
                case 0x07:
                    addUuids(uuids, bytes, data, dataLength, 16);
                    break;
                case 0x08:
                case 0x09:
                    // When the shortened and the complete name both appear, whichever comes later
                    // is the one kept.
                    name = new String(bytes, data, dataLength, java.nio.charset.StandardCharsets.UTF_8);
                    break;
                case 0xFF:
                    if (dataLength >= 2) {
                        // The company id is the first two data bytes, little-endian: 0x34 0x12
                        // gives 0x1234. The remaining bytes are the value, and a later structure
                        // with the same id replaces an earlier one.
                        int id = (bytes[data] & 0xFF) | (bytes[data + 1] & 0xFF) << 8;
                        byte[] value = new byte[dataLength - 2];
                        System.arraycopy(bytes, data + 2, value, 0, value.length);
                        manufacturerData.put(id, value);
                    }
                    break;
                default:
                    break;
            }
            at += 1 + length;
        }
        return new ScanRecord(bytes, uuids, manufacturerData, name);
    }

    private static void addUuids(List<ParcelUuid> uuids, byte[] bytes, int at, int length, int size) {
        // A trailing fragment shorter than one UUID is ignored: five data bytes at size 2 give two
        // UUIDs.
        for (int i = at; i + size <= at + length; i += size) {
            ByteBuffer b = ByteBuffer.wrap(bytes, i, size).order(ByteOrder.LITTLE_ENDIAN);
            UUID uuid;
            if (size == 16) {
                // 128-bit UUIDs are sent little-endian, so the first eight bytes form the least
                // significant half.
                long low = b.getLong();
                uuid = new UUID(b.getLong(), low);
            } else {
                // The mask keeps the value unsigned: bytes FF FF give 65535, not -1.
                long value = size == 2 ? b.getShort() & 0xFFFFL : b.getInt() & 0xFFFFFFFFL;
                // For example, 0x180D becomes 0000180d-0000-1000-8000-00805f9b34fb.
                uuid = new UUID(BASE_UUID.getMostSignificantBits() + (value << 32), BASE_UUID.getLeastSignificantBits());
            }
            uuids.add(new ParcelUuid(uuid));
        }
    }

    public byte[] getBytes() {
        return bytes;
    }

    @Nullable
    public String getDeviceName() {
        return deviceName;
    }

    /**
     * From parseFromBytes this list is never null; it is empty when no UUID structure was present.
     */
    public List<ParcelUuid> getServiceUuids() {
        return serviceUuids;
    }

    @Nullable
    public byte[] getManufacturerSpecificData(int manufacturerId) {
        // Returns null for a company id that did not appear in the advertisement.
        return manufacturerData.get(manufacturerId);
    }
}
