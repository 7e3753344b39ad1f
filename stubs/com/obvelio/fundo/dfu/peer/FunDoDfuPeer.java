/*
 * Stand-in for a FunDo watch running its app, as the DFU mode switch meets it: the FunDo service
 * on a link that Robolectric's Bluetooth shadows carry, the FF00 key exchange (XOR mode, from the
 * factor the app sends and the one given here), then encrypted frames. It answers "mark DFU"
 * (module 0x01, command 0x10) with `markResult` and reboots into its bootloader, dropping the link.
 */
package com.obvelio.fundo.dfu.peer;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;

import com.obvelio.fundo.crypto.BaseCipher;
import com.valbelia.bluetooth.pkt.FunDo.FunDoPkt;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

public class FunDoDfuPeer extends GattPeer {
    public final BluetoothGattService service = new BluetoothGattService(UUID.fromString("c3e6fea0-e966-1000-8000-be99c223df6a"),
            BluetoothGattService.SERVICE_TYPE_PRIMARY);
    private final BluetoothGattCharacteristic write = new BluetoothGattCharacteristic(UUID.fromString("c3e6fea1-e966-1000-8000-be99c223df6a"),
            BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE, BluetoothGattCharacteristic.PERMISSION_WRITE);
    public final BluetoothGattCharacteristic notify = new BluetoothGattCharacteristic(UUID.fromString("c3e6fea2-e966-1000-8000-be99c223df6a"),
            BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
    /** "module/command" of every frame received, decrypted. */
    public final List<String> requests = Collections.synchronizedList(new ArrayList<>());
    public final byte[] factor = new byte[16];
    public volatile int markResult = 0;

    private BaseCipher cipher;
    private final ByteArrayOutputStream frame = new ByteArrayOutputStream();

    public FunDoDfuPeer() {
        Arrays.fill(factor, (byte) 0x5A);
        notify.addDescriptor(new BluetoothGattDescriptor(CLIENT_CONFIG,
                BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(write);
        service.addCharacteristic(notify);
    }

    @Override
    synchronized byte[] receive(BluetoothGattCharacteristic written) throws Exception {
        if (written != write) {
            return null;
        }
        byte[] chunk = written.getValue();
        frame.writeBytes(cipher != null ? cipher.decrypt(chunk) : chunk);
        byte[] bytes = frame.toByteArray();
        if (bytes.length < FunDoPkt.HEADER_SIZE || bytes.length < FunDoPkt.HEADER_SIZE + ((bytes[4] & 0xFF) << 8 | bytes[5] & 0xFF)) {
            return null;
        }
        frame.reset();
        FunDoPkt pkt = FunDoPkt.FunDoPktCodec.decode(bytes);
        requests.add(Integer.toHexString(pkt.getModule()) + "/" + Integer.toHexString(pkt.getCommand()));
        if (pkt.getModule() == 0xFF && pkt.getCommand() == 0) {
            byte[] payload = pkt.getPayload();
            BaseCipher agreed = BaseCipher.create(1, BaseCipher.xor(Arrays.copyOf(payload, 16), factor));
            byte[] answer = new byte[33];
            System.arraycopy(factor, 0, answer, 0, 16);
            answer[16] = 1;
            System.arraycopy(agreed.encrypt(Arrays.copyOfRange(payload, 16, 32)), 0, answer, 17, 16);
            cipher = agreed;
            return FunDoPkt.newBuilder().setModule(0xFF).setCommand(1).setSeq(pkt.getSeq()).setPayload(answer).build().toBytes();
        }
        if (pkt.getModule() == 0x01 && pkt.getCommand() == 0x10) {
            rebooting = true;
            byte[] answer = FunDoPkt.newBuilder().setModule(0x01).setCommand(0x11).setSeq(pkt.getSeq())
                    .setPayload(new byte[] {(byte) markResult}).build().toBytes();
            return cipher.encrypt(answer);
        }
        return null;
    }

    @Override
    public List<BluetoothGattService> services() {
        return List.of(service);
    }

    @Override
    public BluetoothGattCharacteristic notifying() {
        return notify;
    }

    @Override
    void onReboot() {
        cipher = null;
    }
}
