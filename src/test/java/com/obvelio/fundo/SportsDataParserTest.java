/*
 * Feeds hand-built FunDoPkt frames to one SportsDataParser per test and checks the workout items
 * it returns. Bodies are written into ByteBuffers in their default big-endian order, and frame()
 * cuts each to the bytes actually written. The parser keeps state between calls. A frame marked as
 * having more, or a swim detail, returns null, and a later frame of the same command completes the
 * item. Scaled fields are checked by their read-back values, such as a calorie float multiplied by
 * 1000 and coordinates divided by a million.
 */
package com.obvelio.fundo;

import static org.junit.Assert.assertEquals;

import com.obvelio.fundo.bean.SportsHistory;
import com.valbelia.bluetooth.pkt.FunDo.FunDoPkt;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Workouts read back from the watch's sports frames. */
@RunWith(RobolectricTestRunner.class)
public class SportsDataParserTest {
    /**
     * JUnit builds a new instance for each test, so the state this parser holds between frames
     * never carries across tests.
     */
    final SportsDataParser parser = new SportsDataParser(0, new SportsHistory());

    static FunDoPkt frame(int module, int command, ByteBuffer body) {
        return frame(module, command, body, false);
    }

    /**
     * Flipping copies bytes from 0 up to the buffer's position, so unused capacity is not sent;
     * the sequence number is always 7.
     */
    static FunDoPkt frame(int module, int command, ByteBuffer body, boolean more) {
        byte[] payload = new byte[body.position()];
        body.flip().get(payload);
        return FunDoPkt.newBuilder().setModule(module).setCommand(command).setSeq(7).setMore(more).setPayload(payload).build();
    }

    @Test
    public void aDetailCarriesHeartRatePaceAndGpsInPlace() {
        ByteBuffer body = ByteBuffer.allocate(128)
                .put(new byte[] {26, 12, 16, 7, 30, 0}).put((byte) 1)   // time, running
                .putInt(1800).putFloat(5.2f).putInt(6400).putFloat(0.35f)
                .putShort((short) 60).putShort((short) 2).put(new byte[] {90, 80, 70})
                .putShort((short) 1).put((byte) 150).putShort((short) 170).putFloat(2.5f)
                .putShort((short) 1).putShort((short) 330)
                .putShort((short) 1).putInt(31230000).putInt(121470000).putShort((short) 125);
        // Coordinates are ints divided by 1000000 (31230000 gives 31.23), altitude is a short
        // divided by 10 (125 gives 12.5), and the 0.35 calorie float reads 350.
        List<SportsHistory.Item> items = parser.parse(frame(7, 0x71, body));
        SportsHistory.Item item = items.get(0);
        assertEquals(1800L, (long) item.duration);
        assertEquals(6400L, (long) item.steps);
        assertEquals(350.0, item.calories, 0.01);
        assertEquals(150, (int) item.heartRateDetailList.get(0).heartRate);
        assertEquals(31.23, item.GPSList.get(0).getLatitude(), 1e-9);
        assertEquals(121.47, item.GPSList.get(0).getLongitude(), 1e-9);
        assertEquals(12.5, item.GPSList.get(0).getAltitude(), 1e-9);
        assertEquals(0x71, item.getCmdKey());
    }

    @Test
    public void summariesEndingPastMidnightEndTheNextDay() {
        ByteBuffer body = ByteBuffer.allocate(32)
                .put(new byte[] {26, 12, 16, 23, 40, 0, 20, 2}).putInt(3000).putFloat(0.12f)
                .put(new byte[] {26, 12, 17, 8, 0, 9, 0, 1}).putInt(4000).putFloat(0.2f);
        // Each summary is 20 bytes: 8 bytes of date, time and other fields, a steps int and a
        // calorie float; the first starts at 23:40 and its end time falls on the next day.
        List<SportsHistory.Item> items = parser.parse(frame(10, 165, body));
        assertEquals(2, items.size());
        assertEquals(17, items.get(0).endTime.getDate());
        assertEquals(3000L, (long) items.get(0).steps);
        assertEquals(4000L, (long) items.get(1).steps);
        assertEquals(200.0, items.get(1).calories, 0.01);
    }

    @Test
    public void aSwimKeepsItsStrokesAndTurnsUntilTheSessionEnds() {
        ByteBuffer body = ByteBuffer.allocate(64)
                .put((byte) 18).put(new byte[] {26, 12, 16, 7, 0, 0}).putInt(1200).putInt(0)
                .putShort((short) 25).putShort((short) 2).putInt(40).putShort((short) 0).putShort((short) 0).putShort((short) 0)
                .put(new byte[] {0, 0, 3, 0, 0})                                          // 3 strokes
                .put((byte) 3).putShort((short) 20).put((byte) 1).putShort((short) 15).put((byte) 3).putShort((short) 22)
                .putInt(60).putInt(62);                                                   // 2 turns
        // A swim detail is held back as null until an empty frame of the same command ends the
        // session.
        assertEquals(null, parser.parse(frame(10, 182, body)));
        SportsHistory.Item swim = parser.parse(frame(10, 182, ByteBuffer.allocate(0))).get(0);
        assertEquals(25L, (long) swim.poolLength);
        assertEquals(2, swim.swimPoseDetailList.size());
        // The three stroke records come back as two pose entries: the first holds 20 freestyle and
        // 15 breaststroke strokes, the second 22 freestyle.
        assertEquals(Arrays.asList(20L, 15L, 22L), Arrays.asList(swim.swimPoseDetailList.get(0).freestyleStrokes,
                swim.swimPoseDetailList.get(0).breaststrokes, swim.swimPoseDetailList.get(1).freestyleStrokes));
        // The two trailing ints, 60 and 62, become the durations of the two turns.
        assertEquals(62L, (long) swim.swimTurnDetailList.get(1).duration);
    }

    @Test
    public void aWorkoutInBlocksIsPutTogetherAcrossFrames() {
        // The 0xAA header with length 64 announces blocks; after the summary, the heart-rate
        // block, tag 179 with length 8, is cut after two bytes, so it ends in the next frame.
        ByteBuffer summary = ByteBuffer.allocate(80)
                .put((byte) 0xAA).put((byte) 2).putShort((short) 64)
                .put((byte) 1).put(new byte[] {26, 12, 16, 7, 0, 0}).putInt(1800).putInt(5000).putInt(300).putInt(6400)
                .put(new byte[41])
                .put((byte) 179).putShort((short) 8).putShort((short) 0);                // heart rate block, cut here
        ByteBuffer rest = ByteBuffer.allocate(8).putShort((short) 1000).put(new byte[] {0, 120, 5, (byte) 130});
        // With more set, the parser returns null and keeps the partial block.
        assertEquals(null, parser.parse(frame(10, 186, summary, true)));
        SportsHistory.Item item = parser.parse(frame(10, 186, rest)).get(0);
        assertEquals(1800L, (long) item.duration);
        assertEquals(6400L, (long) item.steps);
        assertEquals(5000.0, item.distance, 0.01);
        assertEquals(130, (int) item.heartRateDetailList.get(1).heartRate);
        // The two samples, 120 and 130, lie 5000 ms apart.
        assertEquals(5000L, item.heartRateDetailList.get(1).time.getTime() - item.heartRateDetailList.get(0).time.getTime());
    }

    @Test
    public void gpsCountsAndKilometerPlatesAreReadFromTheirOwnFields() {
        // One GPS point is counted by the int after the altitudes, and its record follows three
        // zero bytes.
        ByteBuffer header = ByteBuffer.allocate(65)
                .put((byte) 1).put(new byte[] {26, 12, 16, 7, 0, 0}).putInt(1800).putInt(5000).putInt(300).putInt(6400)
                .put(new byte[] {90, 80, 70}).put(new byte[12]).putShort((short) 100).putShort((short) 120)  // altitudes
                .putInt(1).put(new byte[3])                                                                  // one GPS point
                .put(new byte[] {26, 12, 16, 7, 0, 5}).putShort((short) 125).putInt(31230000).putInt(121470000);
        SportsHistory.Item walk = parser.parse(frame(10, 165, header)).get(0);
        assertEquals(1L, (long) walk.numOfGPS);
        assertEquals(31.23, walk.GPSList.get(0).getLatitude(), 1e-9);

        ByteBuffer blocks = ByteBuffer.allocate(91)
                .put((byte) 0xAA).put((byte) 2).putShort((short) 64)
                .put((byte) 1).put(new byte[] {26, 12, 16, 7, 0, 0}).putInt(1800).putInt(5000).putInt(300).putInt(6400)
                .put(new byte[41])
                .put((byte) 177).putShort((short) 20).putInt(0)                                              // kilometer plates
                .putInt(86400).putInt(31230000).putInt(121470000).putInt(300);
        // Tag 177 carries kilometer plates, each with a location in millionths of a degree and a
        // step count, 300 here.
        SportsHistory.Item.KilometerPlate plate = parser.parse(frame(10, 186, blocks)).get(0).kilometerPlateList.get(0);
        assertEquals(31.23, plate.location.getLatitude(), 1e-9);
        assertEquals(300L, (long) plate.steps);
    }
}
