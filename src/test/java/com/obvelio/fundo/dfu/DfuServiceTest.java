/*
 * Runs whole firmware updates through KCTDFUService under Robolectric, with peer objects linked to
 * the watch address and to the next address, where a watch rebooted into DFU mode appears. Each
 * test builds a firmware zip and calls update. update either starts the service through
 * DfuServiceInitiator or replays an intent the service started for itself. The test then checks
 * the bytes the peer holds, the request codes it logged and the listener events. The service works
 * on a worker thread while the test thread keeps draining the main looper, so progress callbacks
 * and controller broadcasts arrive during the run. The fields peer, events, controller and
 * whileRunning are shared between update and the tests.
 */
package com.obvelio.fundo.dfu;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Looper;

import androidx.annotation.NonNull;

import com.obvelio.fundo.dfu.peer.FunDoWatchPeer;
import com.obvelio.fundo.dfu.peer.GattPeer;
import com.obvelio.fundo.dfu.peer.OnMicroPeer;
import com.obvelio.fundo.dfu.peer.RalmetroPeer;
import com.obvelio.fundo.dfu.peer.SiFliPeer;
import com.valbelia.bluetooth.KCTDFUService;
import com.valbelia.bluetooth.WatchLinks;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothLeScanner;

/** Watches updated through the DFU service the SDK starts, against watch stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class DfuServiceTest {
    static final String ADDRESS = "11:22:33:44:55:66";
    /**
     * ADDRESS with its last byte increased by one, which is what MacAddressUtils.incrementAddress
     * gives for a watch rebooted into DFU mode.
     */
    static final String DFU_ADDRESS = "11:22:33:44:55:67";
    final SiFliPeer peer = new SiFliPeer();
    /**
     * Synchronized because callbacks may add events from whichever thread delivers them while the
     * test thread reads the list.
     */
    final List<String> events = Collections.synchronizedList(new ArrayList<>());
    /**
     * Assigned only when update starts a fresh run; replaying a restart intent leaves the previous
     * controller in place for the hooks.
     */
    DfuServiceController controller;
    /**
     * Called on every pass of update's wait loop while the service runs; a test replaces it to act
     * on the controller in the middle of an update.
     */
    Runnable whileRunning = () -> { };

    void update(File zip) throws Exception {
        update(peer, zip, null);
    }

    void update(File zip, Intent restarted) throws Exception {
        update(peer, zip, restarted);
    }

    /**
     * Runs one service pass to its end. A null peer skips linking, so links made earlier by a
     * previous call or by the test stay in force. A null restarted intent starts a fresh update
     * from zip; otherwise zip is never read, which is why callers may pass null for it.
     */
    void update(GattPeer peer, File zip, Intent restarted) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Both addresses lead to the same peer, so the run can continue after the service moves on
        // to the DFU address.
        for (String address : peer == null ? List.<String>of() : List.of(ADDRESS, DFU_ADDRESS)) {
            WatchLinks.linkTo(peer, address);
        }
        // A listener is registered on every call and none is unregistered here. Tests that call
        // update more than once therefore clear events first or compare them as a set.
        DfuServiceListenerHelper.registerProgressListener(app, new DfuProgressListenerAdapter() {
            @Override public void onDfuCompleted(@NonNull String address) { events.add("completed"); }
            @Override public void onDfuAborted(@NonNull String address) { events.add("aborted"); }
            @Override public void onError(@NonNull String address, int error, int type, String message) { events.add("error " + error); }
            @Override public void onProgressChanged(@NonNull String address, int percent, float speed, float avg, int part, int total) {
                events.add("progress " + part + "/" + total + " " + percent);
            }
        });
        if (restarted == null) {
            // The controller returned by start is what whileRunning uses to pause, resume and
            // abort the run.
            controller = new DfuServiceInitiator(ADDRESS).setZip(null, zip.getAbsolutePath()).start(app, KCTDFUService.class);
        }
        // On a fresh run this is the intent that start handed to the framework, which Robolectric
        // records instead of running the service.
        Intent intent = restarted != null ? restarted : shadowOf(app).getNextStartedService();
        KCTDFUService service = Robolectric.buildService(KCTDFUService.class, intent).create().get();
        // onHandleIntent gets its own thread because it blocks until the update ends, and anything
        // it posts to the main looper runs only when the test thread drains that looper.
        Thread worker = new Thread(() -> service.onHandleIntent(intent));
        worker.start();
        while (worker.isAlive()) {
            whileRunning.run();
            shadowOf(Looper.getMainLooper()).runToEndOfTasks();
            // Joining for 5 ms at a time keeps the loop polling: each pass runs the hook and
            // flushes main-looper tasks until the worker exits.
            worker.join(5);
        }
        // One more drain delivers what the service posted just before its thread ended, so final
        // events such as completed or an error are recorded before the assertions.
        shadowOf(Looper.getMainLooper()).runToEndOfTasks();
    }

    /**
     * A LinkedHashMap keeps insertion order, so init_packet.bin is written first and the images
     * follow as image0.bin, image1.bin and so on.
     */
    static File zip(byte[] init, byte[]... images) throws Exception {
        Map<String, byte[]> entries = new LinkedHashMap<>();
        entries.put("init_packet.bin", init);
        for (int i = 0; i < images.length; i++) entries.put("image" + i + ".bin", images[i]);
        return zip(entries);
    }

    static File zip(Map<String, byte[]> entries) throws Exception {
        File file = File.createTempFile("firmware", ".zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(file))) {
            for (Map.Entry<String, byte[]> entry : entries.entrySet()) {
                out.putNextEntry(new ZipEntry(entry.getKey()));
                out.write(entry.getValue());
            }
        }
        return file;
    }

    /**
     * Byte i is the low 8 bits of i * seed, so images with different seeds differ. For example,
     * seed 3 at i = 100 gives 300, which is stored as 44.
     */
    static byte[] image(int size, int seed) {
        byte[] image = new byte[size];
        for (int i = 0; i < size; i++) image[i] = (byte) (i * seed);
        return image;
    }

    @Test
    public void imageSlotsAreSentInBodyBlocksThenTheWatchReboots() throws Exception {
        byte[] image0 = image(1200, 3), image1 = image(600, 5);
        // An init packet followed by two image slots of 1200 and 600 bytes.
        update(zip(new byte[] {1, 2, 3}, image0, image1));
        assertTrue(events.toString(), events.contains("completed"));
        assertArrayEquals(image0, peer.images.get(0));
        assertArrayEquals(image1, peer.images.get(1));
        // The code repeated inside each slot follows image size: three times for the 1200-byte
        // slot and twice for the 600-byte one, with 12 only at the very end.
        assertEquals(List.of(0, 2, 6, 10, 10, 10, 8, 6, 10, 10, 8, 12), peer.requests);
        // Progress is reported per slot as part/total, and each slot reaches 100.
        assertTrue(events.toString(), events.contains("progress 1/2 100") && events.contains("progress 2/2 100"));
    }

    @Test
    public void anImageTheWatchCallsInvalidEndsInAnError() throws Exception {
        // With the peer answering the init step with 8, the run stops after its first request with
        // error 4098.
        peer.initResult = 8;
        update(zip(new byte[] {1}, image(100, 1)));
        assertEquals(List.of("error 4098"), events);
        assertEquals(List.of(0), peer.requests);

        // A file that is no firmware package, or a package with no image, is a file error.
        File text = File.createTempFile("firmware", ".txt");
        java.nio.file.Files.writeString(text.toPath(), "not firmware");
        for (File file : List.of(text, zip(Map.of("init_packet.bin", new byte[] {1})))) {
            events.clear();
            update(file);
            // Compared as a set because listeners from the earlier update calls are still
            // registered, so each one records the same error.
            assertEquals(java.util.Set.of("error 4098"), java.util.Set.copyOf(events));
        }
        // The request log is still only the first run's single request, so neither file reaches
        // the point of talking to the watch.
        assertEquals(List.of(0), peer.requests);
    }

    @Test
    public void aRunningUpdateIsPausedResumedAndAbortedFromItsController() throws Exception {
        peer.silent.add(8);
        whileRunning = () -> {
            // The guard makes the hook act once: it waits until request 8 has gone out, and after
            // abort isAborted stays true.
            if (peer.requests.contains(8) && !controller.isPaused() && !controller.isAborted()) {
                controller.pause();
                controller.resume();
                controller.abort();
            }
        };
        update(zip(new byte[] {1}, image(600, 3)));
        // No request follows 8 and completed never arrives, so the abort ended the run at that
        // point.
        assertEquals(List.of(0, 2, 6, 10, 10, 8), peer.requests);
        assertTrue(events.toString(), events.contains("aborted") && !events.contains("completed"));
    }

    @Test
    public void anUpdateLeftHalfWayResumesAfterTheRebootAtTheNextBlock() throws Exception {
        byte[] image0 = image(1200, 3), image1 = image(600, 5);
        peer.images.put(0, image0.clone());
        peer.images.put(1, java.util.Arrays.copyOf(image1, 600));
        // Zeroing bytes 548 to 599 leaves the last 52 bytes of slot 1 unwritten on the peer, while
        // slot 0 is already complete.
        java.util.Arrays.fill(peer.images.get(1), 548, 600, (byte) 0);
        peer.unfinished = new int[] {1, 1};
        File zip = zip(new byte[] {1}, image0, image1);
        update(zip);
        // The first pass ends with the service starting itself again; that recorded intent is
        // replayed as the run after the reboot.
        Intent restarted = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(List.of(0, 3, 5), peer.requests);
        // Cleared so the next assertion sees only the requests made after the restart.
        peer.requests.clear();
        update(zip, restarted);
        // After the restart only slot 1 is worked on, and the peer ends up holding all 600 bytes
        // of it.
        assertEquals(List.of(6, 10, 8, 12), peer.requests);
        assertArrayEquals(image1, peer.images.get(1));
        // Slot 1 of 2 never reports progress in this run because it was complete before the
        // restart.
        assertTrue(events.toString(), events.contains("progress 2/2 100") && !events.contains("progress 1/2 100"));
        assertTrue(events.contains("completed"));
    }

    @Test
    public void aFunDoWatchAgreesAKeyThenIsSwitchedToItsBootloaderAtTheNextAddress() throws Exception {
        FunDoWatchPeer watch = new FunDoWatchPeer();
        // The watch answers request 0x0110 with this reply and then reboots, after which the
        // service targets DFU_ADDRESS.
        watch.answers.put(0x0110, mark -> FunDoWatchPeer.reply(mark, 0x11, new byte[] {0}));
        watch.rebootAfter.add(0x0110);
        update(watch, zip(new byte[] {1}, image(100, 1)), null);
        assertEquals(List.of("ff/0", "5/55", "1/10"), watch.requests);
        Intent restarted = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        // The intent the service started for its next attempt names DFU_ADDRESS as its device and
        // counts one DFU mode attempt so far.
        assertEquals(DFU_ADDRESS, restarted.getStringExtra("com.obvelio.fundo.dfu.extra.EXTRA_ISP_DEVICE_ADDRESS"));
        assertEquals(1, restarted.getIntExtra("com.obvelio.fundo.dfu.EXTRA_ENABLE_DFU_MODE_ATTEMPT", 0));
        assertEquals(-1, restarted.getIntExtra("com.obvelio.fundo.dfu.EXTRA_KCT_HW_PLAT", 0));
    }

    /** The next scan sees a watch advertising at the address. */
    static void scanFinds(String address) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setState(BluetoothAdapter.STATE_ON);
        shadowOf(adapter).setEnabled(true);
        ShadowBluetoothLeScanner scanner = shadowOf(adapter.getBluetoothLeScanner());
        // The result is sent from another thread because the caller blocks in its scan. Polling
        // every 5 ms waits until that scan has registered a callback to receive it.
        new Thread(() -> {
            try {
                while (scanner.getScanCallbacks().isEmpty()) Thread.sleep(5);
                scanner.getScanCallbacks().iterator().next()
                        .onScanResult(1, new android.bluetooth.le.ScanResult(adapter.getRemoteDevice(address), null, -45, 2L));
            } catch (InterruptedException ignored) {
                // the test ends
            }
        }).start();
    }

    @Test
    public void aRalmetroWatchRebootsIntoDfuModeIsFoundAgainAndTakesTheImageThroughItsLibrary() throws Exception {
        // The scan is armed before the update so that the service, once the watch reboots, finds
        // it at DFU_ADDRESS.
        scanFinds(DFU_ADDRESS);
        RalmetroPeer watch = new RalmetroPeer();
        File zip = zip(new byte[] {1}, image(700, 7));
        // The first pass only switches the watch into DFU mode; the second, replaying the restart
        // intent with the same zip, writes the image.
        update(watch, zip, null);
        assertTrue(watch.dfuMode);
        Intent restarted = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(DFU_ADDRESS, restarted.getStringExtra(DfuBaseService.EXTRA_DEVICE_ADDRESS));
        update(watch, zip, restarted);
        assertArrayEquals(image(700, 7), watch.image);
        assertTrue(events.toString(), events.contains("progress 1/1 100") && events.contains("completed"));
    }

    @Test
    public void anOnMicroWatchTakesUserDataApplicationAndConfigurationThroughItsLibrary() throws Exception {
        OnMicroPeer watch = new OnMicroPeer();
        Map<String, byte[]> parts = new LinkedHashMap<>();
        // Integer.toHexString(0x3000) yields block_3000.bin; the peer stores that part under 0x600
        // + 0x3000 and the other two under 3 and 4.
        parts.put("block_" + Integer.toHexString(0x3000) + ".bin", image(30, 9));
        parts.put("application.bin", image(450, 3));
        parts.put("configuration.bin", image(64, 5));
        update(watch, zip(parts), null);
        assertArrayEquals(image(30, 9), watch.parts.get(0x600 + 0x3000));
        assertArrayEquals(image(450, 3), watch.parts.get(3));
        assertArrayEquals(image(64, 5), watch.parts.get(4));
        assertTrue(events.toString(), events.contains("progress 3/3 100") && events.contains("completed"));

        events.clear();
        // With refused set to 4 the same package fails and is reported as error 4098.
        watch.refused = 4;
        update(watch, zip(parts), null);
        assertTrue(events.toString(), events.contains("error 4098"));
    }

    @Test
    public void theSdkUpdatesAFunDoWatchAtItsBootloaderThroughItsDfuServiceAndTellsTheAppsCallback() throws Exception {
        com.valbelia.bluetooth.KCTBluetoothManager sdk = com.valbelia.bluetooth.KCTBluetoothManager.getInstance();
        sdk.init(RuntimeEnvironment.getApplication());
        List<String> told = Collections.synchronizedList(new ArrayList<>());
        // A dynamic proxy implements the callback interface, logging each method name and, for
        // onDfuModeAddress, its two addresses.
        sdk.registerDFUProgressListener((com.valbelia.bluetooth.callback.IDFUProgressCallback) java.lang.reflect.Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[] {com.valbelia.bluetooth.callback.IDFUProgressCallback.class},
                (proxy, method, args) -> {
                    told.add(method.getName().equals("onDfuModeAddress") ? method.getName() + " " + args[0] + " " + args[1] : method.getName());
                    return null;
                }));
        // The FunDo watch at ADDRESS reboots into a SiFli bootloader at the next address.
        FunDoWatchPeer watch = new FunDoWatchPeer();
        watch.answers.put(0x0110, mark -> FunDoWatchPeer.reply(mark, 0x11, new byte[] {0}));
        watch.rebootAfter.add(0x0110);
        scanFinds(DFU_ADDRESS);
        byte[] image0 = image(800, 3);
        try {
            // upgrade_DFU only starts the service; each following update replays the intent the
            // previous pass started, so no zip is passed to them.
            sdk.upgrade_DFU(zip(new byte[] {1}, image0).getAbsolutePath(), ADDRESS);
            update(watch, null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
            // Relinks the bootloader address to the default peer; the null peer in the next call
            // then leaves this link in place.
            WatchLinks.linkTo(peer, DFU_ADDRESS);
            update(null, null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
        } finally {
            // Inside finally so the SDK is released even when a pass throws.
            WatchLinks.releaseSdk();
        }
        assertArrayEquals(image0, peer.images.get(0));
        assertTrue(told.toString(), told.contains("onDfuModeAddress " + ADDRESS + " " + DFU_ADDRESS));
        assertTrue(told.toString(), told.contains("onProgressChanged") && told.contains("onDfuCompleted"));
    }
}
