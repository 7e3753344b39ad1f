package com.valbelia.command;

import android.content.Context;

import com.valbelia.bluetooth.utils.bytes.ByteReader;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Helpers of the command builders.
 */
public class Utils {
    static final String PREFERENCES = "BLEBluetoothManager";

    public static byte[] concat(byte[] first, byte[] second) {
        byte[] both = new byte[first.length + second.length];
        System.arraycopy(first, 0, both, 0, first.length);
        System.arraycopy(second, 0, both, first.length, second.length);
        return both;
    }

    /** The sum of the bytes, unsigned, in 16 bits. */
    public static int checksum(byte[] data) {
        int sum = 0;
        for (byte b : data) {
            sum += b & 0xFF;
        }
        return sum & 0xFFFF;
    }

    /** The weather layout the watch asks for: none is known here, so 0. */
    public static int getWeatherType() {
        return 0;
    }

    /** The watch's firmware version code: -1, unknown here. */
    public static long getFirmwareVersionCode() {
        return -1;
    }

    public static void savePreference(Context context, String key, int value) {
        context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit().putInt(key, value).apply();
    }

    public static void savePreference(Context context, String key, Date value) {
        context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit().putLong(key, value.getTime()).apply();
    }

    /** The local offset from UTC as [-]h:mm, e.g. "8:00" or "-3:30". */
    public static String getCurrentTimeZone() {
        int minutes = TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 60000;
        return String.format(Locale.ENGLISH, "%s%d:%02d", minutes < 0 ? "-" : "", Math.abs(minutes) / 60, Math.abs(minutes) % 60);
    }

    /**
     * A repeat string holds one character per weekday, '1' where the alarm repeats: character i is
     * bit i of the repeat value ("1000001" is 0x41).
     */
    public static int parseRepeat(String repeat) throws Exception {
        if (repeat.length() > 7 || !repeat.matches("[01]*")) {
            throw new Exception("invalid repeat: " + repeat);
        }
        return parseRepeatBits(repeat);
    }

    /** The bits of the '1' characters of a repeat string; other characters count as 0. */
    public static int parseRepeatBits(String repeat) {
        int bits = 0;
        for (int i = 0; i < repeat.length(); i++) {
            if (repeat.charAt(i) == '1') {
                bits |= 1 << i;
            }
        }
        return bits;
    }

    public static String formatRepeat(int repeat) {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < 7; i++) {
            text.append((repeat >> i & 1) != 0 ? '1' : '0');
        }
        return text.toString();
    }

    public static int getAge(Date birthday) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(birthday);
        return getAgeFromCalendar(calendar);
    }

    public static int getAgeFromCalendar(Calendar birthday) {
        Calendar now = Calendar.getInstance();
        int age = now.get(Calendar.YEAR) - birthday.get(Calendar.YEAR);
        if (now.get(Calendar.MONTH) < birthday.get(Calendar.MONTH)
                || (now.get(Calendar.MONTH) == birthday.get(Calendar.MONTH)
                && now.get(Calendar.DAY_OF_MONTH) < birthday.get(Calendar.DAY_OF_MONTH))) {
            age--;
        }
        return age;
    }

    /** Most significant byte first, as ByteReader writes frame bodies. */
    public static byte[] intToBytes(int value) {
        byte[] bytes = new byte[4];
        ByteReader.writeUInt32(bytes, 0, value);
        return bytes;
    }

    public static byte[] shortToBytes(int value) {
        byte[] bytes = new byte[2];
        ByteReader.writeUnsignedShort(bytes, 0, value);
        return bytes;
    }
}
