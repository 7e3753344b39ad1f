/*
 * Stand-in for a Ralmetro watch: running its app it offers the FunDo service and the Ralmetro DFU
 * service, and reboots into DFU mode when the enter-DFU command reaches the control
 * characteristic. In DFU mode it offers the DFU service alone and takes an image the way the
 * Ralmetro library stand-in sends it ([0x01, size] on control, the bytes on write, [0x02] on
 * control), then reboots into its app.
 */
package com.obvelio.fundo.dfu.peer;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

public class RalmetroPeer extends GattPeer {
    static final UUID DFU_SERVICE = UUID.fromString("a6ed0401-d344-460a-8075-b9e8ec90d71b");

    private final BluetoothGattService fundo = new BluetoothGattService(UUID.fromString("c3e6fea0-e966-1000-8000-be99c223df6a"),
            BluetoothGattService.SERVICE_TYPE_PRIMARY);
    private final BluetoothGattService dfu = new BluetoothGattService(DFU_SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
    private final BluetoothGattCharacteristic write = characteristic("a6ed0402");
    private final BluetoothGattCharacteristic control = characteristic("a6ed0404");
    private final ByteArrayOutputStream received = new ByteArrayOutputStream();
    private int expected;
    public volatile boolean dfuMode;
    /** The last image the watch took whole. */
    public volatile byte[] image;

    public RalmetroPeer() {
        dfu.addCharacteristic(write);
        dfu.addCharacteristic(characteristic("a6ed0403"));
        dfu.addCharacteristic(control);
    }

    private static BluetoothGattCharacteristic characteristic(String prefix) {
        return new BluetoothGattCharacteristic(UUID.fromString(prefix + "-d344-460a-8075-b9e8ec90d71b"),
                BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE
                        | BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_WRITE);
    }

    @Override
    synchronized byte[] receive(BluetoothGattCharacteristic written) {
        byte[] value = written.getValue();
        if (written == write) {
            received.writeBytes(value);
        } else if (!dfuMode && Arrays.equals(value, new byte[] {0x44, 0x4F, 0x4F, 0x47})) {
            dfuMode = rebooting = true;
        } else if (dfuMode && value[0] == 1) {
            received.reset();
            expected = (value[1] & 0xFF) | (value[2] & 0xFF) << 8 | (value[3] & 0xFF) << 16 | (value[4] & 0xFF) << 24;
        } else if (dfuMode && value[0] == 2 && received.size() == expected) {
            image = received.toByteArray();
            dfuMode = false;
            rebooting = true;
        }
        return null;
    }

    @Override
    public List<BluetoothGattService> services() {
        return dfuMode ? List.of(dfu) : List.of(fundo, dfu);
    }

    @Override
    public BluetoothGattCharacteristic notifying() {
        return control;
    }
}
