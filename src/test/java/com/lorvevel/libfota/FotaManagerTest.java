/*
 * Runs four update scenarios in sequence over one FotaManager whose GATT link is answered by a
 * RacePeer. The peer records request ids, refuses ids listed in refused, and keeps two flash
 * arrays: index 0 is compared with the agent image and index 1 with the partner image.
 * connectOverGatt resets the peer and the event log, creates the manager on the first call and
 * reuses it afterwards. await is the only place that runs main-looper tasks, so every step that
 * needs the link to progress goes through it.
 */
package com.lorvevel.libfota;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.bluetooth.BluetoothProfile;
import android.os.Handler;
import android.os.Looper;
import com.lorvevel.libfota.constant.FotaCommand;
import com.lorvevel.libfota.constant.FotaResult;
import com.lorvevel.liblinker.LorvevelLinkerManager;
import com.lorvevel.liblinker.host.HostStateListener;
import com.lorvevel.liblinker.model.GattLinkConfig;
import com.lorvevel.peer.RacePeer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.function.BooleanSupplier;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothGatt;

@RunWith(RobolectricTestRunner.class)
public class FotaManagerTest {
    static final String ADDRESS = "00:11:22:33:44:55";
    // FotaManager's listeners are process-wide singletons, and Robolectric resets Android between
    // tests: the jobs run one after another over one manager and link, in one test.
    final List<String> events = Collections.synchronizedList(new ArrayList<>());
    /**
     * Serves every scenario except the second device; each scenario resets its records, flash and
     * side states.
     */
    final RacePeer peer = new RacePeer(0x10000);
    /**
     * Set on the first connect and reused by all later scenarios.
     */
    FotaManager fota;

    FotaManager connectOverGatt() {
        // These resets come before the early return, so every scenario starts with empty records,
        // zeroed flash and both side states at 0xFFFF, even when the manager is reused.
        events.clear();
        peer.requests.clear();
        peer.refused.clear();
        Arrays.fill(peer.flash[0], (byte) 0);
        Arrays.fill(peer.flash[1], (byte) 0);
        peer.agentState = peer.partnerState = 0xFFFF;
        // Only the first call links and builds the manager; later calls return it with the link
        // still open.
        if (fota != null) {
            return fota;
        }
        linkOverGatt(ADDRESS, peer);
        fota = new FotaManager(ADDRESS, new LorvevelLinkerManager(RuntimeEnvironment.getApplication()), new GattLinkConfig(ADDRESS));
        // Each callback is logged as a short string for the assertions to find; for example,
        // "stage 0 99" means role 0, stage 99.
        fota.registerListener("test", new FotaExListener() {
            @Override public void onProgress(int percent) { events.add("progress " + percent); }
            @Override public void onStarted() { events.add("started"); }
            @Override public void onTransferCompleted() { events.add("transferCompleted"); }
            @Override public void onAborted() { events.add("aborted"); }
            @Override public void onStageChanged(int role, int stage) { events.add("stage " + role + " " + stage); }
            @Override public void onPauseChanged(boolean paused) { events.add("paused " + paused); }
            @Override public void onStageError(int command, int result) { events.add("error " + command + " " + result); }
        });
        return fota;
    }

    /** The peer answers the GATT link that the app opens to the address. */
    static void linkOverGatt(String address, RacePeer peer) {
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
        // Runs when the app opens the link: the peer is given the app's callback and then set as
        // the shadow's callback.
        shadowOf(device).setGattConnectionInterceptor(gatt -> {
            ShadowBluetoothGatt shadow = shadowOf(gatt);
            peer.attach(shadow.getGattCallback());
            shadow.setGattCallback(peer);
            shadow.addDiscoverableService(peer.service);
            // Notifications on rx are allowed so that enabling them succeeds.
            shadow.allowCharacteristicNotification(peer.rx);
            // The device is listed as GATT-connected by the Bluetooth manager.
            shadowOf((BluetoothManager) RuntimeEnvironment.getApplication().getSystemService(Context.BLUETOOTH_SERVICE))
                    .addDevice(BluetoothProfile.GATT, BluetoothProfile.STATE_CONNECTED, device);
            // The connection event is posted, so it fires only when await runs the main looper.
            new Handler(Looper.getMainLooper()).post(() -> shadow.notifyConnection(address));
        });
    }

    void await(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 30000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            // Runs posted main-looper tasks until the condition holds, then gives up after 30 s
            // without failing.
            shadowOf(Looper.getMainLooper()).runToEndOfTasks();
            Thread.sleep(5);
        }
    }

    @Test
    public void updatesSingleDeviceAndTwsPairOverRace() throws Exception {
        // The last scenario disconnects the shared link, so it must run last; the others rely on
        // the link staying open.
        singleUpdateFlashesTheImageAndCommits();
        refusedStageEndsInItsErrorAndCancelStopsTheRun();
        twsUpdateFlashesOnlyDifferingPartitionsOfBothSides();
        aSecondDeviceLinksOverGattAfterTheFirstCloses();
    }

    void singleUpdateFlashesTheImageAndCommits() throws Exception {
        FotaManager fota = connectOverGatt();
        // 9000 bytes with byte i = i * 7 cut to a byte.
        byte[] image = image(9000, 7);
        fota.setBinaryFiles(image, null);
        fota.startFota(new GattLinkConfig(ADDRESS), 1, false, false, false);
        await(() -> events.contains("transferCompleted"));
        assertTrue(events.toString(), events.contains("transferCompleted"));
        // Only the image's length of the agent flash is compared.
        assertArrayEquals(image, Arrays.copyOf(peer.flash[0], image.length));
        assertTrue(events.toString(), events.contains("stage 0 99"));
        // The first five request ids fix the start of the single-device sequence, in order.
        assertEquals(List.of(0x1C05, 0x1C08, 0x1C07, 0x0CD2, 0x0430), peer.requests.subList(0, 5));

        // Commit is a separate step after the transfer; its request id 0x1C02 must arrive.
        fota.startCommit();
        await(() -> peer.requests.contains(0x1C02));
        assertTrue(events.contains("started"));
        assertTrue(peer.requests.contains(0x1C02));
    }

    static byte[] image(int size, int seed) {
        byte[] image = new byte[size];
        // With seed 7 the bytes run 0, 7, 14, ..., and the cast wraps values above 127.
        for (int i = 0; i < image.length; i++) image[i] = (byte) (i * seed);
        return image;
    }

    void twsUpdateFlashesOnlyDifferingPartitionsOfBothSides() throws Exception {
        FotaManager fota = connectOverGatt();
        byte[] agentImage = image(10000, 3), partnerImage = image(10000, 5);
        // The partner already holds its image's first two partitions.
        System.arraycopy(partnerImage, 0, peer.flash[1], 0, 0x2000);
        fota.setBinaryFiles(agentImage, partnerImage);
        fota.startFota(new GattLinkConfig(ADDRESS), 1, false, true, false);
        await(() -> events.contains("transferCompleted"));
        assertTrue(events.toString(), events.contains("transferCompleted"));
        assertTrue(events.toString(), events.contains("stage 1 100"));
        assertArrayEquals(agentImage, Arrays.copyOf(peer.flash[0], agentImage.length));
        assertArrayEquals(partnerImage, Arrays.copyOf(peer.flash[1], partnerImage.length));
        assertEquals(4, Collections.frequency(peer.requests, 0x0431));
        // 3 + 1: the agent's 10000 bytes fill three 0x1000-byte partitions, and on the partner
        // only the third differs.
        assertEquals(3 + 1, Collections.frequency(peer.requests, 0x0430));

        // Agent done, partner not: the roles are switched.
        peer.partnerState = 0x0201;
        // Only the partner state changes; both flash arrays keep the images just written.
        fota.startFota(new GattLinkConfig(ADDRESS), 1, false, true, false);
        await(() -> peer.requests.contains(0x0CD7));
        assertTrue(peer.requests.contains(0x0CD7));
        await(() -> events.contains("progress 100"));
        assertTrue(events.toString(), events.contains("progress 100"));
    }

    void refusedStageEndsInItsErrorAndCancelStopsTheRun() throws Exception {
        FotaManager fota = connectOverGatt();
        // Erase requests are refused. The expected error names the erase command and ERROR_STATUS
        // by their enum ordinals, and at least three erase attempts must be seen.
        peer.refused.add(0x0430);
        fota.setBinaryFiles(image(5000, 1), null);
        fota.startFota(new GattLinkConfig(ADDRESS), 1, false, false, false);
        String eraseError = "error " + FotaCommand.DiffFlashPartitionEraseStorage.ordinal() + " " + FotaResult.ERROR_STATUS.ordinal();
        await(() -> events.contains(eraseError));
        assertTrue(events.toString(), events.contains(eraseError));
        assertTrue(Collections.frequency(peer.requests, 0x0430) >= 3);

        peer.refused.clear();
        peer.refused.add(0x0402);
        // Program requests are refused this time, and the cancel follows the first one; the run
        // must end with USER_CANCELLED under FotaCommand.None after sending 0x1C03.
        fota.startFota(new GattLinkConfig(ADDRESS), 1, false, false, false);
        await(() -> peer.requests.contains(0x0402));
        fota.cancel();
        String cancelled = "error " + FotaCommand.None.ordinal() + " " + FotaResult.USER_CANCELLED.ordinal();
        await(() -> events.contains(cancelled));
        assertTrue(events.toString(), events.contains(cancelled));
        assertTrue(peer.requests.contains(0x1C03));
        assertFalse(events.contains("transferCompleted"));

        // Advanced mode spaces the packets: a cancel after the first program packet flashes no more.
        connectOverGatt();
        // The first boolean set to true selects advanced mode.
        fota.startFota(new GattLinkConfig(ADDRESS), 1, true, false, false);
        await(() -> peer.requests.contains(0x0402));
        fota.cancel();
        await(() -> events.contains(cancelled));
        assertTrue(events.toString(), events.contains(cancelled));
        // Exactly one program request, and 0x1C03 is the last request: nothing is sent after the
        // cancel's own request.
        assertEquals(peer.requests.toString(), 1, Collections.frequency(peer.requests, 0x0402));
        assertEquals(0x1C03, (int) peer.requests.get(peer.requests.size() - 1));

        // No image to flash.
        connectOverGatt();
        // A missing path ends the run with FOTA_BIN_FILE_NOT_FOUND before any transfer.
        fota.setFilePaths("/no/such/image.bin", null);
        fota.startFota(new GattLinkConfig(ADDRESS), 1, false, false, false);
        String notFound = "error " + FotaCommand.None.ordinal() + " " + FotaResult.FOTA_BIN_FILE_NOT_FOUND.ordinal();
        await(() -> events.contains(notFound));
        assertTrue(events.toString(), events.contains(notFound));
        assertFalse(events.contains("transferCompleted"));
        // The paths are cleared so that they do not carry over to a later run.
        fota.setFilePaths(null, null);
    }

    void aSecondDeviceLinksOverGattAfterTheFirstCloses() throws Exception {
        List<String> states = Collections.synchronizedList(new ArrayList<>());
        HostStateListener recorder = new HostStateListener() {
            @Override public void onInitialized() { states.add("initialized"); }
            @Override public void onConnected() { states.add("connected"); }
            @Override public void onWaitingConnectable() { }
            @Override public void onDisconnected() { states.add("disconnected"); }
            @Override public void onError(int errorCode) { states.add("error " + errorCode); }
        };
        // The manager's own linker is used so that its disconnect closes the link the scenarios
        // shared.
        LorvevelLinkerManager manager = fota.linkerManager;
        manager.addStateListener(ADDRESS, "test", recorder);
        manager.disconnect(ADDRESS);
        await(() -> states.contains("disconnected"));

        String second = "00:11:22:33:44:77";
        // A new peer answers the second address through the same interceptor set-up.
        linkOverGatt(second, new RacePeer(16));
        HashMap<String, HostStateListener> listeners = new HashMap<>();
        listeners.put("test", recorder);
        manager.connect(new GattLinkConfig(second), listeners);
        await(() -> states.contains("connected"));
        // The call is expected to lead to the initialized callback; its return value is not
        // checked.
        manager.isInitialized(second);
        await(() -> states.contains("initialized"));
        // The exact order is the first link's disconnect, then the second link's connect and
        // initialization, with no error entries.
        assertEquals(List.of("disconnected", "connected", "initialized"), states);
    }
}
