/*
 * Turns the device's sports-history packets into SportsHistory items. parse routes each packet by
 * module and command to one of five decoders. Some records span several packets, so the instance
 * keeps state between calls: an item still waiting for GPS points or swim details, and a buffer of
 * multi-packet fragments. flushPending closes either one when a packet from a different sequence
 * arrives, and drain closes both at the end. Finished items collect in a shared list, which parse
 * or drain hands to the caller and then replaces with a fresh one.
 */
package com.obvelio.fundo;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.obvelio.fundo.bean.SportsHistory;
import com.valbelia.bluetooth.pkt.FunDo.FunDoPkt;
import com.valbelia.bluetooth.utils.ByteOps;
import com.valbelia.bluetooth.utils.Log;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Each instance carries state from one packet to the next, so all packets of one transfer must go
 * through the same instance in the order they arrive.
 */
public class SportsDataParser {
    private static final String TAG = "SportsDataParser";
	/**
	 * Outer instance used to create the inner Item and detail objects; the parser never replaces
	 * it.
	 */
	private @NonNull SportsHistory history;
    /**
     * Finished items not yet handed out. parse and drain return this list and then swap in a new
     * one, so a returned list is never changed by later packets.
     */
    private @NonNull List<SportsHistory.Item> items = new ArrayList<>();
    /**
     * The item that still expects continuation data: GPS points in parseActivity, or swim pose and
     * turn details in parseSwim. It stays null when nothing is pending.
     */
    private SportsHistory.Item currentItem;
    /**
     * Fragments of one multi-packet record in arrival order. assemblePending joins their payloads,
     * and callers clear the buffer afterwards.
     */
    private List<FunDoPkt> packets = new ArrayList<>();
    /**
     * Kept only so getDataType can return it; no decoding step reads it.
     */
    final private int dataType;

	public SportsDataParser(int dataType, @NonNull SportsHistory history) {
		this.dataType = dataType;
		this.history = history;
	}

    /**
     * Handles three payload forms: a run of 16-byte summary records, 16-byte GPS records for a
     * pending item, or a header of at least 49 bytes followed by GPS records. It returns the items
     * list, or null while GPS points are still missing or when the length fits no form.
     */
    private List<SportsHistory.Item> parseActivity(FunDoPkt pkt) {
        // Closes any pending item or fragment buffer left by another sequence before this packet
        // is read.
        flushPending(pkt);
        byte[] data = pkt.getPayload();
        // An empty payload ends the transfer, so a pending item is finished as it is, even if it
        // has fewer GPS points than declared.
        if (data.length <= 0) {
            if (this.currentItem != null) {
                this.items.add(this.currentItem);
                this.currentItem = null;
            }
            return this.items;
        }
        // A header payload is 49 + 16·n bytes, which leaves remainder 1 when divided by 16, so
        // only summary or GPS payloads reach this branch.
        if (data.length % 16 == 0) {
            // Summary records are assumed unless a pending item has both a declared GPS count and
            // a GPS list to fill; a half-built item is finished first.
            if (this.currentItem == null || this.currentItem.numOfGPS == null || this.currentItem.GPSList == null) {
                if (this.currentItem != null) {
                    this.items.add(this.currentItem);
                    this.currentItem = null;
                }
                // item_count
                int count = data.length / 16;
                // Trailing bytes that do not fill a whole record are ignored; for example, a
                // 32-byte payload gives two records at offsets 0 and 16.
                for (int i = 0; i < count; i++) {
                    int offset = i * 16;
                    // Record layout: start time in bytes 0–4, end hour and minute in 5–6, type in
                    // 7, steps as uint32 in 8–11, calories as float bits in 12–15.
                    Calendar t0 = ParseUtils.bytesToCalendarWithLength(data, offset, 5);

                    // t1
                    int hour = data[offset + 5] & 0xff;
                    final int min = data[offset + 6] & 0xff;
                    // Cloned so the start time stays unchanged while the end time is built.
                    Calendar t1 = (Calendar)t0.clone();
                    t1.set(Calendar.HOUR_OF_DAY, hour);
                    // Only the end hour and minute are sent, so an earlier hour means the end
                    // falls on the next day; a start at 23:40 with end hour 0 gives 00:xx on the
                    // following date.
                    if (hour < t0.get(Calendar.HOUR_OF_DAY)) {
                        t1.add(Calendar.DATE, 1);
                    }
                    t1.set(Calendar.MINUTE, min);

                    int activityType = data[offset + 7] & 0xff;
                    // Each record gets the raw packet bytes as origin data, so several items from
                    // one packet share the same origin bytes.
                    SportsHistory.Item sportItem = history.new Item(pkt.getCommand(), activityType, t0.getTime());
                    sportItem.addOriginData(pkt.getBytes());
                    sportItem.endTime = t1.getTime();
                    sportItem.steps = ByteOps.ByteReader.readUInt32(data, offset + 8);
                    offset += 12;
                    // The four bytes are reinterpreted as an IEEE-754 float rather than read as an
                    // integer, and then multiplied by 1000.
                    float calories = Float.intBitsToFloat(ByteOps.ByteReader.readInt32(data, offset));
                    sportItem.calories = calories * 1000.0;
                    this.items.add(sportItem);
                }
                return this.items;
            } else {
                // GPS continuation for the pending header item: the raw bytes are kept and each
                // 16-byte record adds one location.
                this.currentItem.addOriginData(pkt.getBytes());
                // item_count
                int count = data.length / 16;
                for (int i = 0; i < count; i++) {
                    int offset = i * 16;
                    // Record layout: 6-byte time, signed 16-bit altitude in tenths, then latitude
                    // and longitude as signed 32-bit values with six implied decimals, so 52123456
                    // becomes 52.123456.
                    Calendar t = ParseUtils.bytesToCalendarAt(data, offset);
                    offset += 6;
                    double altitude = (double)ByteOps.ByteReader.readShort(data, offset) / 10;
                    offset += 2;
                    double lat = (double)ByteOps.ByteReader.readInt32(data, offset) / 1000000;
                    offset += 4;
                    double lng = (double)ByteOps.ByteReader.readInt32(data, offset) / 1000000;
                    this.currentItem.GPSList.add(ParseUtils.createLocationWithAltitude(t, lat, lng, altitude));
                    if (this.currentItem.altitudeList != null) {
                        this.currentItem.altitudeList.add(this.currentItem.new AltitudeDetail(t.getTime(), altitude));
                    }
                }
                // The item is finished only when the list size equals the declared count exactly;
                // until then the method falls through to return null and the item stays pending.
                if (this.currentItem.numOfGPS.equals((long) this.currentItem.GPSList.size())) {
                    this.items.add(this.currentItem);
                    this.currentItem = null;
                    return this.items;
                }
            }
        } else if (data.length >= 49) {
            // previous item is incomplete
            if (this.currentItem != null) {
                // A new header means the earlier item will get no more points, so it is finished
                // as it is.
                items.add(this.currentItem);
                this.currentItem = null;
            }

            // Header offsets: type 0, start time 1–6, duration 7, distance 11, calories 15, steps
            // 19 (each uint32), heart-rate max/avg/min 23–25, cadence max/avg/min 26–31, pace
            // max/avg/min 32–37, four unread bytes, GPS count 42–45.
            int offset = 0;
            int activityType = data[offset] & 0xff;
            ++offset;
            Calendar t = ParseUtils.bytesToCalendarAt(data, offset);
            offset += 6;
            SportsHistory.Item sportItem = history.new Item(pkt.getCommand(), activityType, t.getTime());
            sportItem.addOriginData(pkt.getBytes());
            sportItem.duration = ByteOps.ByteReader.readUInt32(data, offset);
            offset += 4;
            sportItem.distance = (double)ByteOps.ByteReader.readUInt32(data, offset);
            offset += 4;
            sportItem.calories = (double)ByteOps.ByteReader.readUInt32(data, offset);
            offset += 4;
            sportItem.steps = ByteOps.ByteReader.readUInt32(data, offset);
            offset += 4;
            // For activity type 18 the step count is also stored as strokes, and later the average
            // pace as the swim-turn count.
            if (activityType == 18) {
                sportItem.strokes = sportItem.steps;
            }
            sportItem.heartRateMax = data[offset] & 0xff;
            ++offset;
            sportItem.heartRateAvg = data[offset] & 0xff;
            ++offset;
            sportItem.heartRateMin = data[offset] & 0xff;
            ++offset;
            sportItem.cadenceMax = (long) ByteOps.ByteReader.readUInt16(data, offset);
            offset += 2;
            sportItem.cadenceAvg = (long) ByteOps.ByteReader.readUInt16(data, offset);
            offset += 2;
            sportItem.cadenceMin = (long) ByteOps.ByteReader.readUInt16(data, offset);
            offset += 2;
            sportItem.paceMax = (long) ByteOps.ByteReader.readUInt16(data, offset);

            offset += 2;
            sportItem.paceAvg = (long) ByteOps.ByteReader.readUInt16(data, offset);
            if (activityType == 18) {
                sportItem.numOfSwimTurnDetail = sportItem.paceAvg;
            }
            offset += 2;
            sportItem.paceMin = (long) ByteOps.ByteReader.readUInt16(data, offset);

            offset += 2;
            // two 16-bit altitude values are not read here
            offset += 4;
            // With the four skipped bytes the offset is now 42; bytes 46–48 are not read, because
            // GPS records start at fixed offset 49.
            sportItem.numOfGPS = ByteOps.ByteReader.readUInt32(data, offset);

            sportItem.GPSList = new ArrayList<>();
            sportItem.altitudeList = new ArrayList<>();
            // Both lists are created even when the count is zero, which is what lets later 16-byte
            // packets be taken as GPS data for this item.
            if (sportItem.numOfGPS > 0) {
                // GPS records follow the 49-byte header
                offset = 49;
                // item_count
                int count = (data.length - offset) / 16;
                // For example, a 97-byte payload holds (97 − 49) / 16 = 3 GPS records.
                for (int i = 0; i < count; i++) {
                    int item_offset = offset + i * 16;
                    Calendar tt = ParseUtils.bytesToCalendarAt(data, item_offset);
                    item_offset += 6;
                    double altitude = (double)ByteOps.ByteReader.readShort(data, item_offset) / 10;
                    item_offset += 2;
                    double lat = (double)ByteOps.ByteReader.readInt32(data, item_offset) / 1000000;
                    item_offset += 4;
                    double lng = (double)ByteOps.ByteReader.readInt32(data, item_offset) / 1000000;
                    sportItem.GPSList.add(ParseUtils.createLocationWithAltitude(tt, lat, lng, altitude));
                    if (sportItem.altitudeList != null) {
                        sportItem.altitudeList.add(sportItem.new AltitudeDetail(tt.getTime(), altitude));
                    }
                }
                // If fewer points arrived than declared, for example 3 of 5, the item becomes
                // pending and the next 16-byte packets of this sequence fill it.
                if (sportItem.GPSList.size() < sportItem.numOfGPS) {
                    // keep current sportItem
                    this.currentItem = sportItem;
                }
            }

            // A pending item is not added yet; it is added when its GPS count is met or when it is
            // flushed.
            if (this.currentItem == null) {
                items.add(sportItem);
            }
            // Earlier finished items can make this list non-empty even when the new item is still
            // pending.
            if (!items.isEmpty()) {
                return items;
            }
        }
        // Reached for lengths from 1 to 48 that are not multiples of 16, and for GPS packets that
        // leave the pending item short.
        return null;
    }

    /**
     * The first packet of a swim record carries a 34-byte summary and then detail entries. Later
     * packets, with no summary, are read as detail entries from byte 0 and added to the pending
     * item.
     */
    private List<SportsHistory.Item> parseSwim(FunDoPkt pkt) {
        flushPending(pkt);
        byte[] data = pkt.getPayload();
        if (data.length <= 0) {
            if (this.currentItem != null) {
                this.items.add(this.currentItem);
                this.currentItem = null;
            }
            return this.items;
        }
        // Only a packet that arrives with no pending item is read as a summary; a pending item
        // from another sequence was already flushed above.
        if (this.currentItem == null) {
            int offset = 0;
            byte activityType = data[offset];
            ++offset;
            Calendar t = ParseUtils.bytesToCalendarAt(data, offset);
            offset += 6;
            SportsHistory.Item sportItem = history.new Item(pkt.getCommand(), activityType, t.getTime());
            sportItem.addOriginData(pkt.getBytes());
            sportItem.duration = ByteOps.ByteReader.readUInt32(data, offset);
            offset += 4;
            // Here calories are a uint32 multiplied by 1000, unlike the float form used in the
            // activity and segment records.
            sportItem.calories = (double)ByteOps.ByteReader.readUInt32(data, offset) * 1000;
            offset += 4;
            sportItem.poolLength = (long)ByteOps.ByteReader.readUInt16(data, offset);
            offset += 2;
            sportItem.numOfSwimTurnDetail = (long)ByteOps.ByteReader.readUInt16(data, offset);
            offset += 2;
            sportItem.SWOLF = (long) ByteOps.ByteReader.readUInt32(data, offset);
            offset += 4;
            sportItem.paceMax = (long) ByteOps.ByteReader.readUInt16(data, offset);
            offset += 2;
            sportItem.paceAvg = (long) ByteOps.ByteReader.readUInt16(data, offset);
            offset += 2;
            sportItem.paceMin = (long) ByteOps.ByteReader.readUInt16(data, offset);
            offset += 2;
            sportItem.numOfSwimPoseDetail = (long) ByteOps.ByteReader.readUInt24(data, offset);
            // The 24-bit pose count ends at byte 32; the next two bytes are skipped, so details
            // start at 34.
            offset += 3 + 2;

            this.currentItem = sportItem;
            // The new item stays pending; parseSwimDetails may finish it if this packet runs short
            // of detail bytes.
            return this.parseSwimDetails(data, offset);
        }

        return this.parseSwimDetails(data, 0);
    }

    /**
     * Reads fixed 18-byte segment records, with no pending state; every record becomes its own
     * finished item.
     */
    private List<SportsHistory.Item> parseSwimSegments(FunDoPkt pkt) {
        flushPending(pkt);
        byte[] data = pkt.getPayload();
        if (data.length <= 0) {
            if (this.currentItem != null) {
                this.items.add(this.currentItem);
                this.currentItem = null;
            }
            return this.items;
        }
        // item_count
        int count = data.length / 18;
        // Record layout: 6-byte start time, end hour/minute/second in 6–8, type in 9, steps uint32
        // in 10–13, calories as float bits in 14–17; leftover bytes are ignored.
        for (int i = 0; i < count; i++) {
            int offset = i * 18;
            Calendar t0 = ParseUtils.bytesToCalendarWithLength(data, offset, 6);

            // t1
            int hour = data[offset + 6] & 0xff;
            final int min = data[offset + 7] & 0xff;
            final int sec = data[offset + 8] & 0xff;
            Calendar t1 = (Calendar)t0.clone();
            t1.set(Calendar.HOUR_OF_DAY, hour);
            // As in the activity summaries, an end hour below the start hour moves the end to the
            // next day.
            if (hour < t0.get(Calendar.HOUR_OF_DAY)) {
                t1.add(Calendar.DATE, 1);
            }
            t1.set(Calendar.MINUTE, min);
            t1.set(Calendar.SECOND, sec);

            int activityType = data[offset + 9] & 0xff;
            SportsHistory.Item sportItem = history.new Item(pkt.getCommand(), activityType, t0.getTime());
            sportItem.addOriginData(pkt.getBytes());
            sportItem.endTime = t1.getTime();
            sportItem.steps = ByteOps.ByteReader.readUInt32(data, offset + 10);
            offset += 14;
            float calories = Float.intBitsToFloat(ByteOps.ByteReader.readInt32(data, offset));
            sportItem.calories = calories * 1000.0;
            this.items.add(sportItem);
        }
        return items;
    }

    /**
     * Collects the fragments of one combined record until the last one arrives, then decodes them
     * all together through assemblePending.
     */
    private List<SportsHistory.Item> parseMultiPacket(FunDoPkt pkt) {
        flushPending(pkt);
        byte[] data = pkt.getPayload();
        if (data.length > 0) {
            int offset = 0;
            int dataType = data[offset] & 0xff;

            // A first byte of 0xAA starts a new record, so any fragments already buffered are
            // decoded and cleared before this packet is kept.
            if (0xAA == dataType) {
                SportsHistory.Item item = assemblePending();
                if (item != null) {
                    items.add(item);
                }
				// clear pending packets
                packets.clear();
            }
        }

        // Empty packets are buffered too; they add no bytes but still add origin data in
        // parseCombined.
        this.packets.add(pkt);

        if (data.length > 0) {
            // Returning null here makes parse leave the items list unchanged while it waits.
            if (pkt.hasMore()) {
                // not complete yet
                // wait for more
				return null;
            }
        }

        // completed
        SportsHistory.Item item = assemblePending();
        // A failed decode gives null and is skipped, but the buffer is still cleared so the next
        // record starts empty.
        if (item != null) {
            items.add(item);
        }
        this.packets.clear();

        return items;
    }

    /**
     * Pending data survives only while packets continue the same sequence. Anything else ends it
     * and moves it into the items list, so records from different transfers never merge.
     */
    private void flushPending(FunDoPkt pkt) {
        if (this.currentItem != null) {
            // The pending item must have been built under cmd 10, with the same command key and
            // sequence number as the incoming packet.
            boolean isSameSequence = 10 == this.currentItem.getCmd() && this.currentItem.getCmdKey() == pkt.getCommand() && this.currentItem.getCmdSeq() == pkt.getSeq();
            if (!isSameSequence) {
                items.add(currentItem);
                this.currentItem = null;
            }
        }

        // The buffer is judged by its first packet: module 10, the same command, and the same
        // sequence number.
        if (!this.packets.isEmpty()) {
            FunDoPkt firstPkt = this.packets.get(0);
            boolean isSameSequence = 10 == firstPkt.getModule() && firstPkt.getCommand() == pkt.getCommand() && firstPkt.getSeq() == pkt.getSeq();
            if (!isSameSequence) {
                // The packets must still be in the buffer during assembly, because parseCombined
                // reads them for origin data; clearing comes after.
                SportsHistory.Item item = assemblePending();
                if (item != null) {
                    this.items.add(item);
                }
                this.packets.clear();
            }
        }
    }

    /**
     * Returns null for modules and commands it does not handle, and for packets that complete
     * nothing yet. It may also return an empty list, such as when parseSportDetail gets an empty
     * payload.
     */
    public @Nullable List<SportsHistory.Item> parse(FunDoPkt pkt) {
        List<SportsHistory.Item> result = null;
        int cmd = pkt.getModule();
    	switch (cmd) {
            case 7:
                if (pkt.getCommand() == 113) {
                    result = parseSportDetail(pkt);
                }
                break;
            case 10: {
                int key = pkt.getCommand();
                switch (key) {
                    case 165:
                        result = parseActivity(pkt);
                        break;
                    case 186:
                        result = parseMultiPacket(pkt);
                        break;
                    case 182:
                        result = parseSwim(pkt);
                        break;
                    case 183:
                        result = parseSwimSegments(pkt);
                        break;
                }
                break;
            }
        }

    	// Only a non-empty result hands the list over; an empty one keeps the same list, so items
    	// from later packets keep gathering in it.
    	if (result != null && !result.isEmpty()) {
    	    this.items = new ArrayList<>();
        }
        return result;
    }

    public int getDataType() {
        return this.dataType;
    }

    /**
     * Decodes a self-contained detail record from one packet. A pending activity or swim item is
     * always finished first, even one from the same sequence.
     */
    private List<SportsHistory.Item> parseSportDetail(FunDoPkt pkt) {
        flushPending(pkt);
        if (this.currentItem != null) {
            this.items.add(this.currentItem);
            this.currentItem = null;
        }
        byte[] data = pkt.getPayload();
        // The empty list returned here is new, so anything already in items stays there for a
        // later parse or drain.
        if (data.length == 0) {
            return new ArrayList<>();
        }
        try {
            int offset = 0;
            // Layout: 6-byte start time, type, duration uint32, distance float, steps uint32,
            // calories float, pause duration and count uint16, three stride bytes, then counted
            // sample blocks.
            Calendar t = ParseUtils.bytesToCalendarAt(data, offset);
            offset += 6;
            int activityType = data[offset] & 0xff;
            offset += 1;
            SportsHistory.Item sportItem = history.new Item(pkt.getCommand(), activityType, t.getTime());
            sportItem.addOriginData(pkt.getBytes());
            sportItem.duration = ByteOps.ByteReader.readUInt32(data, offset);
            offset += 4;
            sportItem.distance = (double)Float.intBitsToFloat(ByteOps.ByteReader.readInt32(data, offset));
            offset += 4;
            sportItem.steps = ByteOps.ByteReader.readUInt32(data, offset);
            offset += 4;
            // Calories again come as float bits multiplied by 1000.
            sportItem.calories = (double)Float.intBitsToFloat(ByteOps.ByteReader.readInt32(data, offset)) * 1000;
            offset += 4;
            sportItem.pauseDuration = (long)ByteOps.ByteReader.readUInt16(data, offset);
            offset += 2;
            sportItem.pauseCount = (long)ByteOps.ByteReader.readUInt16(data, offset);
            offset += 2;
            // Stride bytes are in hundredths, so a byte of 85 gives 0.85.
            sportItem.strideMax = (double)(data[offset] & 0xff) / 100;
            offset+=1;
            sportItem.strideAvg = (double)(data[offset] & 0xff) / 100;
            offset+=1;
            sportItem.strideMin = (double)(data[offset] & 0xff) / 100;
            offset+=1;
            sportItem.numOfHeartRateDetail = (long)ByteOps.ByteReader.readUInt16(data, offset);
            offset+=2;
            // One 7-byte sample holds heart rate, cadence and speed together, so all three counts
            // are the same.
            sportItem.numOfCadenceDetail = sportItem.numOfHeartRateDetail;
            sportItem.numOfSpeedDetail = sportItem.numOfHeartRateDetail;
            // Samples carry no timestamp, so each detail is created with a null time.
            for (int i=0;i<sportItem.numOfHeartRateDetail;i++) {
                int heartRate = data[offset] & 0xff;
                offset+=1;
                long cadence = ByteOps.ByteReader.readUInt16(data, offset);
                offset+=2;
                double speed = Float.intBitsToFloat(ByteOps.ByteReader.readInt32(data, offset));
                offset+=4;
                if (sportItem.heartRateDetailList==null) {
                    sportItem.heartRateDetailList = new ArrayList<>();
                }
                sportItem.heartRateDetailList.add(sportItem.new HeartRateDetail(null, heartRate));
                if (sportItem.cadenceDetailList==null) {
                    sportItem.cadenceDetailList = new ArrayList<>();
                }
                sportItem.cadenceDetailList.add(sportItem.new CadenceDetail(null, cadence));
                if (sportItem.speedDetailList==null) {
                    sportItem.speedDetailList = new ArrayList<>();
                }
                sportItem.speedDetailList.add(sportItem.new SpeedDetail(null, speed));
            }
            // Pace entries follow the heart-rate samples directly, 2 bytes each.
            sportItem.numOfPaceDetail = (long)ByteOps.ByteReader.readUInt16(data, offset);
            offset+=2;
            for (int i=0;i<sportItem.numOfPaceDetail;i++) {
                long pace = ByteOps.ByteReader.readUInt16(data, offset);
                offset+=2;
                if (sportItem.paceDetailList==null) {
                    sportItem.paceDetailList = new ArrayList<>();
                }
                sportItem.paceDetailList.add(sportItem.new PaceDetail(null, pace));
            }
            // Each GPS entry is 10 bytes: latitude, longitude, then altitude in tenths. The
            // altitude count is set equal to the GPS count.
            sportItem.numOfGPS = (long)ByteOps.ByteReader.readUInt16(data, offset);
            offset+=2;
            sportItem.numOfAltitude = sportItem.numOfGPS;
            for (int i=0;i<sportItem.numOfGPS;i++) {
                double lat = (double)ByteOps.ByteReader.readInt32(data, offset) / 1000000;
                offset+=4;
                double lng = (double)ByteOps.ByteReader.readInt32(data, offset) / 1000000;
                offset+=4;
                double altitude = (double)ByteOps.ByteReader.readShort(data, offset) / 10;
                offset+=2;
                if (sportItem.GPSList==null) {
                    sportItem.GPSList = new ArrayList<>();
                }
                sportItem.GPSList.add(ParseUtils.createLocationWithAltitude(null, lat, lng, altitude));
                if (sportItem.altitudeList==null) {
                    sportItem.altitudeList = new ArrayList<>();
                }
                sportItem.altitudeList.add(sportItem.new AltitudeDetail(null, altitude));
            }
            // The item is added only after every block has been read.
            items.add(sportItem);
        } catch (Throwable t) {
            // A read past the end of a short payload, such as the direct byte indexing, throws and
            // lands here. The partial item is dropped while earlier items are still returned.
            Log.w(TAG, "parse 0771", t);
        }
        return items;
    }

    /**
     * Finishes whatever is pending, whether it is complete or not, and hands over every collected
     * item. The list is empty, not null, when nothing was collected.
     */
    List<SportsHistory.Item> drain() {
        if (this.currentItem != null) {
            this.items.add(this.currentItem);
            this.currentItem = null;
        }
        if (!packets.isEmpty()) {
            SportsHistory.Item item = assemblePending();
            if (item != null) {
                this.items.add(item);
            }
            packets.clear();
        }
        // The returned list is taken out and replaced, so the caller owns it.
        List<SportsHistory.Item> result = this.items;
        this.items = new ArrayList<>();
        return result;
    }

    /**
     * Reads pose entries of 3 bytes, then turn entries of 4 bytes, for the pending item. Running
     * out of bytes in either loop finishes the item and returns the items list. If every declared
     * entry fits, it returns null and the item stays pending until a flush, an empty payload or
     * drain.
     */
    private List<SportsHistory.Item> parseSwimDetails(byte[] data, int offset) {
        if (this.currentItem != null) {
            if (this.currentItem.numOfSwimPoseDetail != null) {
                for (int i = 0; i < this.currentItem.numOfSwimPoseDetail; i++) {
                    // Fewer than 3 bytes left means no whole pose entry remains.
                    if (data.length - offset < 3) {
                        this.items.add(this.currentItem);
                        this.currentItem = null;
                        return this.items;
                    }
                    if (this.currentItem.swimPoseDetailList == null) {
                        this.currentItem.swimPoseDetailList = new ArrayList<>();
                    }
                    int swim_type = data[offset] & 0xff;
                    offset += 1;
                    long stroke_count = (long) ByteOps.ByteReader.readUInt16(data, offset);
                    offset += 2;

                    SportsHistory.Item.SwimPoseDetail d;
                    // Entries merge into the newest pose detail until a stroke type repeats. For
                    // example, types 3, 1, 3 put freestyle and breaststroke in one detail and open
                    // a second detail for the next freestyle count.
                    if (!this.currentItem.swimPoseDetailList.isEmpty()) {
                        d = this.currentItem.swimPoseDetailList.get(this.currentItem.swimPoseDetailList.size() - 1);
                    } else {
                        d = this.currentItem.new SwimPoseDetail(null);
                        this.currentItem.swimPoseDetailList.add(d);
                    }

                    switch (swim_type) {
                        case 0: // back
                            if (d.backstrokes != null) {
                                d = this.currentItem.new SwimPoseDetail(null);
                                this.currentItem.swimPoseDetailList.add(d);
                            }
                            d.backstrokes = stroke_count;
                            break;
                        case 1: // breast
                            if (d.breaststrokes != null) {
                                d = this.currentItem.new SwimPoseDetail(null);
                                this.currentItem.swimPoseDetailList.add(d);
                            }
                            d.breaststrokes = stroke_count;
                            break;
                        case 2: // butterfly
                            if (d.butterflyStrokes != null) {
                                d = this.currentItem.new SwimPoseDetail(null);
                                this.currentItem.swimPoseDetailList.add(d);
                            }
                            d.butterflyStrokes = stroke_count;
                            break;
                        case 3: // free style
                            if (d.freestyleStrokes != null) {
                                d = this.currentItem.new SwimPoseDetail(null);
                                this.currentItem.swimPoseDetailList.add(d);
                            }
                            d.freestyleStrokes = stroke_count;
                            break;
                        case 4: // medley
                            if (d.medleyStrokes != null) {
                                d = this.currentItem.new SwimPoseDetail(null);
                                this.currentItem.swimPoseDetailList.add(d);
                            }
                            d.medleyStrokes = stroke_count;
                            break;
                        default:
                            if (d.unknownPoseStrokes != null) {
                                d = this.currentItem.new SwimPoseDetail(null);
                                this.currentItem.swimPoseDetailList.add(d);
                            }
                            d.unknownPoseStrokes = stroke_count;
                            break;
                    }
                }
            }
            // Turn entries are read only after all declared pose entries have been consumed from
            // this same payload.
            if (this.currentItem.numOfSwimTurnDetail != null) {
                for (int i = 0; i < this.currentItem.numOfSwimTurnDetail; i++) {
                    if (data.length - offset < 4) {
                        this.items.add(this.currentItem);
                        this.currentItem = null;
                        return this.items;
                    }
                    if (this.currentItem.swimTurnDetailList == null) {
                        this.currentItem.swimTurnDetailList = new ArrayList<>();
                    }
                    this.currentItem.swimTurnDetailList.add(this.currentItem.new SwimTurnDetail(null, ByteOps.ByteReader.readUInt32(data, offset)));
                    offset += 4;
                }
            }
        }
        // Also returned when there is no pending item, so a stray detail packet produces nothing.
        return null;
    }

    /**
     * Joins the buffered payloads into one array in arrival order and decodes it. It returns null
     * on an empty buffer, on a failed decode, or on an exception.
     */
    private @Nullable SportsHistory.Item assemblePending() {
        int length = 0;
        for (FunDoPkt i : packets) {
            length += i.getPayload().length;
        }
        byte[] data = new byte[length];
        int dst_offset = 0;
        for (int i = 0; i < this.packets.size(); i++) {
            FunDoPkt pkt = this.packets.get(i);
            byte[] segData = pkt.getPayload();
            System.arraycopy(segData, 0, data, dst_offset, segData.length);
            dst_offset += segData.length;
        }
        try {
            // parseCombined can read past the end of the joined array on a malformed block; that
            // failure is logged here and becomes null.
            return parseCombined(data);
        } catch (Exception e) {
            Log.w(TAG, "parse 0ABA", e);
            return null;
        }
    }

    /**
     * Walks a chain of blocks, each starting with an id byte. A 0xAA block sets the format version
     * and fills the summary; the other ids append timed detail samples to the same item. An
     * unknown id before version 2 drops the whole record.
     */
    private SportsHistory.Item parseCombined(byte[] data) {
        if (data.length <= 0) {
            return null;
        }

        SportsHistory.Item sportItem = history.new Item();
        // Origin data holds every raw fragment, not only the joined payload.
        for (int i=0;i<this.packets.size();i++) {
            sportItem.addOriginData(this.packets.get(i).getBytes());
        }
        // format version, set by the 0xAA block
        int version = -1;
        int data_header_size;
        int size;

        // Each case sets data_header_size and size so this step lands on the next id. For example,
        // a legacy heart-rate block with 3 samples advances 6 + 3·2 = 12 bytes.
        for (int i0 = 0; i0 < data.length; i0 += data_header_size + size) {
            int data_id = data[i0] & 0xff;
            // From version 2 on, each block header is the id plus a uint16 body size. Before that,
            // the header is only the id, and each case sets its own size.
            if (version >= 2) {
                size = ByteOps.ByteReader.readUInt16(data, i0 + 1);
                data_header_size = 3;
            } else {
                size = 0;
                data_header_size = 1;
            }
            int offset = i0 + data_header_size;

            if (data_id != 0xAA) {
                long start = 0;
                int item_count;
                Calendar t0;
                switch (data_id) {
                    case 179: // heart rate
                        // A version-2 body starts with a uint32 base time, so a 10-byte body holds
                        // (10 − 4) / 2 = 3 samples of offset plus value. A body of 4 bytes or less
                        // gives none.
                        if (version >= 2) {
                            if (size > 4) {
                                start = ByteOps.ByteReader.readUInt32(data, offset);
                                offset += 4;
                                item_count = (size - 4) / 2;
                            } else {
                                item_count = 0;
                            }
                        } else {
                            // Legacy header: a count byte and a uint32 base time, 6 bytes with the
                            // id; the body length follows from the count.
                            item_count = data[offset] & 0xff;
                            offset += 1;
                            start = ByteOps.ByteReader.readUInt32(data, offset);
                            offset += 4;
                            size = item_count * 2;
                            data_header_size = 6;
                        }
                        if (item_count > 0) {
                            t0 = ParseUtils.fromSecondsSince2000(start);
                            for (int index = 0; index < item_count; index++) {
                                int t_offset = data[offset] & 0xff;
                                ++offset;
                                int heartrate = data[offset] & 0xff;
                                ++offset;
                                // Field 13 is Calendar.SECOND, and each offset adds to the
                                // previous sample's time. With offsets 0, 5, 5 the samples fall at
                                // base, base+5 and base+10 seconds.
                                t0.add(13, t_offset);
                                if (sportItem.heartRateDetailList == null) {
                                    sportItem.heartRateDetailList = new ArrayList<>();
                                }
                                sportItem.heartRateDetailList.add(sportItem.new HeartRateDetail(t0.getTime(), heartrate));
                            }
                        }
                        break;
                    case 178: // steps and calories
                        if (version >= 2) {
                            if (size > 4) {
                                start = ByteOps.ByteReader.readUInt32(data, offset);
                                offset += 4;
                                // Each steps sample is 9 bytes: time offset, steps uint32,
                                // calories uint32.
                                item_count = (size - 4) / 9;
                            } else {
                                item_count = 0;
                            }
                        } else {
                            item_count = data[offset] & 0xff;
                            offset += 1;
                            start = ByteOps.ByteReader.readUInt32(data, offset);
                            offset += 4;
                            size = item_count * 9;
                            data_header_size = 6;
                        }
                        if (item_count > 0) {
                            t0 = ParseUtils.fromSecondsSince2000(start);
                            for (int index = 0; index < item_count; index++) {
                                int t_offset = data[offset] & 0xff;
                                ++offset;
                                long steps = (long) ByteOps.ByteReader.readUInt32(data, offset);
                                offset += 4;
                                double calories = (double) ByteOps.ByteReader.readUInt32(data, offset);
                                offset += 4;
                                t0.add(13, t_offset);
                                if (sportItem.stepsDetailList == null) {
                                    sportItem.stepsDetailList = new ArrayList<>();
                                }
                                sportItem.stepsDetailList.add(sportItem.new StepsDetail(t0.getTime(), steps, ((double) calories) * 1.0d));
                            }
                        }
                        break;
                    case 180: // swim posture
                        if (version >= 2) {
                            // Pose samples carry their own uint32 time with five uint16 stroke
                            // counts, 14 bytes each, so there is no base time in the body.
                            item_count = size / 14;
                        } else {
                            item_count = data[offset] & 0xff;
                            offset += 1;
                            // Legacy pose and kilometer headers skip four bytes after the count
                            // without reading them.
                            offset += 4;
                            size = item_count * 14;
                            data_header_size = 6;
                        }
                        if (item_count > 0) {
                            for (int index = 0; index < item_count; index++) {
                                Calendar t = ParseUtils.fromSecondsSince2000(ByteOps.ByteReader.readUInt32(data, offset));
                                offset += 4;
                                long backstrokes = (long) ByteOps.ByteReader.readUInt16(data, offset);
                                offset += 2;
                                long breaststrokes = (long) ByteOps.ByteReader.readUInt16(data, offset);
                                offset += 2;
                                long butterflyStrokes = (long) ByteOps.ByteReader.readUInt16(data, offset);
                                offset += 2;
                                long freestyleStrokes = (long) ByteOps.ByteReader.readUInt16(data, offset);
                                offset += 2;
                                long medleyStrokes = (long) ByteOps.ByteReader.readUInt16(data, offset);
                                offset += 2;
                                SportsHistory.Item.SwimPoseDetail d = sportItem.new SwimPoseDetail(t.getTime());
                                d.backstrokes = backstrokes;
                                d.breaststrokes = breaststrokes;
                                d.butterflyStrokes = butterflyStrokes;
                                d.freestyleStrokes = freestyleStrokes;
                                d.medleyStrokes = medleyStrokes;
                                if (sportItem.swimPoseDetailList == null) {
                                    sportItem.swimPoseDetailList = new ArrayList<>();
                                }
                                sportItem.swimPoseDetailList.add(d);
                            }
                        }
                        break;
                    case 181: // cadence
                        if (version >= 2) {
                            if (size > 4) {
                                start = ByteOps.ByteReader.readUInt32(data, offset);
                                offset += 4;
                                item_count = (size - 4) / 3;
                            } else {
                                item_count = 0;
                            }
                        } else {
                            item_count = data[offset] & 0xff;
                            offset += 1;
                            start = ByteOps.ByteReader.readUInt32(data, offset);
                            offset += 4;
                            size = item_count * 3;
                            data_header_size = 6;
                        }
                        if (item_count > 0) {
                            t0 = ParseUtils.fromSecondsSince2000(start);
                            for (int index = 0; index < item_count; index++) {
                                int t_offset = data[offset] & 0xff;
                                ++offset;
                                long cadence = (long) ByteOps.ByteReader.readUInt16(data, offset);
                                offset += 2;
                                t0.add(13, t_offset);
                                if (sportItem.cadenceDetailList == null) {
                                    sportItem.cadenceDetailList = new ArrayList<>();
                                }
                                sportItem.cadenceDetailList.add(sportItem.new CadenceDetail(t0.getTime(), cadence));
                            }
                        }
                        break;
                    case 182: // pace
                        if (version >= 2) {
                            if (size > 4) {
                                start = ByteOps.ByteReader.readUInt32(data, offset);
                                offset += 4;
                                item_count = (size - 4) / 3;
                            } else {
                                item_count = 0;
                            }
                        } else {
                            item_count = data[offset] & 0xff;
                            offset += 1;
                            start = ByteOps.ByteReader.readUInt32(data, offset);
                            offset += 4;
                            size = item_count * 3;
                            data_header_size = 6;
                        }
                        if (item_count > 0) {
                            t0 = ParseUtils.fromSecondsSince2000(start);
                            for (int index = 0; index < item_count; index++) {
                                int t_offset = data[offset] & 0xff;
                                ++offset;
                                long pace = (long) ByteOps.ByteReader.readUInt16(data, offset);
                                offset += 2;
                                t0.add(13, t_offset);
                                if (sportItem.paceDetailList == null) {
                                    sportItem.paceDetailList = new ArrayList<>();
                                }
                                sportItem.paceDetailList.add(sportItem.new PaceDetail(t0.getTime(), pace));
                            }
                        }
                        break;
                    case 177: // kilometer plates
                        if (version >= 2) {
                            // Each kilometer entry is 16 bytes: uint32 time, latitude, longitude,
                            // and a uint32 timespan.
                            item_count = (size - 4) / 16;
                            offset += 4;
                        } else {
                            item_count = data[offset] & 0xff;
                            offset += 1;
                            offset += 4;
                            size = item_count * 16;
                            data_header_size = 6;
                        }
                        if (item_count > 0) {
                            for (int index = 0; index < item_count; index++) {
                                long t_part = ByteOps.ByteReader.readUInt32(data, offset);
                                offset += 4;
                                double lat = (double) ByteOps.ByteReader.readInt32(data, offset) / 1000000.0d;
                                offset += 4;
                                double lng = (double) ByteOps.ByteReader.readInt32(data, offset) / 1000000.0d;
                                offset += 4;
                                long timespan = (long) ByteOps.ByteReader.readUInt32(data, offset);
                                offset += 4;
                                Calendar t = ParseUtils.fromSecondsSince2000(t_part);
                                SportsHistory.Item.KilometerPlate k = sportItem.new KilometerPlate(t.getTime(), ParseUtils.createLocationWithTime(t, lat, lng), timespan);
                                if (sportItem.kilometerPlateList == null) {
                                    sportItem.kilometerPlateList = new ArrayList<>();
                                }
                                sportItem.kilometerPlateList.add(k);
                            }
                        }
                        break;
                    case 183: // heart rate max / min
                        // Under a legacy header size is still zero here, so nothing is read and
                        // the walk moves on one byte.
                        if (size > 0) {
                            long heart_rate_max_t = (long) ByteOps.ByteReader.readUInt32(data, offset);
                            offset += 4;
                            int heart_rate_max = data[offset] & 0xff;
                            ++offset;
                            long heart_rate_min_t = (long) ByteOps.ByteReader.readUInt32(data, offset);
                            offset += 4;
                            int heart_rate_min = data[offset] & 0xff;
                            ++offset;
                            // Max and min from the 0xAA summary take precedence; this block only
                            // fills them when they are missing, while their times are always set.
                            if (sportItem.heartRateMax == null) {
                                sportItem.heartRateMax = heart_rate_max;
                            }
                            sportItem.heartRateMaxTime = ParseUtils.fromSecondsSince2000(heart_rate_max_t).getTime();
                            if (sportItem.heartRateMin == null) {
                                sportItem.heartRateMin = heart_rate_min;
                            }
                            sportItem.heartRateMinTime = ParseUtils.fromSecondsSince2000(heart_rate_min_t).getTime();
                        }
                        break;
                    case 176: // location
                        if (version >= 2) {
                            if (size > 4) {
                                start = ByteOps.ByteReader.readUInt32(data, offset);
                                offset += 4;
                                item_count = (size - 4) / 11;
                            } else {
                                item_count = 0;
                            }
                        } else {
                            item_count = data[offset] & 0xff;
                            offset += 1;
                            start = ByteOps.ByteReader.readUInt32(data, offset);
                            offset += 4;
                            size = item_count * 11;
                            data_header_size = 6;
                        }
                        if (item_count > 0) {
                            t0 = ParseUtils.fromSecondsSince2000(start);
                            for (int index = 0; index < item_count; index++) {
                                int t_offset = data[offset] & 0xff;
                                ++offset;
                                double lat = (double) ByteOps.ByteReader.readInt32(data, offset) / 1000000.0d;
                                offset += 4;
                                double lng = (double) ByteOps.ByteReader.readInt32(data, offset) / 1000000.0d;
                                offset += 4;
                                double altitude = (double) ByteOps.ByteReader.readShort(data, offset) / 10.0d;
                                offset += 2;
                                t0.add(13, t_offset);
                                if (sportItem.GPSList == null) {
                                    sportItem.GPSList = new ArrayList<>();
                                }
                                sportItem.GPSList.add(ParseUtils.createLocationWithAltitude(t0, lat, lng, altitude));
                                if (sportItem.altitudeList == null) {
                                    sportItem.altitudeList = new ArrayList<>();
                                }
                                sportItem.altitudeList.add(sportItem.new AltitudeDetail(t0.getTime(), altitude));
                            }
                        }
                        break;
                    default:
                        String errorMsg = String.format("parse 0ABA: invalid data id 0x%02x", new Object[]{Integer.valueOf(data_id)});
                        // From version 2 on, the size field lets an unknown block be skipped;
                        // without it the block length is unknown, so the record is abandoned.
                        if (version >= 2) {
                            Log.i(TAG, errorMsg);
                            break;
                        }
                        Log.w(TAG, errorMsg);
                        return null;
                }
            } else {
                // With version still -1 the header size is 1, so this reads the byte just after
                // the id.
                version = data[offset] & 0xff;
                ++offset;
                // Versions 0 and 1 have fixed bodies after a 2-byte header; later versions add a
                // uint16 body size, making the header 4 bytes.
                switch (version) {
                    case 0:
                        size = 56;
                        data_header_size = 2;
                        break;
                    case 1:
                        size = 64;
                        data_header_size = 2;
                        break;
                    default:
                        // Guards the uint16 size read at bytes i0+2 and i0+3.
                        if (data.length < 4) {
                            Log.w(TAG, "parse 0ABA: invalid length");
                            return null;
                        }
                        size = ByteOps.ByteReader.readUInt16(data, offset);
                        data_header_size = 4;
                        break;
                }
                // The check is made against the whole joined array, not against the bytes left
                // after i0.
                if (data.length < data_header_size + size) {
                    Log.w(TAG, "parse 0ABA: invalid length");
                    return null;
                }
                // Rewinds to the body start now that the real header size is known.
                offset = i0 + data_header_size;
                sportItem.type = data[offset] & 0xff;
                ++offset;
                sportItem.startTime = ParseUtils.bytesToCalendarAt(data, offset).getTime();
                offset += 6;
                sportItem.duration = ByteOps.ByteReader.readUInt32(data, offset);
                offset += 4;
                sportItem.distance = (double) ByteOps.ByteReader.readUInt32(data, offset);
                offset += 4;
                sportItem.calories = (double) ByteOps.ByteReader.readUInt32(data, offset);
                offset += 4;
                sportItem.steps = ByteOps.ByteReader.readUInt32(data, offset);
                offset += 4;
                // Type 18 reuses general fields: steps as strokes, cadence max/avg/min as pool
                // length, SWOLF and swim posture.
                if (sportItem.type == 18) {
                    sportItem.strokes = sportItem.steps;
                }
                sportItem.heartRateMax = data[offset] & 0xff;
                ++offset;
                sportItem.heartRateAvg = data[offset] & 0xff;
                ++offset;
                sportItem.heartRateMin = data[offset] & 0xff;
                ++offset;
                sportItem.cadenceMax = (long) ByteOps.ByteReader.readUInt16(data, offset);
                if (sportItem.type == 18) {
                    sportItem.poolLength = sportItem.cadenceMax;
                }
                offset += 2;
                sportItem.cadenceAvg = (long) ByteOps.ByteReader.readUInt16(data, offset);
                if (sportItem.type == 18) {
                    sportItem.SWOLF = sportItem.cadenceAvg;
                }
                offset += 2;
                sportItem.cadenceMin = (long) ByteOps.ByteReader.readUInt16(data, offset);
                if (sportItem.type == 18) {
                    sportItem.swimPosture = sportItem.cadenceMin;
                }
                offset += 2;
                sportItem.paceMax = (long) ByteOps.ByteReader.readUInt16(data, offset);
                offset += 2;
                sportItem.paceAvg = (long) ByteOps.ByteReader.readUInt16(data, offset);
                offset += 2;
                sportItem.paceMin = (long) ByteOps.ByteReader.readUInt16(data, offset);
                offset += 2;
                sportItem.altitudeStart = (double) ByteOps.ByteReader.readShort(data, offset) / 10.0d;
                offset += 2;
                sportItem.altitudeEnd = (double) ByteOps.ByteReader.readShort(data, offset) / 10.0d;
                offset += 2;
                sportItem.numOfGPS = ByteOps.ByteReader.readUInt32(data, offset);
                offset += 4;
                sportItem.numOfKilometerPlate = (long) ByteOps.ByteReader.readUInt16(data, offset);
                offset += 2;
                sportItem.numOfStepsDetail = (long) ByteOps.ByteReader.readUInt16(data, offset);
                offset += 2;
                sportItem.numOfHeartRateDetail = ByteOps.ByteReader.readUInt32(data, offset);
                offset += 4;
                sportItem.numOfSwimPoseDetail = (long) ByteOps.ByteReader.readUInt16(data, offset);
                offset += 2;
                // The version-0 body ends here at 56 bytes. Version 1 adds the cadence and pace
                // counts, 8 more bytes, for its 64.
                if (version >= 1) {
                    sportItem.numOfCadenceDetail = ByteOps.ByteReader.readUInt32(data, offset);
                    offset += 4;
                    sportItem.numOfPaceDetail = ByteOps.ByteReader.readUInt32(data, offset);
                    offset += 4;
                }
            }
        }
        // Returned even when the data has no 0xAA block, in which case only detail lists are
        // filled.
        return sportItem;
    }
}
