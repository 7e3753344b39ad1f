/*
 * Static helpers that convert between bytes, shorts, ints and strings. Multi-byte values are
 * packed low byte first. Hex output looks up each nibble in HEX_CHARS, and parsing goes the other
 * way from hex or ASCII text. No method keeps state; each returns a new array or string.
 */
package com.lorvevel.libutils;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Locale;

public class ByteUtils {
    private static final char[] HEX_CHARS = "0123456789ABCDEF".toCharArray();


    public ByteUtils() {
    }

    public static byte intToByte(int integer) {
        return (byte)integer;
    }

    public static int bytesToUnsignedInt(byte hi, byte lo) {
        // Treats the pair as big-endian and unsigned: hi 0x12 and lo 0x34 give 0x1234 (4660), and
        // 0xFF, 0xFF gives 65535.
        int result = ((hi & 255) << 8) + (lo & 255);
        return result;
    }

    public static short bytesToShort(byte hi, byte lo) {
        // Same layout but signed, so 0xFF, 0xFF gives -1.
        short result = (short)((hi & 255) << 8 | lo & 255);
        return result;
    }

    // little-endian: low byte first
    public static byte[] shortToBytes(short s) {
        byte[] buf = new byte[2];

        buf[1] = (byte)(s >> 8 & 255);
        buf[0] = (byte)(s & 255);

        return buf;
    }

    public static byte[] intToBytes(int v) {
        // Same byte order as intToLittleEndianBytes: 0x01020304 gives {04, 03, 02, 01}.
        return new byte[]{(byte)(v & 255), (byte)(v >> 8 & 255), (byte)(v >> 16 & 255), (byte)(v >> 24 & 255)};
    }

    public static byte[] intToLittleEndianBytes(int i) {
        ByteBuffer b = ByteBuffer.allocate(4);
        b.order(ByteOrder.LITTLE_ENDIAN);
        b.putInt(i);
        return b.array();
    }

    public static int littleEndianBytesToInt(byte[] bytes) {
        // Reads only the first four bytes, low byte first, so the array needs at least four; this
        // inverts intToBytes.
        return bytes[0] & 255 | (bytes[1] & 255) << 8 | (bytes[2] & 255) << 16 | (bytes[3] & 255) << 24;
    }

    public static String toSpacedHexString(byte[] bytes) {
        StringBuilder sb = new StringBuilder();

        for(int i = 0; i < bytes.length; ++i) {
            // Masking with 255 before the shift stops sign extension, so byte 0xF0 indexes 'F'
            // rather than a negative slot; {0x0A, 0xFF} gives "0A FF" once trim drops the trailing
            // space.
            sb.append(HEX_CHARS[(bytes[i] & 255) >> 4]);
            sb.append(HEX_CHARS[bytes[i] & 15]);
            sb.append(' ');
        }

        return sb.toString().trim().toUpperCase(Locale.US);
    }

    /**
     * Encodes only the first len bytes, so len must not exceed bytes.length.
     */
    public static String toHexString(byte[] bytes, int len) {
        StringBuilder sb = new StringBuilder();

        for(int i = 0; i < len; ++i) {
            sb.append(HEX_CHARS[(bytes[i] & 255) >> 4]);
            sb.append(HEX_CHARS[bytes[i] & 15]);
            sb.append(' ');
        }

        return sb.toString().trim().toUpperCase(Locale.US);
    }

    public static String toHexStringCompact(byte[] bytes) {
        StringBuilder sb = new StringBuilder();

        for(int i = 0; i < bytes.length; ++i) {
            sb.append(HEX_CHARS[(bytes[i] & 255) >> 4]);
            sb.append(HEX_CHARS[bytes[i] & 15]);
        }

        return sb.toString().trim().toUpperCase(Locale.US);
    }

    public static String toPrintableString(byte[] bytes) {
        StringBuilder sb = new StringBuilder();

        for(int i = 0; i < bytes.length; ++i) {
            // Bytes 0x80 and above are negative as Java bytes, so only values 32 to 127 are kept
            // and control characters are dropped.
            if(bytes[i] >= 32){
                sb.append((char)bytes[i]);
            }
        }

        return sb.toString();
    }

    public static String toHexLowerString(byte[] bytes) {
        String str = "";
        byte[] source = bytes;
        int length = bytes.length;

        for(int i = 0; i < length; ++i) {
            byte b = source[i];
            // %02x formats a byte as its unsigned value, so -1 gives "ff".
            str = str + String.format("%02x", b);
        }

        return str;
    }

    public static String toReversedHexString(byte[] bytes) {
        StringBuilder sb = new StringBuilder();

        // Walks from the last byte, so {0x01, 0x02} gives "02 01".
        for(int i = bytes.length - 1; i >= 0; --i) {
            sb.append(HEX_CHARS[(bytes[i] & 255) >> 4]);
            sb.append(HEX_CHARS[bytes[i] & 15]);
            sb.append(' ');
        }

        return sb.toString().trim().toUpperCase(Locale.US);
    }

    public static String byteToHex(byte b) {
        String hex = "";
        hex = hex + HEX_CHARS[(b & 255) >> 4];
        hex = hex + HEX_CHARS[b & 15];
        hex = hex.trim().toUpperCase(Locale.US);
        return hex;
    }

    public static String shortsToString(short[] shorts) {
        StringBuilder sb = new StringBuilder();

        for(int i = 0; i < shorts.length; ++i) {
            sb.append(shorts[i]);
            // Values are written in decimal and the trailing comma stays, because trim removes
            // only whitespace: {1, -2} gives "1,-2,".
            sb.append(',');
        }

        return sb.toString().trim();
    }

    public static String boxedShortsToHexString(Short[] boxedShorts) {
        StringBuilder sb = new StringBuilder();

        for(int i = 0; i < boxedShorts.length; ++i) {
            // Appends each element's decimal toString, not hex; a null element appears as "null".
            sb.append(boxedShorts[i]);
            sb.append(' ');
        }

        return sb.toString().trim().toUpperCase(Locale.US);
    }

    public static byte[] hexStringToBytes(String s) {
        int len = s.length();
        byte[] data = new byte[len / 2];

        for(int i = 0; i < len; i += 2) {
            // Expects an even length; each pair of hex digits forms one byte, so "0AFF" gives
            // {0x0A, (byte)0xFF}.
            data[i / 2] = (byte)((Character.digit(s.charAt(i), 16) << 4) + Character.digit(s.charAt(i + 1), 16));
        }

        return data;
    }

    public static byte[] asciiToBytes(String s) {
        byte[] result = new byte[0];

        try {
            // If US-ASCII is unsupported, the stack trace is printed and the empty array is
            // returned.
            result = s.getBytes("US-ASCII");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return result;
    }

    public static byte[] shortsToBytes(short[] shorts) {
        int size = shorts.length;
        byte[] bytes = new byte[size * 2];

        for(int i = 0; i < shorts.length; ++i) {
            // Each short is written low byte first at offset 2*i, so {0x1234} gives {0x34, 0x12}.
            System.arraycopy(shortToBytes(shorts[i]), 0, bytes, 2 * i, 2);
        }

        return bytes;
    }
}
