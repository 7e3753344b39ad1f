/*
 * Drives a LorvevelLinkerManager over a Robolectric Bluetooth socket, with a RacePeer playing the
 * device end of that socket. The test connects and pulls the underlying socket out by reflection.
 * It lets the peer serve the socket's streams, waits for initialization, and checks that a sent
 * query comes back as one answer frame. It then writes bytes straight into the socket's input
 * feeder to prove two things: two frames arriving in one read are split apart, and one frame
 * arriving across two reads is joined. State and frame callbacks land in synchronized lists that
 * the await helper polls.
 */
package com.lorvevel.liblinker;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;
import android.os.Looper;
import com.lorvevel.liblinker.host.HostDataListener;
import com.lorvevel.liblinker.host.HostStateListener;
import com.lorvevel.liblinker.host.TxScheduler;
import com.lorvevel.liblinker.model.SppLinkConfig;
import com.lorvevel.peer.RacePeer;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.function.BooleanSupplier;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothSocket;

/** The RACE link over SPP (GATT is exercised by FotaManagerTest): frames out, whole frames back. */
@RunWith(RobolectricTestRunner.class)
public class LorvevelLinkerManagerTest {
    static final String ADDRESS = "00:11:22:33:44:66";

    @Test
    public void sppLinkSendsFramesAndHandsBackWholeFramesSplitOrJoined() throws Exception {
        // The adapter must report enabled before the manager is built or asked to connect.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        LorvevelLinkerManager manager = new LorvevelLinkerManager(RuntimeEnvironment.getApplication());
        List<String> states = Collections.synchronizedList(new ArrayList<>());
        List<byte[]> frames = Collections.synchronizedList(new ArrayList<>());
        HashMap<String, HostStateListener> listeners = new HashMap<>();
        listeners.put("test", new HostStateListener() {
            @Override public void onInitialized() { states.add("initialized"); }
            @Override public void onConnected() { states.add("connected"); }
            @Override public void onWaitingConnectable() { }
            @Override public void onDisconnected() { states.add("disconnected"); }
            @Override public void onError(int errorCode) { states.add("error " + errorCode); }
        });
        Object host = manager.connect(new SppLinkConfig(ADDRESS), listeners);
        await(() -> states.contains("connected"));
        // The shadow socket is reached through the host's physicalLink field and then its socket
        // field, read by reflection.
        ShadowBluetoothSocket socket = shadowOf((BluetoothSocket) field(field(host, "physicalLink"), "socket"));
        RacePeer peer = new RacePeer(16);
        // Order matters: the peer must be serving the socket's streams before isInitialized is
        // called and "initialized" awaited.
        peer.serve(socket.getOutputStreamSink(), socket.getInputStreamFeeder());
        manager.isInitialized(ADDRESS);
        await(() -> states.contains("initialized"));
        manager.getHost(ADDRESS).addDataListener("test", new HostDataListener() {
            @Override public void onDataReceived(byte[] data) { frames.add(data); }
            @Override public void onScheduleTimeout(TxScheduler.TxData data) { }
        });

        // QueryState out, its answer back.
        manager.send(ADDRESS, new byte[] {0x05, 0x5A, 0x02, 0x00, 0x05, 0x1C});
        // Each frame has a 4-byte header whose third and fourth bytes give, little-endian, the
        // count of bytes after it: the query carries 2, the answer 5, so the answer is 9 bytes in
        // all.
        await(() -> frames.size() == 1);
        assertArrayEquals(new byte[] {0x05, 0x5B, 0x05, 0x00, 0x05, 0x1C, 0x00, (byte) 0xFF, (byte) 0xFF}, frames.get(0));

        // Two frames in one read, then one frame in two reads.
        OutputStream device = socket.getInputStreamFeeder();
        // a is 4 + 4 = 8 bytes and b is 4 + 3 = 7, so the joined 15-byte write must come back as
        // exactly two frames.
        byte[] a = {0x05, 0x5D, 0x04, 0x00, (byte) 0xD7, 0x0C, 0x00, 0x32};
        byte[] b = {0x05, 0x5B, 0x03, 0x00, 0x02, 0x1C, 0x00};
        byte[] joined = new byte[a.length + b.length];
        System.arraycopy(a, 0, joined, 0, a.length);
        System.arraycopy(b, 0, joined, a.length, b.length);
        device.write(joined);
        device.flush();
        await(() -> frames.size() == 3);
        device.write(a, 0, 3);
        device.flush();
        // The pause lets the first three bytes be read on their own, so the frame really arrives
        // in two reads.
        Thread.sleep(50);
        device.write(a, 3, a.length - 3);
        device.flush();
        await(() -> frames.size() == 4);
        assertEquals(4, frames.size());
        assertArrayEquals(a, frames.get(1));
        assertArrayEquals(b, frames.get(2));
        assertArrayEquals(a, frames.get(3));
    }

    /**
     * Walks from the object's class up through its superclasses, because a field may be declared
     * higher up; it throws NoSuchFieldException only when no class in the chain declares the name.
     */
    static Object field(Object owner, String name) throws ReflectiveOperationException {
        for (Class<?> c = owner.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(owner);
            } catch (NoSuchFieldException ignored) {
                // look in the superclass
            }
        }
        throw new NoSuchFieldException(name);
    }

    /**
     * Polls for up to 10 seconds, running the main looper's pending tasks every 5 ms so posted
     * work gets done; it returns quietly on timeout, leaving the assertions after it to report the
     * failure.
     */
    static void await(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).runToEndOfTasks();
            Thread.sleep(5);
        }
    }
}
