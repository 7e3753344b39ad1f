/*
 * Exercises the FunDo entry point end to end against a FunDoWatchPeer reached through WatchLinks.
 * Each test first registers the watch's canned replies in its answers map, keyed by an int. It
 * then calls connect(), which binds and queries compatibility. After that it enqueues requests
 * built by FunDo.with(...) with a recording callback. The callback writes a readable line to
 * results and the parsed response to responses, and WatchLinks.run waits on their sizes.
 * Assertions then compare those lines, the parsed beans and the payload of the last packet the
 * watch received; the SDK is released after every test.
 */
package com.obvelio.fundo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;

import com.obvelio.fundo.bean.AlarmClock;
import com.obvelio.fundo.bean.BodyTemperature;
import com.obvelio.fundo.bean.HeartRateHistory;
import com.obvelio.fundo.bean.SleepHistory;
import com.obvelio.fundo.bean.SportsHistory;
import com.obvelio.fundo.bean.StepHistory;
import com.obvelio.fundo.dfu.peer.FunDoWatchPeer;
import com.valbelia.bluetooth.KCTBluetoothManager;
import com.valbelia.bluetooth.WatchLinks;
import com.valbelia.bluetooth.bean.BluetoothLeDevice;
import com.valbelia.bluetooth.conn.Cmd;
import com.valbelia.bluetooth.conn.Conn;
import com.valbelia.bluetooth.pkt.Pkt;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The FunDo SDK's entry and its requests, against the FunDo watch stand-in. */
@RunWith(RobolectricTestRunner.class)
public class FunDoTest {
    static final String ADDRESS = "C0:11:22:33:44:66";
    final FunDoWatchPeer watch = new FunDoWatchPeer();
    final List<String> results = Collections.synchronizedList(new ArrayList<>());
    final List<Object> responses = Collections.synchronizedList(new ArrayList<>());

    /** What the watch says it supports; [6] = 1: notifications with sender, title and text apart. */
    final byte[] compat = {0, 0, 0, 1, 2, 0, 1, 0, 0, 2};

    /**
     * Replies must be registered before this runs, since the bind and the compatibility query go
     * out while connecting. It returns once the watch has logged a "1/14" request, then keeps the
     * link running for a further 500 ms with a condition that never holds, so the connection
     * settles before a test sends anything.
     */
    void connect() {
        watch.answers.put(0x0555, bind -> FunDoWatchPeer.reply(bind, 0x56, new byte[] {1}));
        watch.answers.put(0x0114, query -> FunDoWatchPeer.reply(query, 0x15, compat));
        FunDo.init(RuntimeEnvironment.getApplication());
        FunDo.connect(new BluetoothLeDevice(WatchLinks.linkTo(watch, ADDRESS), "KW19", 1, false));
        WatchLinks.run(() -> watch.requests.contains("1/14"), 10000);
        WatchLinks.run(() -> false, 500);
    }

    @After
    public void release() throws Exception {
        WatchLinks.releaseSdk();
    }

    <T> Callback<T> record(String name) {
        // Every outcome adds one line to results, so tests count completions by its size; only
        // onDone also stores the response, which keeps responses indexed by completed request.
        return new Callback<T>() {
            @Override
            public void onDone(@NonNull BluetoothLeDevice device, @NonNull Conn conn, @NonNull Cmd cmd, @NonNull List<Pkt> pkts, @Nullable T response) {
                responses.add(response);
                results.add(name + " " + response);
            }

            @Override
            public void onFailure(@NonNull BluetoothLeDevice device, @Nullable Conn conn, @NonNull Cmd cmd, @NonNull Throwable e) {
                results.add(name + " failed " + e);
            }

            @Override
            public void onUnsupported(@NonNull BluetoothLeDevice device, @NonNull Conn conn, @NonNull Cmd cmd, @NonNull List<Pkt> pkts) {
                results.add(name + " unsupported");
            }
        };
    }

    @Test
    public void settingsReachTheWatchAndItsAnswersAreRead() {
        watch.answers.put(0x0222, goal -> FunDoWatchPeer.reply(goal, 0x22, new byte[0]));
        // These 25 bytes come back as five alarm clocks, as asserted below; the first has hour 7,
        // minute 30, repeat 0x1F and a fifth byte of 1 read as enabled.
        byte[] alarms = new byte[25];
        alarms[0] = 7;
        alarms[1] = 30;
        alarms[2] = 0x1F;
        alarms[4] = 1;
        watch.answers.put(0x022E, query -> FunDoWatchPeer.reply(query, 0x2F, alarms));
        connect();

        FunDo.with(null).setStepGoal(10000).enqueue(record("goal"));
        WatchLinks.run(() -> results.size() == 1, 5000);
        assertEquals(List.of("goal true"), results);
        // 10000 is 0x2710, sent as four little-endian bytes 0x10, 0x27, 0, 0.
        assertArrayEquals(new byte[] {0x10, 0x27, 0, 0}, watch.received.get(watch.received.size() - 1).getPayload());

        // A reply only has to be in place before its request is sent, so it can be added after
        // connecting.
        watch.answers.put(0x0227, system -> FunDoWatchPeer.reply(system, 0x27, new byte[0]));
        FunDo.with(null).setSystemSettings(3, true).enqueue(record("system"));
        WatchLinks.run(() -> results.size() == 2, 5000);
        assertEquals(List.of("goal true", "system true"), results);
        assertArrayEquals(new byte[] {3, 1, 60, 0, 1}, watch.received.get(watch.received.size() - 1).getPayload());

        FunDo.with(null).getAlarmClock().enqueue(record("clocks"));
        WatchLinks.run(() -> results.size() == 3, 5000);
        // Index 2 holds the third completed request, since each earlier request completed once.
        AlarmClock[] clocks = (AlarmClock[]) responses.get(2);
        AlarmClock first = clocks[0];
        assertEquals(5, clocks.length);
        assertTrue(first.toString(), first.hour == 7 && first.minute == 30 && first.repeat == 0x1F && first.enable);

        watch.answers.put(0x023B, cycle -> FunDoWatchPeer.reply(cycle, 0x3C, new byte[] {1}));
        FunDo.with(null).setMenstrualCycle(new java.util.Date(), 5, 28, 2, true, 0).enqueue(record("cycle"));
        WatchLinks.run(() -> results.size() == 4, 5000);
        assertEquals("cycle true", results.get(3));
    }

    @Test
    public void callbacksStopOnceTheOwnerIsDestroyed() {
        watch.answers.put(0x0222, goal -> FunDoWatchPeer.reply(goal, 0x22, new byte[0]));
        connect();
        LifecycleOwner owner = new LifecycleOwner() {
            // createUnsafe skips the main-thread checks a LifecycleRegistry normally makes on
            // state changes.
            final LifecycleRegistry lifecycle = LifecycleRegistry.createUnsafe(this);

            @NonNull
            @Override
            public Lifecycle getLifecycle() {
                return lifecycle;
            }
        };
        ((LifecycleRegistry) owner.getLifecycle()).setCurrentState(Lifecycle.State.RESUMED);
        FunDo.with(owner).setStepGoal(8000).enqueue(record("alive"));
        WatchLinks.run(() -> results.size() == 1, 5000);
        // This request is enqueued while the owner is resumed, and the owner is destroyed right
        // after, before its answer can be delivered.
        FunDo.with(owner).setStepGoal(9000).enqueue(record("destroyed"));
        ((LifecycleRegistry) owner.getLifecycle()).setCurrentState(Lifecycle.State.DESTROYED);
        // Two "2/22" requests logged at the watch prove the second request went out; the extra 500
        // ms gives its answer time to return, yet only the first callback's line may appear.
        WatchLinks.run(() -> watch.requests.stream().filter("2/22"::equals).count() == 2, 5000);
        WatchLinks.run(() -> false, 500);
        assertEquals(List.of("alive true"), results);
    }

    @Test
    public void weatherGoesOutDayByDay() {
        watch.answers.put(0x0330, weather -> FunDoWatchPeer.reply(weather, 0x30, new byte[0]));
        connect();
        FunDo.with(null).pushWeather(new int[] {21, 18, 25}, new int[] {12, 10, 15}, new int[] {1, 2, 3}, 40, null)
                .enqueue(record("weather"));
        WatchLinks.run(() -> results.size() == 1, 5000);
        assertEquals(List.of("weather true"), results);
        // Each day goes out as four bytes: its entry from the first, second and third arrays, then
        // the shared 40, so three days give 12 bytes.
        assertArrayEquals(new byte[] {21, 12, 1, 40, 18, 10, 2, 40, 25, 15, 3, 40},
                watch.received.get(watch.received.size() - 1).getPayload());
    }

    @Test
    public void historyIsReadIntoDatedRecordsOfEachKind() {
        // 388 bytes are the 4 leading bytes plus 24 hourly records of 16 bytes each: two ints and
        // two floats.
        java.nio.ByteBuffer steps = java.nio.ByteBuffer.allocate(388).put(new byte[] {26, 12, 15, 0});
        for (int hour = 0; hour < 24; hour++) steps.putInt(hour * 100).putInt(hour).putFloat(hour * 0.5f).putFloat(hour * 70f);
        // Indexed by the kind sent as the first payload byte; index 0 is never asked for.
        byte[][] answers = {null,
                // sleep, 2026-12-15: light from 23:00, deep from 01:30, awake at 06:45; a cut-off record ends the frame
                {26, 12, 15, 1, 23, 0, 2, 1, 30, 3, 6, 45, 1, 7},
                // heart rate at 08:00:00 and 08:05:30, then a cut-off record
                {26, 12, 15, 8, 0, 0, 72, 26, 12, 15, 8, 5, 30, 90, 26, 12, 15},
                // steps by hour: 24 records of steps, minutes, calories and distance
                steps.array()};
        // Reply commands by kind: kind 1 gets 0xA2, kind 2 gets 0xA4 and kind 3 gets 0xA3, each
        // paired with the answer of the same index.
        int[] types = {0, 0xA2, 0xA4, 0xA3};
        watch.answers.put(0x0AA0, sync -> FunDoWatchPeer.reply(sync, types[sync.getPayload()[0]], answers[sync.getPayload()[0]]));
        connect();
        for (int kind = 1; kind <= 3; kind++) {
            FunDo.with(null).syncHistory(kind, null).enqueue(record("history"));
            // count copies kind because a lambda can only capture an effectively final variable.
            int count = kind;
            WatchLinks.run(() -> responses.size() == count, 5000);
        }
        SimpleDateFormat format = new SimpleDateFormat("MM-dd HH:mm:ss");
        List<String> records = new ArrayList<>();
        // After three date bytes, sleep records are mode, hour, minute, and each span runs to the
        // next record's time. Mode 1 at 23:00 ends at 01:30 the next day, and mode 2 runs to
        // 06:45. The record at 06:45 opens no span of its own, and the two-byte tail is dropped.
        for (SleepHistory.Item item : ((SleepHistory) responses.get(0)).items) {
            records.add(item.mode + " " + format.format(item.beginTime) + " " + format.format(item.endTime));
        }
        // Heart-rate records are seven bytes: three date bytes, hour, minute, second and the rate;
        // the three-byte tail is too short and yields nothing.
        for (HeartRateHistory.Item item : ((HeartRateHistory) responses.get(1)).items) {
            records.add(item.heartRate + " " + format.format(item.time));
        }
        // Hour 9 was written as 900, 9, 4.5f and 630f, which read back as walkStep, runStep,
        // calories and distance.
        StepHistory.Item nine = ((StepHistory) responses.get(2)).items.get(9);
        records.add(nine.walkStep + " " + nine.runStep + " " + nine.calories + " " + nine.distance);
        assertEquals(List.of("1 12-15 23:00:00 12-16 01:30:00", "2 12-16 01:30:00 12-16 06:45:00",
                "72 12-15 08:00:00", "90 12-15 08:05:30", "900 9 4.5 630.0"), records);
        // The last packet received is the kind-3 sync request, whose payload begins with the kind.
        assertArrayEquals(new byte[] {3, 0, 1, 1, 0, 0, 0}, watch.received.get(watch.received.size() - 1).getPayload());
    }

    @Test
    public void temperaturesCurrentStepsAndWorkoutsAreSynced() {
        // 2026-12-15: 36.5 at 08:00, 37.12 at 08:30, then a cut-off record
        watch.answers.put(0x1201, sync -> FunDoWatchPeer.reply(sync, 2, new byte[] {26, 12, 15, 30, 8, 0, 36, 5, 8, 30, 37, 12, 9}));
        // Current steps come back as an int and two floats, read as walkStep, calories and
        // distance.
        watch.answers.put(0x0AA6, sync -> FunDoWatchPeer.reply(sync, 0xAC,
                java.nio.ByteBuffer.allocate(12).putInt(4321).putFloat(0.25f).putFloat(3000f).array()));
        // The workout is six date and time bytes, a type byte, then duration, distance, steps and
        // another float; the other 15 of the 38 bytes stay zero.
        java.nio.ByteBuffer workout = java.nio.ByteBuffer.allocate(38).put(new byte[] {26, 12, 15, 7, 30, 0, 1})
                .putInt(1800).putFloat(5000f).putInt(6400).putFloat(0.35f);
        watch.answers.put(0x0770, sync -> FunDoWatchPeer.reply(sync, 0x71, workout.array()));
        connect();
        FunDo.with(null).syncBodyTemperatureHistory().enqueue(record("temperatures"));
        WatchLinks.run(() -> responses.size() == 1, 5000);
        FunDo.with(null).syncCurrentSteps().enqueue(record("steps"));
        WatchLinks.run(() -> responses.size() == 2, 5000);
        FunDo.with(null).syncSportHistory(null).enqueue(record("workouts"));
        WatchLinks.run(() -> responses.size() == 3, 5000);

        SimpleDateFormat format = new SimpleDateFormat("MM-dd HH:mm");
        List<String> records = new ArrayList<>();
        // Temperature records give hour, minute, whole degrees and a fraction byte written after
        // the point, so 36, 5 reads 36.5 and 37, 12 reads 37.12; the single trailing byte is
        // dropped.
        for (BodyTemperature temperature : (List<BodyTemperature>) responses.get(0)) {
            records.add(temperature.bodyTemperature + " " + format.format(temperature.date));
        }
        StepHistory.Item now = ((StepHistory) responses.get(1)).items.get(0);
        records.add(now.walkStep + " " + now.calories + " " + now.distance);
        SportsHistory.Item run = ((SportsHistory) responses.get(2)).items.get(0);
        records.add(run.type + " " + format.format(run.startTime) + " " + run.duration + " " + run.steps + " " + run.distance);
        assertEquals(List.of("36.5 12-15 08:00", "37.12 12-15 08:30", "4321 0.25 3000.0", "1 12-15 07:30 1800 6400 5000.0"), records);
    }

    @Test
    public void theEntryNotifiesInOneShortTextAndDisconnects() throws Exception {
        // compat is an instance field and JUnit builds a new instance per test, so clearing entry
        // 6 stays local; with it at 0, sender and text go out joined.
        compat[6] = 0;
        watch.answers.put(0x0660, notice -> FunDoWatchPeer.reply(notice, 0x60, new byte[] {1}));
        connect();
        FunDo.sendNotification(10, "Ada", "Lunch at noon?", "com.tencent.mm", ok -> results.add("notified " + ok));
        WatchLinks.run(() -> results.size() == 1, 5000);
        assertEquals(List.of("notified true"), results);
        java.io.ByteArrayOutputStream text = new java.io.ByteArrayOutputStream();
        text.write(10);
        text.write("Ada: Lunch at noon?".getBytes(java.nio.charset.StandardCharsets.UTF_16LE));
        // The expected payload is the type byte 10, then the sender, ": " and the text in
        // UTF-16LE.
        assertArrayEquals(text.toByteArray(), watch.received.get(watch.received.size() - 1).getPayload());

        assertEquals(1, FunDo.getConnectedLeDevices().size());
        // Disconnecting must empty the list of connected devices.
        FunDo.disconnect();
        WatchLinks.run(() -> FunDo.getConnectedLeDevices().isEmpty(), 5000);
        assertTrue(FunDo.getConnectedLeDevices().isEmpty());
    }
}
