/*
 * Stand-in for a FunDo watch: the FunDo service (write and notify characteristics) on a link that
 * Robolectric's Bluetooth shadows carry, the FF00 key exchange (XOR mode, from the factor the app
 * sends and the one given here), then encrypted frames. Each whole frame the app writes is
 * recorded as "module/command" and answered by the test's answer for its module and command (a
 * reply frame, or none); a frame whose key is in `rebootAfter` reboots the watch, dropping the
 * link, once answered. acceptFlash makes it take pushes into its flash.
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
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;

public class FunDoWatchPeer extends GattPeer {
    public final BluetoothGattService service = new BluetoothGattService(UUID.fromString("c3e6fea0-e966-1000-8000-be99c223df6a"),
            BluetoothGattService.SERVICE_TYPE_PRIMARY);
    private final BluetoothGattCharacteristic write = new BluetoothGattCharacteristic(UUID.fromString("c3e6fea1-e966-1000-8000-be99c223df6a"),
            BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE,
            BluetoothGattCharacteristic.PERMISSION_WRITE);
    public final BluetoothGattCharacteristic notify = new BluetoothGattCharacteristic(UUID.fromString("c3e6fea2-e966-1000-8000-be99c223df6a"),
            BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
    /** "module/command" (hex) of every frame received, decrypted. */
    public final List<String> requests = Collections.synchronizedList(new ArrayList<>());
    /** Every frame received, decrypted. */
    public final List<FunDoPkt> received = Collections.synchronizedList(new ArrayList<>());
    /** The watch's answer to a frame, by module << 8 | command. */
    public final Map<Integer, Function<FunDoPkt, FunDoPkt>> answers = new ConcurrentHashMap<>();
    /** Frames (module << 8 | command) after whose answer the watch reboots. */
    public final Set<Integer> rebootAfter = Collections.synchronizedSet(new HashSet<>());
    public final byte[] factor = new byte[16];

    private BaseCipher cipher;
    private final ByteArrayOutputStream frame = new ByteArrayOutputStream();

    public FunDoWatchPeer() {
        Arrays.fill(factor, (byte) 0x5A);
        notify.addDescriptor(new BluetoothGattDescriptor(CLIENT_CONFIG,
                BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(write);
        service.addCharacteristic(notify);
    }

    /**
     * The watch takes pushes into its flash: a require-write (0x14/1) is accepted as asked, each
     * block (0x14/3) is written to flash and acknowledged.
     */
    public void acceptFlash(java.io.OutputStream flash) {
        answers.put(0x1401, request -> {
            byte[] answer = Arrays.copyOf(request.getPayload(), 6);
            answer[5] = 1;
            return reply(request, 2, answer);
        });
        answers.put(0x1403, request -> {
            byte[] block = request.getPayload();
            try {
                flash.write(block, 4, block.length - 4);
            } catch (java.io.IOException e) {
                throw new IllegalStateException(e);
            }
            return reply(request, 4, new byte[] {block[0], block[1], block[2], block[3], 1});
        });
    }

    /** A reply to a frame: the same module and sequence, the command and payload given. */
    public static FunDoPkt reply(FunDoPkt request, int command, byte[] payload) {
        return FunDoPkt.newBuilder().setModule(request.getModule()).setCommand(command).setSeq(request.getSeq())
                .setPayload(payload).build();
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
        received.add(pkt);
        if (pkt.getModule() == 0xFF && pkt.getCommand() == 0) {
            byte[] payload = pkt.getPayload();
            BaseCipher agreed = BaseCipher.create(1, BaseCipher.xor(Arrays.copyOf(payload, 16), factor));
            byte[] answer = new byte[33];
            System.arraycopy(factor, 0, answer, 0, 16);
            answer[16] = 1;
            System.arraycopy(agreed.encrypt(Arrays.copyOfRange(payload, 16, 32)), 0, answer, 17, 16);
            cipher = agreed;
            return reply(pkt, 1, answer).toBytes();
        }
        int key = pkt.getModule() << 8 | pkt.getCommand();
        Function<FunDoPkt, FunDoPkt> answer = answers.get(key);
        FunDoPkt reply = answer == null ? null : answer.apply(pkt);
        rebooting = rebootAfter.contains(key);
        return reply == null ? null : cipher != null ? cipher.encrypt(reply.toBytes()) : reply.toBytes();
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
