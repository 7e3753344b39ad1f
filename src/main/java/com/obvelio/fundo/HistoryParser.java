/*
 * Turns history packets from the device into HistoryData, picking a parser by command number.
 * Sleep, step and heart-rate packets are each parsed on their own. Sports packets feed a
 * SportsDataParser and a SportsHistory that persist across calls until flushSports or reset clears
 * them. Parsing runs only when the dispatcher's enabled flag is set, a flag that Request.enqueue
 * sets from doParseOnReceive and doParseOnDone.
 */
package com.obvelio.fundo;

import com.obvelio.fundo.bean.HeartRateHistory;
import com.obvelio.fundo.bean.HistoryData;
import com.obvelio.fundo.bean.SleepHistory;
import com.obvelio.fundo.bean.SportsHistory;
import com.obvelio.fundo.bean.StepHistory;
import com.valbelia.bluetooth.pkt.FunDo.FunDoDataPkt;
import com.valbelia.bluetooth.pkt.Pkt;
import com.valbelia.bluetooth.utils.bytes.ByteReader;

import java.util.Calendar;
import java.util.List;

class HistoryParser {
    final RequestBuilder owner;
    private SportsHistory sports;
    /**
     * Built from the first sports packet's header after a reset and reused from then on. sports is
     * created alongside it, so flushSports can rely on sports whenever this field is non-null.
     */
    private SportsDataParser sportsParser;
    Pkt lastPkt;

    HistoryParser(RequestBuilder owner) {
        this.owner = owner;
    }

    void reset() {
        sports = null;
        sportsParser = null;
        lastPkt = null;
    }

    HistoryResult handlePacket(
            CallbackDispatcher<HistoryData> doParse,
            final FunDoDataPkt pkt) {
        final int cmd = pkt.getCommand();
        switch (cmd) {
            // Reported as ERR_BUSY even when parsing is disabled.
            case 160: {
                return new HistoryResult(null, HistoryResult.ERR_BUSY);
            }
            case 162: { // sleep
                if (doParse.enabled)
                    return new HistoryResult(parseSleep(pkt), HistoryResult.OK);
                else
                    return new HistoryResult(null, HistoryResult.ERR_NOT_READY);
            }
            case 163: { // steps
                if (doParse.enabled)
                    return new HistoryResult(parseSteps(pkt), HistoryResult.OK);
                else
                    return new HistoryResult(null, HistoryResult.ERR_NOT_READY);
            }
            case 164: { // heart rate
                if (doParse.enabled)
                    return new HistoryResult(parseHeartRate(pkt), HistoryResult.OK);
                else
                    return new HistoryResult(null, HistoryResult.ERR_NOT_READY);
            }
            // Sports data spans packets. parse returns null until it has finished items, which
            // gives OK with null data, meaning nothing yet rather than an error. Finished items
            // are copied into a fresh SportsHistory before the accumulator is cleared, so each
            // result holds only the items finished since the previous one.
            case 165: {
                if (doParse.enabled) {
                    if (sportsParser == null) {
                        if (sports == null)
                            sports = new SportsHistory();
                        sportsParser = new SportsDataParser(pkt.getHeader(), sports);
                    }
                    final List<SportsHistory.Item> parsed = sportsParser.parse(pkt);
                    if (parsed != null) {
                        sports.items.addAll(parsed);
                        final SportsHistory result = new SportsHistory();
                        result.items.addAll(sports.items);
                        sports.items.clear();
                        return new HistoryResult(result, HistoryResult.OK);
                    } else {
                        return new HistoryResult(null, HistoryResult.OK);
                    }
                } else {
                    return new HistoryResult(null, HistoryResult.ERR_NOT_READY);
                }
            }
            // These commands take the same path as 165 and share its parser and accumulator.
            case 182:
            case 183:
            case 186: {
                if (doParse.enabled) {
                    if (sportsParser == null) {
                        if (sports == null)
                            sports = new SportsHistory();
                        sportsParser = new SportsDataParser(pkt.getHeader(), sports);
                    }
                    final List<SportsHistory.Item> parsed = sportsParser.parse(pkt);
                    if (parsed != null) {
                        sports.items.addAll(parsed);
                        final SportsHistory result = new SportsHistory();
                        result.items.addAll(sports.items);
                        sports.items.clear();
                        return new HistoryResult(result, HistoryResult.OK);
                    } else {
                        return new HistoryResult(null, HistoryResult.OK);
                    }
                } else {
                    return new HistoryResult(null, HistoryResult.ERR_NOT_READY);
                }
            }
        }
        return new HistoryResult(null, HistoryResult.ERR_UNKNOWN_TYPE);
    }

    /**
     * @see #handlePacket(CallbackDispatcher, FunDoDataPkt)
     */
    class HistoryResult {
        static final int OK = 0;
        static final int ERR_BUSY = -1;
        static final int ERR_NOT_READY = -2;
        static final int ERR_UNKNOWN_TYPE = -3;
        HistoryData data;
        int code;

        HistoryResult(HistoryData data, int code) {
            this.data = data;
            this.code = code;
        }
    }

    /**
     * Ends a sports session. Items still held by the parser are drained and appended, the
     * accumulator itself is returned, and reset then drops it from this parser. If no sports
     * packet arrived since the last reset, the result is OK with null data.
     */
    HistoryResult flushSports() {
        SportsHistory result;
        if (sportsParser != null) {
            final List<SportsHistory.Item> parsed = sportsParser.drain();
            if (parsed != null) sports.items.addAll(parsed);
            result = sports;
            reset();
        } else {
            result = null;
        }
        return new HistoryResult(result, HistoryResult.OK);
    }

    /**
     * Payload layout: year minus 2000, month 1 to 12, day, then 3-byte records of type, hour and
     * minute. A payload under 3 bytes gives an empty SleepHistory with no date.
     */
    private HistoryData parseSleep(final FunDoDataPkt pkt) {
        final byte[] data = pkt.getPayload();
        if (data.length < 3) {
            return new SleepHistory();
        }

        final int year = (0xff & data[0]) + 2000;
        final int month = 0xff & data[1];
        final int day = 0xff & data[2];

        final Calendar date = Calendar.getInstance();
        date.set(Calendar.YEAR, year);
        date.set(Calendar.MONTH, month - 1);
        date.set(Calendar.DAY_OF_MONTH, day);
        date.set(Calendar.HOUR_OF_DAY, 0);
        date.set(Calendar.MINUTE, 0);
        date.set(Calendar.SECOND, 0);
        date.set(Calendar.MILLISECOND, 0);

        final SleepHistory history = new SleepHistory(date.getTime());
        // Partial trailing records are dropped; for example, 11 bytes give (11 - 3) / 3 = 2
        // records.
        final int count = (data.length - 3) / 3;
        SleepHistory.Item prev = null;
        for (int i = 0; i < count; i++) {
            final int type = 0xff & data[3 + i * 3];
            final int unit = 0xff & data[3 + i * 3 + 1];
            final int hex = 0xff & data[3 + i * 3 + 2];
            date.set(Calendar.HOUR_OF_DAY, unit);
            date.set(Calendar.MINUTE, hex);
            // unit << 8 | hex packs hour and minute, so 3072 is 12:00. A first record at or before
            // noon moves to the next day: 01:00 packs to 256 and moves, while 23:30 packs to 5918
            // and stays. A later record that is not after its predecessor also moves a day. The
            // shift stays in date for all later records.
            if ((prev == null && (unit << 8 | hex) <= 3072 // 12:00
                    || prev != null && date.getTimeInMillis() <= prev.time.getTime())) {
                // 比如 1:00 a.m.
                date.add(Calendar.DAY_OF_MONTH, 1);
            }

            final SleepHistory.Item curr = history.new Item(type, date.getTime());

            // A record is stored only once the next record gives its end time. The last record
            // therefore only closes the one before it, and a single record yields no items.
            if (prev != null) {
                prev.setEnd(curr.time);
                history.items.add(prev);
            }

            prev = curr;
        }
        return history;
    }

    /**
     * Header layout: year minus 2000, month, day and an offset byte. A payload under 4 bytes gives
     * an empty StepHistory.
     */
    private HistoryData parseSteps(final FunDoDataPkt pkt) {
        final byte[] data = pkt.getPayload();
        if (data.length < 4) {
            return new StepHistory();
        }

        final int year = (0xff & data[0]) + 2000;
        final int month = 0xff & data[1];
        final int day = 0xff & data[2];
        final int offset = 0xff & data[3];

        final StepHistory result = new StepHistory(year, month, day, offset);

        // 4-byte header followed by 24 records of 16 bytes
        if (data.length >= 388) {
            for (int c = 0; c < 24; c++) {
                final int base = 4 + c * 16;
                final long steps = ByteReader.readLong(data, base);
                final long minutes = ByteReader.readLong(data, base + 4);
                final double calorie = Float.intBitsToFloat(ByteReader.readInt(data, base + 8));
                final double distance = Float.intBitsToFloat(ByteReader.readInt(data, base + 12));
                result.items.add(result.new Item(c, steps, minutes, calorie, distance));
            }
        } else {
            // Otherwise the payload is a list of 4-byte minute values; for example, 20 bytes give
            // (20 - 4) / 4 = 4 items.
            final int count = (data.length - 4) / 4;
            for (int i = 0; i < count; ++i) {
                final long minutes = ByteReader.readLong(data, 4 + i * 4);
                result.items.add(result.new Item(i, minutes));
            }
        }

        return result;
    }

    private HistoryData parseHeartRate(final FunDoDataPkt pkt) {
        final HeartRateHistory result = new HeartRateHistory();
        final byte[] data = pkt.getPayload();
        // Records are 7 bytes long. ParseUtils reads the time from the start of each record, and
        // byte 6 holds the rate as 0 to 255. Leftover bytes are ignored.
        final int count = data.length / 7;
        for (int i = 0; i < count; i++) {
            final int heartRate = data[i * 7 + 6] & 0xff;
            final Calendar date = ParseUtils.bytesToCalendarAt(data, i * 7);
            result.items.add(result.new Item(heartRate, date.getTime()));
        }
        return result;
    }

}
