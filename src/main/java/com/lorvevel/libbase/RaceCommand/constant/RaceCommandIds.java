/*
 * Lists RACE command identifiers as int constants, each named RACE_CMD_ followed by the four hex
 * digits of its own value, plus one _ALT entry that reuses a value. All values lie between 0x020C
 * and 0xFFFF, so each fits in an unsigned 16-bit field. Declaration order is not numeric, so look
 * constants up by name rather than by position.
 */
package com.lorvevel.libbase.RaceCommand.constant;

public class RaceCommandIds {
    /**
     * Has the same value as RACE_CMD_0E06_ALT, so comparing an incoming id against either constant
     * gives the same result.
     */
    public static final int RACE_CMD_0E06 = 0x0E06;
    /**
     * To split an id into bytes, (id >> 8) & 0xFF gives the high byte and id & 0xFF the low byte;
     * for 0x1101 both come out as 0x11.
     */
    public static final int RACE_CMD_1101 = 0x1101;
    public static final int RACE_CMD_1200 = 0x1200;
    /**
     * 0xFFFF is 65535, above Short.MAX_VALUE (32767), so casting it to short yields -1; every
     * other value in this class is below 0x8000.
     */
    public static final int RACE_CMD_FFFF = 0xFFFF;
    /**
     * 0x1201 to 0x1205 continue the series begun by 0x1200: the high byte 0x12 stays fixed and
     * only the low byte counts up.
     */
    public static final int RACE_CMD_1201 = 0x1201;
    public static final int RACE_CMD_1202 = 0x1202;
    public static final int RACE_CMD_1203 = 0x1203;
    public static final int RACE_CMD_1204 = 0x1204;
    public static final int RACE_CMD_1205 = 0x1205;
    /**
     * The 0x1C series runs from 0x1C00 to 0x1C19, with no constants for 0x1C09, 0x1C0B to 0x1C0E,
     * or 0x1C17 to 0x1C18.
     */
    public static final int RACE_CMD_1C00 = 0x1C00;
    public static final int RACE_CMD_1C01 = 0x1C01;
    public static final int RACE_CMD_1C02 = 0x1C02;
    public static final int RACE_CMD_1C03 = 0x1C03;
    public static final int RACE_CMD_1C04 = 0x1C04;
    public static final int RACE_CMD_1C05 = 0x1C05;
    public static final int RACE_CMD_1C06 = 0x1C06;
    public static final int RACE_CMD_1C07 = 0x1C07;
    public static final int RACE_CMD_1C08 = 0x1C08;
    public static final int RACE_CMD_1C0A = 0x1C0A;
    public static final int RACE_CMD_1C0F = 0x1C0F;
    public static final int RACE_CMD_1C10 = 0x1C10;
    public static final int RACE_CMD_1C11 = 0x1C11;
    public static final int RACE_CMD_1C12 = 0x1C12;
    public static final int RACE_CMD_1C13 = 0x1C13;
    public static final int RACE_CMD_1C14 = 0x1C14;
    public static final int RACE_CMD_1C15 = 0x1C15;
    public static final int RACE_CMD_1C16 = 0x1C16;
    public static final int RACE_CMD_1C19 = 0x1C19;
    public static final int RACE_CMD_2C00 = 0x2C00;
    /**
     * From here the list interleaves values from different ranges, for example 0x2C00, then
     * 0x0430, then 0x2C01, so neighbouring lines are not numerically adjacent.
     */
    public static final int RACE_CMD_0430 = 0x0430;
    public static final int RACE_CMD_2C01 = 0x2C01;
    public static final int RACE_CMD_0431 = 0x0431;
    public static final int RACE_CMD_020C = 0x020C;
    public static final int RACE_CMD_0432 = 0x0432;
    public static final int RACE_CMD_020D = 0x020D;
    public static final int RACE_CMD_0433 = 0x0433;
    public static final int RACE_CMD_0413 = 0x0413;
    public static final int RACE_CMD_04A0 = 0x04A0;
    public static final int RACE_CMD_0702 = 0x0702;
    public static final int RACE_CMD_04A1 = 0x04A1;
    public static final int RACE_CMD_0704 = 0x0704;
    public static final int RACE_CMD_0404 = 0x0404;
    public static final int RACE_CMD_0707 = 0x0707;
    public static final int RACE_CMD_0402 = 0x0402;
    public static final int RACE_CMD_070F = 0x070F;
    public static final int RACE_CMD_0403 = 0x0403;
    public static final int RACE_CMD_0901 = 0x0901;
    public static final int RACE_CMD_0400 = 0x0400;
    public static final int RACE_CMD_0900 = 0x0900;
    public static final int RACE_CMD_04F0 = 0x04F0;
    public static final int RACE_CMD_09FD = 0x09FD;
    /**
     * The 0x0CD1 to 0x0CD7 values appear out of order across the following lines, and 0x0CD5 has
     * no constant.
     */
    public static final int RACE_CMD_0CD2 = 0x0CD2;
    public static final int RACE_CMD_0A01 = 0x0A01;
    public static final int RACE_CMD_0CD1 = 0x0CD1;
    public static final int RACE_CMD_0A00 = 0x0A00;
    /**
     * Equal to RACE_CMD_0E06; because both are compile-time constants with the same value, a
     * single switch cannot use both as case labels.
     */
    public static final int RACE_CMD_0E06_ALT = 0x0E06;
    public static final int RACE_CMD_0A03 = 0x0A03;
    public static final int RACE_CMD_0E0A = 0x0E0A;
    public static final int RACE_CMD_0A09 = 0x0A09;
    public static final int RACE_CMD_0E0B = 0x0E0B;
    public static final int RACE_CMD_0C02 = 0x0C02;
    public static final int RACE_CMD_0E13 = 0x0E13;
    public static final int RACE_CMD_0CD3 = 0x0CD3;
    public static final int RACE_CMD_1700 = 0x1700;
    public static final int RACE_CMD_0CD4 = 0x0CD4;
    /**
     * Together with 0x1E02 and 0x1E06 to 0x1E0B below, this forms the 0x1E series; 0x1E01 and
     * 0x1E03 to 0x1E05 have no constant.
     */
    public static final int RACE_CMD_1E00 = 0x1E00;
    public static final int RACE_CMD_0CD6 = 0x0CD6;
    public static final int RACE_CMD_1E02 = 0x1E02;
    public static final int RACE_CMD_0CD7 = 0x0CD7;
    public static final int RACE_CMD_1E06 = 0x1E06;
    public static final int RACE_CMD_0D00 = 0x0D00;
    public static final int RACE_CMD_1E07 = 0x1E07;
    public static final int RACE_CMD_0D01 = 0x0D01;
    public static final int RACE_CMD_1E08 = 0x1E08;
    public static final int RACE_CMD_0E01 = 0x0E01;
    public static final int RACE_CMD_1E09 = 0x1E09;
    public static final int RACE_CMD_0E02 = 0x0E02;
    public static final int RACE_CMD_1E0A = 0x1E0A;
    public static final int RACE_CMD_0E03 = 0x0E03;
    public static final int RACE_CMD_1E0B = 0x1E0B;
}
