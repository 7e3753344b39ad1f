/*
 * Turns module-18 packets into lists of BodyTemperature readings, picking the payload layout from
 * the command byte. The static parseBodyTemperatures does all decoding; the instance method parse
 * just delegates to it, and the source given to the constructor is only held for getSource.
 */
package com.obvelio.fundo;

import com.obvelio.fundo.bean.BodyTemperature;
import com.valbelia.bluetooth.pkt.FunDo.FunDoPkt;
import com.valbelia.bluetooth.utils.ByteOps;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class BodyTemperatureParser {
    private final int source;

    public BodyTemperatureParser(int source) {
        this.source = source;
    }

    /**
     * Returns null for any other module, an unknown key, or a payload shorter than its key's
     * minimum. A 0x02 payload of 4 to 7 bytes gives an empty list.
     */
    public static List<BodyTemperature> parseBodyTemperatures(FunDoPkt pkt) {
        if (pkt.getModule() != 18) {
            return null;
        }

        byte[] data = pkt.getPayload();
        List<BodyTemperature> temperatures = null;
        switch (pkt.getCommand()) {
            case 0x02: {
                if (data.length < 4) {
                    break;
                }

                // Adds 2000 to the unsigned first byte, so the year can range from 2000 to 2255.
                int year = 2000 + (data[0] & 0xff);
                int month = data[1] & 0xff;
                int day = data[2] & 0xff;
                byte interval = data[3];

                Calendar calendar = ParseUtils.createCalendar(year, month, day, 0, 0, 0);
                temperatures = new ArrayList<>();

                // Records of 4 bytes (hour, minute, whole degrees, fraction digits) follow the
                // 4-byte header; a trailing partial record is skipped, e.g. an 11-byte payload
                // yields one record at offset 4 and ignores the last 3 bytes.
                for (int i = 4; i <= data.length - 4; i += 4) {
                    int hour = data[i] & 0xff;
                    int minute = data[i + 1] & 0xff;
                    // The two bytes are joined as decimal text: 36 and 5 give "36.5", 36 and 12
                    // give 36.12.
                    double bodyTemperature = Double.parseDouble((data[i + 2] & 0xff) + "." + (data[i + 3] & 0xff));
                    // One Calendar is reused for every record; each getTime call returns a new
                    // Date, so earlier entries keep their own time.
                    calendar.set(Calendar.HOUR_OF_DAY, hour);
                    calendar.set(Calendar.MINUTE, minute);
                    temperatures.add(new BodyTemperature(calendar.getTime(), bodyTemperature, 0));
                }

                break;
            }
            case 0x03: {
                if (data.length < 2) {
                    break;
                }

                temperatures = new ArrayList<>();
                double temp = Double.parseDouble((data[0] & 0xff) + "." + (data[1] & 0xff));
                // The reading carries the phone's current time, not a device timestamp.
                temperatures.add(new BodyTemperature(new Date(), temp, 0));

                break;
            }
            case 0x04: {
                if (data.length < 13) {
                    break;
                }
                temperatures = new ArrayList<>();
                // Each 13-byte record starts at a multiple of 13: bytes 0-5 are handed to
                // bytesToCalendarAt, then come three 16-bit readings and one support byte;
                // leftover bytes short of a full record are ignored.
                for (int i = 0; i <= data.length - 13; i += 13) {
                    Calendar calendar = ParseUtils.bytesToCalendarAt(data, i);
                    // Readings are hundredths of a degree: a raw 3650 becomes 36.5 once divided by
                    // 100.0 below.
                    short s1 = ByteOps.ByteReader.readShort(data, i + 6);
                    short s2 = ByteOps.ByteReader.readShort(data, i + 8);
                    short s3 = ByteOps.ByteReader.readShort(data, i + 10);
                    int support = data[i + 12] & 0xff;
                    // Short.MIN_VALUE marks a missing reading
                    Double t1 = s1 == Short.MIN_VALUE ? null : s1 / 100.0;
                    Double t2 = s2 == Short.MIN_VALUE ? null : s2 / 100.0;
                    Double t3 = s3 == Short.MIN_VALUE ? null : s3 / 100.0;

                    temperatures.add(new BodyTemperature(calendar.getTime(), t1, t2, t3, support));
                }
                break;
            }
            case 0x05: {
                if (data.length < 13) {
                    break;
                }
                temperatures = new ArrayList<>();
                // Same 13-byte layout as one 0x04 record, read once at offset 0; any bytes after
                // the first 13 are ignored.
                Calendar calendar = ParseUtils.bytesToCalendar(data);
                short s1 = ByteOps.ByteReader.readShort(data, 6);
                short s2 = ByteOps.ByteReader.readShort(data, 8);
                short s3 = ByteOps.ByteReader.readShort(data, 10);
                int support = data[12] & 0xff;
                Double t1 = s1 == Short.MIN_VALUE ? null : s1 / 100.0;
                Double t2 = s2 == Short.MIN_VALUE ? null : s2 / 100.0;
                Double t3 = s3 == Short.MIN_VALUE ? null : s3 / 100.0;

                temperatures.add(new BodyTemperature(calendar.getTime(), t1, t2, t3, support));
            }
            default:
                break;
        }
        return temperatures;
    }

    int getSource() {
        return source;
    }


    public List<BodyTemperature> parse(FunDoPkt pkt) {
        return BodyTemperatureParser.parseBodyTemperatures(pkt);
    }
}
