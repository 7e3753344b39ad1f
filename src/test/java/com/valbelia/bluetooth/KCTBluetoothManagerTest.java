package com.valbelia.bluetooth;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;

import androidx.core.util.Consumer;

import com.obvelio.fundo.WatchFace.WatchFacePushController;
import com.obvelio.fundo.dfu.peer.FunDoWatchPeer;
import com.obvelio.watchFace.BitmapCodec;
import com.obvelio.watchFace.ColorMode;
import com.sun.net.httpserver.HttpServer;
import com.valbelia.bluetooth.bean.BluetoothLeDevice;
import com.valbelia.bluetooth.bean.FavoriteContact;
import com.valbelia.bluetooth.bean.MedicineRemindItem;
import com.valbelia.bluetooth.callback.ClockDialPushCallback;
import com.valbelia.bluetooth.callback.IConnectListener;
import com.valbelia.bluetooth.conn.Cmd;
import com.valbelia.bluetooth.conn.Conn;
import com.valbelia.bluetooth.pkt.Pkt;
import com.valbelia.bluetooth.utils.HexUtils;
import com.valbelia.command.BLEBluetoothManager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.function.BiFunction;
import java.util.function.Function;
import java.util.zip.CRC32;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothLeScanner;

/** The KCT SDK facade the app calls: start, find a watch, connect, exchange frames. */
@RunWith(RobolectricTestRunner.class)
public class KCTBluetoothManagerTest {
    static final String ADDRESS = "C0:11:22:33:44:55";
    final FunDoWatchPeer watch = new FunDoWatchPeer();
    final List<String> events = Collections.synchronizedList(new ArrayList<>());
    final List<BluetoothLeDevice> found = Collections.synchronizedList(new ArrayList<>());

    @org.junit.After
    public void releaseSdk() throws Exception {
        // each test's SDK is a new process's
        WatchLinks.releaseSdk();
    }

    BluetoothDevice device;

    /** The SDK started, with the watch stand-in ready to be connected. */
    KCTBluetoothManager startSdk() {
        Application app = RuntimeEnvironment.getApplication();
        device = WatchLinks.linkTo(watch, ADDRESS);
        watch.answers.put(0x0555, bind -> FunDoWatchPeer.reply(bind, 0x56, new byte[] {1}));
        watch.answers.put(0x0114, query -> FunDoWatchPeer.reply(query, 0x15, new byte[] {0, 0, 0, 1, 2, 0, 1, 0, 0, 2}));
        watch.answers.put(0x0220, time -> FunDoWatchPeer.reply(time, 0x20, new byte[] {1}));

        KCTBluetoothManager sdk = KCTBluetoothManager.getInstance();
        sdk.init(app);
        sdk.registerListener(new IConnectListener() {
            @Override public void onCommand_d2a(byte[] data) { events.add("d2a " + HexUtils.toHexString(data)); }
            @Override public void onConnectDevice(BluetoothDevice d) { events.add("device " + d.getAddress()); }
            @Override public void onConnectState(int state, int reason) { events.add("state " + state + " " + reason); }
            @Override public void onScanDevice(BluetoothLeDevice d) { found.add(d); }
        });

        return sdk;
    }

    @Test
    public void findsAWatchConnectsAndExchangesFrames() {
        KCTBluetoothManager sdk = startSdk();
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        sdk.scanDevice(true);
        ShadowBluetoothLeScanner scanner = shadowOf(adapter.getBluetoothLeScanner());
        WatchLinks.run(() -> !scanner.getScanCallbacks().isEmpty(), 2000);
        byte[] advertisement = {5, 0x09, 'K', 'W', '1', '9', 3, 0x03, (byte) 0xA0, (byte) 0xFE,
                9, (byte) 0xFF, 0x56, 0x00, (byte) 0xC0, 0x11, 0x22, 0x33, 0x44, 0x55};
        scanner.getScanCallbacks().iterator().next().onScanResult(1,
                new android.bluetooth.le.ScanResult(device, android.bluetooth.le.ScanRecord.parseFromBytes(advertisement), -50, 1L));
        WatchLinks.run(() -> !found.isEmpty(), 2000);
        assertTrue(found.toString(), !found.isEmpty() && found.get(0).getAddress().equals(ADDRESS));
        sdk.scanDevice(false);

        sdk.connect(found.get(0));
        // the watch is bonded (bond check), then asked what it supports
        WatchLinks.run(() -> watch.requests.contains("1/14"), 10000);
        assertEquals(List.of("5/55", "1/14"), watch.requests);
        assertTrue(events.toString(), events.contains("device " + ADDRESS) && events.contains("state 0 3"));

        Calendar time = Calendar.getInstance();
        assertTrue(sdk.sendCommand_a2d(BLEBluetoothManager.BLE_COMMAND_a2d_settime_pack(time, false), true));
        WatchLinks.run(() -> events.stream().anyMatch(e -> e.startsWith("d2a")), 5000);
        assertEquals("2/20", watch.requests.get(2));
        assertTrue(events.toString(), events.contains("d2a ba00000000010000020020000001"));

        List<String> replies = Collections.synchronizedList(new ArrayList<>());
        assertTrue(sdk.sendCommand(new Cmd(BLEBluetoothManager.BLE_COMMAND_a2d_settime_pack(time, false), new Cmd.SimpleListener() {
            @Override
            public void handleDone(Conn conn, Cmd cmd, List<Pkt> packets) {
                replies.add(HexUtils.toHexString(((com.valbelia.bluetooth.pkt.FunDo.FunDoPkt) packets.get(0)).getPayload()));
            }
        })));
        WatchLinks.run(() -> !replies.isEmpty(), 5000);
        assertEquals(List.of("01"), replies);

        assertEquals(1, sdk.getConnectedLeDevices().size());
        sdk.close();
        WatchLinks.run(() -> sdk.getConnectedLeDevices().isEmpty(), 5000);
        assertTrue(sdk.getConnectedLeDevices().isEmpty());
    }

    @Test
    public void sendsANotificationWithSenderTitleAndTextInPlace() throws Exception {
        KCTBluetoothManager sdk = startSdk();
        watch.answers.put(0x0667, notice -> FunDoWatchPeer.reply(notice, 0x67, new byte[] {1}));
        sdk.connect(new BluetoothLeDevice(device, "KW19", 1, false));
        WatchLinks.run(() -> watch.requests.contains("1/14"), 10000);
        WatchLinks.run(() -> false, 1000);
        sdk.sendNotification(null, "Lunch", "At noon", "com.tencent.mm", null);
        WatchLinks.run(() -> watch.requests.contains("6/67"), 5000);
        byte[] sent = watch.received.get(watch.received.size() - 1).getPayload();
        assertEquals("com.tencent.mm\0Lunch\0At noon", new String(sent, 1, sent.length - 1, "UTF-8"));
    }

    @Test
    public void anMtkWatchGetsTextCommandsThroughTheMediaTekLinkAndItsAnswerComesBack() {
        List<String> sentToWatch = Collections.synchronizedList(new ArrayList<>());
        // the watch answers each GET with its values
        KCTBluetoothManager sdk = connectedToMtk((command, frame) -> {
            sentToWatch.add(command);
            return command + ",1";
        });
        assertTrue(sdk.sendCommand_a2d(BLEBluetoothManager.BLE_COMMAND_a2d_sendMTKGetAlarmClocks_pack(), true));
        String answer = HexUtils.toHexString((MTK_WATCH_HEADER + "8 GET,15,1").getBytes());
        WatchLinks.run(() -> events.contains("d2a " + answer), 5000);
        // the SDK asks for the watch's settings on connecting, then sends the app's command
        assertEquals(List.of("GET,0", "GET,15"), sentToWatch);
        // the settings answer reaches the app too, tagged as the first after connecting
        assertTrue(events.toString(), events.contains("d2a " + HexUtils.toHexString(("_first_init_" + MTK_WATCH_HEADER + "7 GET,0,1").getBytes())));
        assertTrue(events.toString(), events.contains("d2a " + answer));

        // notifications go to the watch through the MediaTek notification controller
        sdk.sendNotification(null, "Lunch", "At noon", "com.tencent.mm", null);
        List<com.mediatek.ctrl.notification.NotificationData> notices =
                com.mediatek.ctrl.notification.NotificationController.getInstance(RuntimeEnvironment.getApplication()).sent;
        com.mediatek.ctrl.notification.NotificationData notice = notices.get(notices.size() - 1);
        assertEquals(List.of("com.tencent.mm", "Lunch", "At noon"), List.of(notice.packageName, notice.textList[0], notice.textList[1]));
    }

    /** The header before a frame's length: the app's frames carry two zeros, the watch's one. */
    static final String MTK_HEADER = "KCT_PEDOMETER kct_pedometer 0 0 ", MTK_WATCH_HEADER = "KCT_PEDOMETER kct_pedometer 0 ";

    /** The SDK connected to an MTK watch over the MediaTek link stand-in; each frame's command text (and the frame) gives the watch's answer. */
    KCTBluetoothManager connectedToMtk(BiFunction<String, byte[], String> answer) {
        KCTBluetoothManager sdk = startSdk();
        com.mediatek.wearable.WearableManager link = com.mediatek.wearable.WearableManager.getInstance();
        link.setPeer((header, frame) -> {
            String text = new String(frame, StandardCharsets.ISO_8859_1);
            String reply = answer.apply(text.substring(text.indexOf(' ', MTK_HEADER.length()) + 1), frame);
            // the watch answers once the frame has gone out
            new Handler(Looper.getMainLooper()).post(() -> link.receive((MTK_WATCH_HEADER + reply.length() + " " + reply).getBytes()));
        });
        sdk.connect(new BluetoothLeDevice(device, "KW02", BluetoothLeDevice.DEVICE_TYPE_MTK, false));
        WatchLinks.run(() -> events.contains("state 0 3"), 5000);
        return sdk;
    }

    @Test
    public void anMtkWatchTakesAFaceFromTheServerInAcknowledgedPackets() throws Exception {
        ByteArrayOutputStream received = new ByteArrayOutputStream();
        KCTBluetoothManager sdk = connectedToMtk((command, frame) -> {
            if (command.startsWith("SETNEW,1,")) {
                return "RET,SETNEW,1,100,1";                                   // packets of 100 bytes
            }
            if (!command.startsWith("SETNEW,2,")) {
                return command + ",1";
            }
            String[] fields = command.split(",", 7);                           // total, number, length, sum, bytes
            int length = Integer.parseInt(fields[4]);
            received.write(frame, frame.length - length, length);
            return "RET,SETNEW,2," + fields[2] + "," + fields[3] + ",1";
        });
        ByteBuffer face = faceFile(0x1234);
        HttpServer server = serve(request -> face.array());
        List<String> outcome = Collections.synchronizedList(new ArrayList<>());
        try {
            sdk.watchFacePush(0x1234, ending(ok -> outcome.add("pushed"), error -> outcome.add("failed " + error)));
            WatchLinks.run(() -> !outcome.isEmpty(), 20000);
        } finally {
            stop(server);
        }
        assertEquals(List.of("pushed"), outcome);
        assertArrayEquals(face.array(), received.toByteArray());
    }

    /** The SDK connected to the watch stand-in. */
    KCTBluetoothManager connected() {
        KCTBluetoothManager sdk = startSdk();
        sdk.connect(new BluetoothLeDevice(device, "KW19", 1, false));
        WatchLinks.run(() -> watch.requests.contains("1/14"), 10000);
        WatchLinks.run(() -> false, 500);
        return sdk;
    }

    interface Push {
        void start(KCTBluetoothManager sdk, Consumer<Void> pushed, Consumer<Throwable> failed) throws Exception;
    }

    /** What the watch's flash holds once a push through the SDK has succeeded. */
    byte[] pushedIntoFlash(Push push) throws Exception {
        ByteArrayOutputStream flash = new ByteArrayOutputStream();
        watch.acceptFlash(flash);
        KCTBluetoothManager sdk = connected();
        List<String> outcome = Collections.synchronizedList(new ArrayList<>());
        push.start(sdk, ok -> outcome.add("pushed"), error -> outcome.add("failed " + error));
        WatchLinks.run(() -> !outcome.isEmpty(), 20000);
        assertEquals(List.of("pushed"), outcome);
        return flash.toByteArray();
    }

    @Test
    public void favouriteContactsArePushedIntoTheWatchFlash() throws Exception {
        FavoriteContact[] contacts = {new FavoriteContact("Ada", "+44 20 7946 0000"), new FavoriteContact("Lin", "13800138000")};
        assertArrayEquals(FavoriteContact.pack(contacts),
                pushedIntoFlash((sdk, pushed, failed) -> sdk.favoriteContactsPush(pushed, failed, contacts)));
    }

    @Test
    public void medicineRemindersGoIntoTheFlashAsTimeDayAndNameTables() throws Exception {
        Calendar eight = Calendar.getInstance();
        eight.set(Calendar.HOUR_OF_DAY, 8);
        eight.set(Calendar.MINUTE, 0);
        MedicineRemindItem aspirin = new MedicineRemindItem("Aspirin", eight.getTime(), 0b101); // first and third weekday
        byte[] flash = pushedIntoFlash((sdk, pushed, failed) -> sdk.medicineRemindPush(pushed, failed, aspirin));
        ByteBuffer expected = ByteBuffer.allocate(55).put(new byte[] {0, 1, 8, 0}).putInt(8)   // one time: 08:00, its days at 8
                .putInt(36).putInt(0).putInt(41).putInt(0).putInt(0).putInt(0).putInt(0)       // lists by weekday
                .put((byte) 1).putInt(46).put((byte) 1).putInt(46)                               // one medicine each
                .put(new byte[] {7, 0}).put("Aspirin".getBytes(StandardCharsets.UTF_8));
        assertArrayEquals(expected.array(), flash);
    }

    /** A server on this machine, at the address the setting names, answering each request (its path and query). */
    static HttpServer serve(Function<String, byte[]> answer) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            byte[] body = answer.apply(exchange.getRequestURI().toString());
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        System.setProperty("kctcommand.server", "http://127.0.0.1:" + server.getAddress().getPort());
        return server;
    }

    static void stop(HttpServer server) {
        System.clearProperty("kctcommand.server");
        server.stop(0);
    }

    /** The watch's flash after a push of a file that the server at the configured address serves. */
    byte[] pushedFromServer(byte[] file, Push push) throws Exception {
        HttpServer server = serve(request -> file);
        acceptDialCommands();
        try {
            return pushedIntoFlash(push);
        } finally {
            stop(server);
        }
    }

    final List<String> dialCommands = Collections.synchronizedList(new ArrayList<>());

    /** Dial commands (0x16/3) are recorded and accepted. */
    void acceptDialCommands() {
        watch.answers.put(0x1603, command -> {
            dialCommands.add(HexUtils.toHexString(command.getPayload()));
            return FunDoWatchPeer.reply(command, 4, new byte[] {0, command.getPayload()[1], 1});
        });
    }

    static ClockDialPushCallback ending(Consumer<Void> pushed, Consumer<Throwable> failed) {
        return new ClockDialPushCallback() {
            @Override public void onValidating(WatchFacePushController controller) { }
            @Override public void onPreparing(WatchFacePushController controller) { }
            @Override public void onProgress(WatchFacePushController controller, int percent) { }
            @Override public void onSuccess(WatchFacePushController controller) { pushed.accept(null); }
            @Override public void onCancelled(WatchFacePushController controller) { }
            @Override public void onError(WatchFacePushController controller, Throwable e) { failed.accept(e); }
        };
    }

    /** A face or dial file: 64-byte header (little-endian), its id at 40, the CRC-32 of the rest at 0. */
    static ByteBuffer faceFile(int id) {
        ByteBuffer face = ByteBuffer.allocate(264).order(ByteOrder.LITTLE_ENDIAN);
        face.putInt(4, 1).putInt(8, 264).putShort(12, (short) 240).putShort(14, (short) 240);
        for (int i = 64; i < 264; i++) face.put(i, (byte) i);
        return withId(face, id);
    }

    static ByteBuffer withId(ByteBuffer face, int id) {
        face.putInt(40, id);
        CRC32 crc = new CRC32();
        crc.update(face.array(), 4, face.capacity() - 4);
        return face.putInt(0, (int) crc.getValue());
    }

    @Test
    public void aWatchFaceFromTheServerGoesIntoAFreeRoomUnderANewIdAndIsShown() throws Exception {
        // a legacy watch showing this face from custom room 0; room 1 is free
        watch.answers.put(0x1601, inquiry -> FunDoWatchPeer.reply(inquiry, 2, new byte[][] {
                {0, 0, 1, 1, 1, 0, 0, 0x12, 0x34},                                  // status
                {0, 1, 2, 1, 0, 0, 0, 0, 0x10, 0, 0, 0x12, 0x34, 0, 0, 0, 0},        // preset 0x10, custom {0x1234, 0}
                {0, 2, 0, 0, 0, 1, 0, (byte) 240, 0, (byte) 240, 0, 0, 1, 0, 1, 0, 0}} // 65536 bytes free
                [inquiry.getPayload()[1]]));
        ByteBuffer face = faceFile(0x1234);
        byte[] flash = pushedFromServer(face.array(), (sdk, pushed, failed) -> sdk.watchFacePush(0x1234, ending(pushed, failed)));
        assertArrayEquals(withId(face, 0x80001234).array(), flash);
        // pushed to room 1 (its size in the id field), shown, the old copy deleted, the background cleared
        WatchLinks.run(() -> dialCommands.size() == 4, 2000);
        assertEquals(List.of("00030100000108", "000080001234", "000100001234", "0004"), dialCommands);
    }

    @Test
    public void aBackgroundIsEncodedForTheScreenAndPushedForTheShownDial() throws Exception {
        watch.answers.put(0x1601, inquiry -> FunDoWatchPeer.reply(inquiry, 2, new byte[][] {
                {0, 0, 1, 1, 1, 0, 1, 0, 5},                                   // showing dial 0x10005, backgrounds can change
                null, null,
                {0, 3, 0, 1, 0, 4, 0, 2, 14, 0, 0, 0x10, 0}}                    // a 4 x 2 RGB565 screen, 4096 bytes free
                [inquiry.getPayload()[1]]));
        acceptDialCommands();
        Bitmap red = Bitmap.createBitmap(4, 2, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        byte[] flash = pushedIntoFlash((sdk, pushed, failed) -> sdk.pushWatchFaceBackground(red, ending(pushed, failed)));
        ByteBuffer file = ByteBuffer.wrap(flash).order(ByteOrder.LITTLE_ENDIAN);
        assertEquals(List.of(flash.length, 20, 1, 0x10005), List.of(file.getInt(4), (int) file.getShort(8), (int) file.getShort(10), file.getInt(12)));
        CRC32 crc = new CRC32();
        crc.update(flash, 4, flash.length - 4);
        assertEquals((int) crc.getValue(), file.getInt(0));
        int[] pixels = BitmapCodec.decode(java.util.Arrays.copyOfRange(flash, 20, flash.length), 4, 2, ColorMode.RGB565, false, 0, false, false);
        int[] allRed = new int[8];
        java.util.Arrays.fill(allRed, 0xFFF80000);                      // red in RGB565
        assertArrayEquals(allRed, pixels);
        assertEquals(List.of(String.format("0002%08x0004000200000000", flash.length)), dialCommands);
    }

    @Test
    public void aClockDialFromTheServerIsPushedUnderItsFlippedId() throws Exception {
        ByteBuffer dial = faceFile(0);
        byte[] flash = pushedFromServer(dial.array(), (sdk, pushed, failed) -> sdk.customClockDialPushDial(0x10005, ending(pushed, failed)));
        assertArrayEquals(withId(dial, 0x80010005).array(), flash);
        assertEquals(List.of("00030180010005"), dialCommands);
    }

    @Test
    public void watchFacesAreReadSwitchedAndDeletedByTheirPlaceInTheWatchList() throws Exception {
        watch.answers.put(0x1601, inquiry -> FunDoWatchPeer.reply(inquiry, 2, new byte[][] {
                {0, 0, 1, 1, 1, 0, 0, 0x12, 0x34},                                               // showing 0x1234
                {0, 1, 3, 0, 0, 0, 0, 0x12, 0x34, 0, 0, 0x56, 0x78, 0, 0, 0, 0},                 // custom {0x1234, 0x5678, 0}
                {0, 2, 0, 0, 0, 1, 0, 1, 0, (byte) 240, 0, (byte) 200, 1, 0, 1, 0, 0}}            // a 240 x 200 screen
                [inquiry.getPayload()[1]]));
        watch.answers.put(0x0112, firmware -> FunDoWatchPeer.reply(firmware, 19, new byte[] {1, 2, 3, 7, 0, 0, 5}));
        acceptDialCommands();
        KCTBluetoothManager sdk = connected();
        List<Object> results = Collections.synchronizedList(new ArrayList<>());
        sdk.watchFaceGetCompatInfo(info -> results.add(info.seriesNumber + " " + info.screenW + "x" + info.screenH));
        WatchLinks.run(() -> results.size() == 1, 5000);
        sdk.getWatchFaceStatus(status -> results.add(Integer.toHexString(status.faceId)));
        WatchLinks.run(() -> results.size() == 2, 5000);
        sdk.switchWatchFace(1, results::add);
        WatchLinks.run(() -> results.size() == 3, 5000);
        sdk.switchWatchFace(2, results::add);                       // an empty room
        WatchLinks.run(() -> results.size() == 4, 5000);
        sdk.deleteWatchFace(-1, results::add);                      // the last face stored
        WatchLinks.run(() -> results.size() == 5, 5000);
        assertEquals(List.of("7 240x200", "1234", true, false, true), results);
        assertEquals(List.of("000000005678", "000100005678"), dialCommands);
    }

    @Test
    public void firmwareIsFetchedFromTheServerTheFirmwareQueryPointsAt() throws Exception {
        HttpServer server = serve(request -> (request.equals("/dfu?id=5")
                ? "{\"url\": \"" + System.getProperty("kctcommand.server") + "/fw5.bin\"}"
                : request.startsWith("/versioned?") && request.contains("&versionName=1.0")
                ? "{\"success\": true, \"data\": {\"name\": \"2.1\"}}" : "fw5").getBytes(StandardCharsets.UTF_8));
        try {
            KCTBluetoothManager sdk = startSdk();
            assertArrayEquals("fw5".getBytes(StandardCharsets.UTF_8), sdk.getDFU_data(5));
            assertEquals("2.1", sdk.getNewestFirmwareVersion(7, "2.0").name);
        } finally {
            stop(server);
        }
    }

    @Test
    public void streamsRoundTripThroughCompressionAndAgpsComesFromItsSocketServer() throws Exception {
        KCTBluetoothManager sdk = startSdk();
        byte[] data = new byte[1300];
        for (int i = 0; i < data.length; i++) data[i] = (byte) (i % 13);
        ByteArrayOutputStream packed = new ByteArrayOutputStream(), unpacked = new ByteArrayOutputStream();
        sdk.cmprs1(new java.io.ByteArrayInputStream(data), packed, 512);
        sdk.dcmprs1(new java.io.ByteArrayInputStream(packed.toByteArray()), unpacked, 512);
        assertArrayEquals(data, unpacked.toByteArray());

        // GPS chip type 3 asks a socket server: status lines, the data length, the data.
        try (java.net.ServerSocket agnss = new java.net.ServerSocket(0, 1, java.net.InetAddress.getLoopbackAddress())) {
            System.setProperty("agnss.host", "127.0.0.1");
            System.setProperty("agnss.port", String.valueOf(agnss.getLocalPort()));
            new Thread(() -> {
                try (java.net.Socket client = agnss.accept()) {
                    while (client.getInputStream().read() != '\n') { }
                    client.getOutputStream().write("OK\nData Length:4\n".getBytes(StandardCharsets.US_ASCII));
                    client.getOutputStream().write(new byte[] {1, 2, 3, 4});
                } catch (IOException ignored) {
                    // the test fails on what it got
                }
            }).start();
            assertEquals("OK\nData Length:4\n\u0001\u0002\u0003\u0004", new String(sdk.getAGPS_data(3), StandardCharsets.US_ASCII));
        } finally {
            System.clearProperty("agnss.host");
            System.clearProperty("agnss.port");
        }
    }
}
