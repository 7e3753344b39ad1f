/*
 * Computes a 16-bit CRC byte by byte with the CCITT polynomial 0x1021, starting from
 * INITIAL_VALUE. The result comes back as a short, or as two bytes with the high byte first.
 */
package com.lorvevel.libutils;

public class Crc16 {
    /**
     * This field is public and not final. calculate reads it on every call, so reassigning it
     * changes all later results.
     */
    public static short INITIAL_VALUE = (short) 0xffff;

    public static short calculate(byte[] data, int offset, int count) {
        short crc = INITIAL_VALUE;

        for (int i = offset; count > 0; count--) {
            crc = update(crc, data[i++]);
        }

        return crc;
    }

    public static byte[] calculateBytes(byte[] data) {
        return toBytes(calculate(data));
    }

    public static short calculate(byte[] data) {
        return calculate(data, 0, data.length);
    }


    public static short update(short crc, byte b) {
        short x = (short)((b ^ crc >>> 8) & 0xff);
        short mixed = (short)(x ^ x >>> 4);

        return (short)(crc << 8 ^ mixed << 12 ^ mixed << 5 ^ mixed);
    }

    public static byte[] toBytes(short crc) {
        byte hi = (byte)(crc >>> 8 & 0xff);
        byte lo = (byte)(crc & 0xff);
        return new byte[] {hi, lo};
    }
}
