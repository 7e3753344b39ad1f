/*
 * Drives Conn, the BLE link, against a FunDoWatchPeer reached through WatchLinks, so connecting,
 * queued commands and flash pushes run without a radio. connect() builds the device and a listener
 * that logs connection states into events, starts the link and polls with WatchLinks.run until
 * connected shows or the limit passes. The peer answers from its answers map and keeps requests
 * and received lists that the tests read back to check what the link sent. Peer setup such as
 * answers, acceptFlash and rebootAfter is done before the command or push it concerns.
 */
package com.valbelia.bluetooth.conn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothDevice;
import android.os.Handler;
import android.os.Looper;

import com.obvelio.fundo.dfu.peer.FunDoWatchPeer;
import com.valbelia.bluetooth.WatchLinks;
import com.valbelia.bluetooth.bean.BluetoothLeDevice;
import com.valbelia.bluetooth.pkt.FunDo.DfuPkt;
import com.valbelia.bluetooth.pkt.FunDo.FunDoPkt;
import com.valbelia.bluetooth.pkt.Pkt;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The BLE link to a FunDo watch, against the watch stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ConnTest {
    static final String ADDRESS = "22:33:44:55:66:77";
    final FunDoWatchPeer watch = new FunDoWatchPeer();
    /**
     * The listener callbacks append to this list and the polling conditions read it, so it is
     * synchronized to keep both sides consistent.
     */
    final List<String> events = Collections.synchronizedList(new ArrayList<>());

    Conn connect() {
        Application app = RuntimeEnvironment.getApplication();
        BluetoothDevice device = WatchLinks.linkTo(watch, ADDRESS);
        // Only the four connection-state callbacks leave a trace; the data, packet, MTU and
        // pairing callbacks are ignored here.
        Conn conn = new Conn(app, new BluetoothLeDevice(device, "KW19", 1, false), new Handler(Looper.getMainLooper()), new Conn.Listener() {
            @Override public void onConnecting(Conn c, int status) { events.add("connecting"); }
            @Override public void onConnected(Conn c, int status) { events.add("connected"); }
            @Override public void onDisconnecting(Conn c, int status) { events.add("disconnecting"); }
            @Override public void onDisconnected(Conn c, int reason, int status) { events.add("disconnected"); }
            @Override public void onDataReceived(Conn c, byte[] data) { }
            @Override public void onPacketReceived(Conn c, Pkt pkt) { }
            @Override public void onLinkMtuChanged(Conn c, int mtu) { }
            @Override public void onPairingStatus(Conn c, int variant) { }
        }, false);
        conn.startConnect();
        // run returns once the condition holds or 10000 ms pass, so connect() can return a link
        // that never connected; callers assert on events to tell.
        WatchLinks.run(() -> events.contains("connected"), 10000);
        return conn;
    }

    @Test
    public void connectsAgreesAKeyAndExchangesCommands() {
        // Registered before connecting so the answer is ready; the reply carries command 0x13,
        // which is 19, and three payload bytes, which the listener reports as done 19 3.
        watch.answers.put(0x0112, request -> FunDoWatchPeer.reply(request, 0x13, new byte[] {1, 2, 3}));
        Conn conn = connect();
        assertTrue(events.toString(), events.contains("connected"));
        // The first request the peer logged, before any queued command, reads ff/0.
        assertEquals("ff/0", watch.requests.get(0));

        List<String> results = Collections.synchronizedList(new ArrayList<>());
        // One listener serves all three commands, and results is cleared between them so each
        // assertion sees a single outcome.
        Cmd.SimpleListener listener = new Cmd.SimpleListener() {
            @Override
            public void handleDone(Conn c, Cmd cmd, List<Pkt> packets) {
                FunDoPkt reply = (FunDoPkt) packets.get(0);
                results.add("done " + reply.getCommand() + " " + reply.getPayload().length);
            }

            @Override
            public void handleFailure(Conn c, Cmd cmd, Throwable error) {
                results.add("failed " + error.getClass().getSimpleName());
            }
        };
        conn.postCmdToQueue(Cmd.builder(DfuPkt.newBuilder().setCommand(0x12)).setListener(listener).build());
        WatchLinks.run(() -> !results.isEmpty(), 5000);
        assertEquals(List.of("done 19 3"), results);

        // A persistent command answered in three frames completes with the whole answer.
        results.clear();
        // Each of the three frames carries three bytes, so the complete answer shows a 9-byte
        // payload under command 0x11, which is 17.
        watch.answers.put(0x0110, request -> inThreeFrames(request, 0x11));
        conn.postCmdToQueue(Cmd.builder(DfuPkt.newBuilder().setCommand(0x10)).setPersistent(true).setListener(listener).build());
        WatchLinks.run(() -> !results.isEmpty(), 5000);
        assertEquals(List.of("done 17 9"), results);

        results.clear();
        // No answer is registered for command 0x14, so with one attempt and a 1000 ms timeout the
        // command ends in handleFailure with a TimeoutException; the 10000 ms wait leaves room for
        // that.
        conn.postCmdToQueue(Cmd.builder(DfuPkt.newBuilder().setCommand(0x14)).setListener(listener).setTimeoutMs(1000L).setAttempts(1).build());
        WatchLinks.run(() -> !results.isEmpty(), 10000);
        assertEquals(List.of("failed TimeoutException"), results);
    }

    /** The watch's answer as three frames of one message in one notification. */
    static FunDoPkt inThreeFrames(FunDoPkt request, int command) {
        // The frames share the request's module and sequence, and the first two set the more flag,
        // so only the third closes the message.
        java.io.ByteArrayOutputStream frames = new java.io.ByteArrayOutputStream();
        for (int i = 0; i < 3; i++) {
            frames.writeBytes(FunDoPkt.newBuilder().setModule(request.getModule()).setCommand(command).setSeq(request.getSeq())
                    .setMore(i < 2).setPayload(new byte[] {(byte) i, (byte) i, (byte) i}).build().toBytes());
        }
        byte[] bytes = frames.toByteArray();
        // The anonymous subclass returns all three joined frames from toBytes, so the reply is
        // delivered as one notification instead of one frame at a time.
        return new FunDoPkt(bytes) {
            @Override
            public byte[] toBytes() {
                return bytes;
            }
        };
    }

    @Test
    public void pushesAFileIntoTheWatchFlashInAckedBlocks() throws Exception {
        // acceptFlash hands the peer a stream that collects the written blocks, which the test
        // compares with the file afterwards.
        java.io.ByteArrayOutputStream flash = new java.io.ByteArrayOutputStream();
        watch.acceptFlash(flash);
        Conn conn = connect();
        byte[] file = new byte[3000];
        // Each byte is i * 7 cut to eight bits, so it varies with position and a dropped or
        // shifted block changes the flash contents.
        for (int i = 0; i < file.length; i++) file[i] = (byte) (i * 7);
        List<String> results = Collections.synchronizedList(new ArrayList<>());
        com.valbelia.bluetooth.callback.PushFlashDataCallback callback = new com.valbelia.bluetooth.callback.PushFlashDataCallback() {
            @Override public void onPrePush(PushFlashDataController c, long rawSize, long pushSize) { results.add("pre " + rawSize); }
            @Override public void onProgress(PushFlashDataController c, int packTotal, int packIndex, long total, long sent) { }
            @Override public void onCancelled(PushFlashDataController c) { results.add("cancelled"); }
            @Override public void onError(PushFlashDataController c, Throwable throwable) { results.add("error " + throwable); }
            @Override public void onSuccess(PushFlashDataController c) { results.add("success"); }
        };
        conn.startPushFlashData(3, 1, new java.io.ByteArrayInputStream(file), true, 0L, null, null, callback, false);
        // Two results mean onPrePush and one ending: success, error or cancellation.
        WatchLinks.run(() -> results.size() == 2, 20000);
        assertEquals(List.of("pre 3000", "success"), results);
        org.junit.Assert.assertArrayEquals(file, flash.toByteArray());
        // The require-write asks for compression blocks of 512 bytes (u24 after mode 1).
        byte[] require = watch.received.stream().filter(p -> p.getModule() == 0x14 && p.getCommand() == 1).findFirst().get().getPayload();
        // Bytes 9 to 12 hold mode 1 followed by 00 02 00, which read most significant byte first
        // is 0x000200 = 512.
        org.junit.Assert.assertArrayEquals(new byte[] {1, 0, 2, 0}, java.util.Arrays.copyOfRange(require, 9, 13));

        // the watch drops the link after the third block of the next push
        results.clear();
        watch.rebootAfter.add(0x1403);
        conn.startPushFlashData(3, 1, new java.io.ByteArrayInputStream(file), true, 0L, null, null, callback, false);
        WatchLinks.run(() -> results.size() == 2, 20000);
        // The dropped link surfaces as onError with an IOException whose message is disconnected,
        // not as onCancelled, and it comes after onPrePush has reported the size.
        assertEquals(List.of("pre 3000", "error java.io.IOException: disconnected"), results);
    }
}
