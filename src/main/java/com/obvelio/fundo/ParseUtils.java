/*
 * Static helpers that turn device-style binary fields and loosely formatted text into Java values
 * and back: dates packed as bytes counted from year 2000, second counts since 2000, MAC addresses,
 * numbers, and text encoded to UTF-16LE or truncated to a byte limit. Byte dates flow through
 * createCalendar, while the second-count helpers share EPOCH_OFFSET_SECONDS. The Location builders
 * layer on createLocation, each adding one optional field. The parse helpers return a fallback
 * instead of throwing, and the short OrNull and OrZero forms delegate to the OrDefault forms
 * further down. The SimpleDateFormat fields are shared single instances that callers pass into
 * parseDate.
 */
package com.obvelio.fundo;

import android.location.Location;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class ParseUtils {
    private static final long EPOCH_OFFSET_SECONDS = 946684800L; // 2000-01-01T00:00:00Z 的秒级时间戳
    /**
     * Shared pattern instances fixed to an English locale so output does not follow the device
     * locale; parseDate and parseDateOrDefault take one of these as their format.
     */
    public static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
    public static final SimpleDateFormat hourMinuteFormat = new SimpleDateFormat("HH:mm", Locale.ENGLISH);
    public static final SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss", Locale.ENGLISH);
    public static final SimpleDateFormat minuteSecondFormat = new SimpleDateFormat("mm:ss", Locale.ENGLISH);
    public static final SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
    public static final SimpleDateFormat dateHourMinuteFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ENGLISH);

    public static final Charset UTF8_CHARSET = StandardCharsets.UTF_8;

    public static String formatMacAddress(byte[] mac) {
        // Reads only the first six bytes, and an array shorter than six throws. %02X on a byte
        // prints its unsigned value, so (byte)0xAB gives "AB" rather than a negative number.
        return String.format(Locale.US, "%02X:%02X:%02X:%02X:%02X:%02X", mac[0], mac[1], mac[2], mac[3], mac[4], mac[5]);
    }
    
    // 从字节数组读取年(相对2000)月日时分秒
    public static Calendar bytesToCalendar(byte[] buf) {
        return bytesToCalendarAt(buf, 0);
    }
    public static Calendar bytesToCalendarAt(byte[] buf, int offset) {
        // Passes the whole array length as the field count, so an array of six or more bytes reads
        // all six fields starting at offset.
        return bytesToCalendarWithLength(buf, offset, buf.length);
    }
    /**
     * Each field is one unsigned byte, so the year byte covers 2000 to 2255. When length is below
     * six, the missing trailing fields default to month 1, day 1 and 00:00:00; for example length
     * 3 over bytes 24, 3, 15 gives year 2024, month 3, day 15 at midnight.
     */
    public static Calendar bytesToCalendarWithLength(byte[] buf, int offset, int length) {
        int year = buf[offset] & 0xFF;
        int month = length > 1 ? buf[offset+1] & 0xFF : 1;
        int day = length > 2 ? buf[offset+2] & 0xFF : 1;
        int hour = length > 3 ? buf[offset+3] & 0xFF : 0;
        int minute = length > 4 ? buf[offset+4] & 0xFF : 0;
        int second = length > 5 ? buf[offset+5] & 0xFF : 0;
        return createCalendar(year + 2000, month, day, hour, minute, second);
    }

    /**
     * Starts from the current instant in the default time zone and overwrites every field down to
     * milliseconds. Calendar is lenient by default, so out-of-range values roll over, e.g. day 0
     * becomes the last day of the previous month.
     */
    public static Calendar createCalendar(int year, int month, int day, int hour, int minute, int second) {
        // 秒以下单位清零
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.YEAR, year);
        // Calendar months are zero-based, so the 1-based month from callers is shifted down by
        // one.
        calendar.set(Calendar.MONTH, month - 1);
        calendar.set(Calendar.DAY_OF_MONTH, day);
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        calendar.set(Calendar.SECOND, second);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar;
    }

    public static Location createLocation(double latitude, double longitude) {
        // Only latitude and longitude are set; time, altitude and the other fields keep the
        // Location defaults, and the provider is a fixed name.
        Location location = new Location("dummyprovider"); 
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        return location;
    }

    public static Location createLocationWithTime(@Nullable Calendar calendar, double latitude, double longitude) {
        Location location = createLocation(latitude, longitude);
        // With a null calendar the time is left at the Location default instead of being set.
        if (calendar != null) {
            location.setTime(calendar.getTimeInMillis());
        }
        return location;
    }

    public static Location createLocationWithAltitude(@Nullable Calendar calendar, double latitude, double longitude, double altitude) {
        Location location = createLocationWithTime(calendar, latitude, longitude);
        location.setAltitude(altitude);
        return location;
    }

    /**
     * timestamp goes straight to Location.setTime, so it is milliseconds since the Unix epoch; a
     * null timestamp or altitude leaves that field unset rather than zero.
     */
    public static Location createLocationFull(
            Long timestamp,
            double latitude,
            double longitude,
            Double altitude
    ) {
        Location location = createLocation(latitude, longitude);
        if (timestamp != null) {
            location.setTime(timestamp);
        }
        if (altitude != null) {
            location.setAltitude(altitude);
        }
        return location;
    }

    public static String toHalfWidth(String text) {
        char[] chars = text.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            if (chars[i] == 12288) {
                chars[i] = (char) 32; // 12288->32
            } else if (chars[i] > 65280 && chars[i] < 65375) {
                chars[i] = (char) (chars[i] - 65248); // 65281->33 65374->126
            }
        }
        return new String(chars);
    }

    /**
     * These short forms only fix the fallback: null for the boxed variants and 0 for
     * parseIntOrZero.
     */
    public static Double parseDoubleOrNull(String value) {
        return parseDoubleOrDefault(value, null);
    }
    public static Float parseFloatOrNull(String value) {
        return parseFloatOrDefault(value, null);
    }
    public static Integer parseIntegerOrNull(String value) {
        return parseIntegerOrDefault(value, null);
    }
    public static int parseIntOrZero(String value) {
        return parseIntOrDefault(value, 0);
    }
    public static Long parseLongOrNull(String value) {
        return parseLongOrDefault(value, null);
    }

    public static byte[] toUtf16LeBytes(String text) {
        // Null or empty input gives an empty array. The text is then converted to half-width, so
        // full-width letters and digits encode as ASCII-range units.
        if (TextUtils.isEmpty(text)) return new byte[0];
        text = toHalfWidth(text);
        byte[] bytes = null;
        // 依次尝试 UTF-16LE、UnicodeLittle、Unicode 编码
        try {
            bytes = text.getBytes("UTF-16LE");
        } catch (UnsupportedEncodingException e) {
            try {
                bytes = text.getBytes("UnicodeLittle");
            } catch (UnsupportedEncodingException e2) {
                try {
                    bytes = text.getBytes("Unicode");
                } catch (Exception e3) {
                    e3.printStackTrace();
                }
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // If every charset lookup failed, the result is an empty array rather than null.
        if (bytes == null) bytes = new byte[0];
        // 如果有BOM，删除
        if (bytes.length > 2 && (0xFF & bytes[0]) == 0xFF && (0xFF & bytes[1]) == 0xFE) {
            byte[] bytes2 = new byte[bytes.length - 2];
            System.arraycopy(bytes, 2, bytes2, 0, bytes2.length);
            bytes = bytes2;
        }
        return bytes;
    }

    /**
     * Each colon-separated group is read as hex and narrowed to a byte, so "AB" becomes
     * (byte)0xAB. Fewer than six groups leave the remaining bytes zero, more than six throw
     * ArrayIndexOutOfBoundsException, and a non-hex group throws NumberFormatException.
     */
    public static byte[] parseMacAddress(String mac) {
        String[] splits = mac.split(":");
        byte[] bytes = new byte[6];
        for (int i = 0; i < splits.length; i++) {
            bytes[i] = (byte) Integer.parseInt(splits[i], 16);
        }
        return bytes;
    }

    /**
     * maxLength bounds both the character count and the encoded byte count; null gives null and
     * empty gives an empty array.
     */
    public static @Nullable byte[] encodeTruncated(@Nullable String text, Charset charset, int maxLength) {
        if (text == null) return null;
        if (text.isEmpty()) return new byte[0];
        int textLength = text.length();
        // Cutting to maxLength characters first means the byte loop starts from at most that many
        // characters.
        if (textLength > maxLength) {
            text = text.substring(0, maxLength);
            textLength = text.length();
        }
        byte[] bytes = text.getBytes(charset);
        // 按超出字节数的约六分之一缩短字符数，直到编码后不超过上限
        while (bytes.length > maxLength) {
            // (excess + 5) / 6 rounds the excess up to whole sixths, so each pass drops at least
            // one character and the loop ends. With maxLength 10 and ten three-byte UTF-8
            // characters: 30 bytes drops 4 characters to 18 bytes, then 2 to 12 bytes, then 1 to 9
            // bytes, which fits.
            text = text.substring(0, textLength - (bytes.length - maxLength + 5) / 6);
            bytes = text.getBytes(charset);
            textLength = text.length();
        }
        return bytes;
    }

    // 当前时间距2000-01-01T00:00:00Z的秒数
    public static long secondsSince2000() {
        // Integer division drops the milliseconds before the offset is subtracted, so the result
        // is whole UTC seconds.
        long time = Calendar.getInstance().getTimeInMillis() / 1000;
        return time - EPOCH_OFFSET_SECONDS;
    }
    // 根据距2000-01-01的秒数计算Calendar，并减去本地时区的原始偏移
    public static Calendar fromSecondsSince2000(long seconds) {
        Calendar calendar = Calendar.getInstance();
        // Subtracting the zone's raw offset reads the seconds as local wall-clock time: in a zone
        // with raw offset +8 hours, 0 gives midnight at the start of 2000 local time. Daylight
        // saving is not part of the raw offset.
        calendar.setTimeInMillis(( (seconds + EPOCH_OFFSET_SECONDS) * 1000) - calendar.getTimeZone().getRawOffset());
        return calendar;
    }

    // 将Unix秒级时间戳转换成距2000-01-01的秒数
    public static long toUnixSeconds(long seconds) {
        // Example: 946684800 becomes 0 and 946684860 becomes 60.
        return seconds - EPOCH_OFFSET_SECONDS;
    }

    /**
     * Catching Throwable makes null, malformed and out-of-range input all return def;
     * Long.parseLong does not trim, so " 5" also gives def.
     */
    public static Long parseLongOrDefault(String value, Long def) {
        try {
            return Long.parseLong(value);
        } catch (Throwable e) {
        }
        return def;
    }

    public static Integer parseIntegerOrDefault(String value, Integer def) {
        try {
            return Integer.parseInt(value);
        } catch (Throwable e) {
        }
        return def;
    }

    public static int parseIntOrDefault(String value, int def) {
        try {
            return Integer.parseInt(value);
        } catch (Throwable e) {
        }
        return def;
    }

    /**
     * Double.parseDouble and Float.parseFloat trim surrounding whitespace, so " 1.5" parses here
     * while the integer helpers reject " 5".
     */
    public static Double parseDoubleOrDefault(String value, Double def) {
        try {
            return Double.parseDouble(value);
        } catch (Throwable e) {
        }
        return def;
    }

    public static Float parseFloatOrDefault(String value, Float def) {
        try {
            return Float.parseFloat(value);
        } catch (Throwable e) {
        }
        return def;
    }

    /**
     * Any failure, including a null value or null format, returns def. format.parse reads from the
     * start of the string and can stop before trailing text, so "2024-03-15x" still parses with
     * dateFormat.
     */
    public static Date parseDateOrDefault(String value, SimpleDateFormat format, Date def) {
        try {
            return format.parse(value);
        } catch (Throwable e) {
        }
        return def;
    }
    public static Date parseDate(String value, SimpleDateFormat format) {
        return parseDateOrDefault(value, format, null);
    }

    // "时:分" 转换为秒数，例如 12:05 -> 43500
    public static Long parseDurationSeconds(String hourMinutes, Long defaultValue) {
        // hourMinutes must be non-null. Only the first colon splits, and neither part is
        // range-checked, so "1:90" gives (60 + 90) * 60 = 9000, while "12:05:30" gives the default
        // because "05:30" is not an integer.
        int index = hourMinutes.indexOf(':');
        if (index < 0) return defaultValue;
        Long hour = ParseUtils.parseLongOrDefault(hourMinutes.substring(0, index), null);
        if (hour == null) return defaultValue;
        Integer minuteSeconds = ParseUtils.parseIntegerOrDefault(hourMinutes.substring(index + 1), null);
        if (minuteSeconds == null) return defaultValue;
        return (hour * 60 + minuteSeconds) * 60L;
    }

    /**
     * Joins the throwable and each cause from getCause with " Caused by: " into one line; null
     * gives an empty string.
     */
    public static String describeThrowable(Throwable throwable) {
        if (throwable == null) return "";
        StringBuilder sb = new StringBuilder(throwable.toString());
        throwable = throwable.getCause();
        while (throwable !=null) {
            sb.append(" Caused by: ").append(throwable.toString());
            throwable = throwable.getCause();
        }
        return sb.toString();
    }
}
