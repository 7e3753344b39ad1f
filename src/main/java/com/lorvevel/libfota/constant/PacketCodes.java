/*
 * Defines integer packet codes as constants whose names give the decimal value of each hex
 * literal. For example, 0x0341 is 3*256 + 4*16 + 1 = 833, hence CODE_833.
 */
package com.lorvevel.libfota.constant;

/**
 * Packet Codes
 */
public class PacketCodes {

    /**
     * These two come first even though they follow CODE_832 numerically, so declaration order here
     * is not sorted.
     */
    public static final int CODE_833 = 0x0341;

    public static final int CODE_834 = 0x0342;

    public static final int CODE_256 = 0x0100;

    public static final int CODE_257 = 0x0101;

    public static final int CODE_258 = 0x0102;

    public static final int CODE_259 = 0x0103;

    public static final int CODE_260 = 0x0104;

    public static final int CODE_512 = 0x0200;

    public static final int CODE_513 = 0x0201;

    public static final int CODE_528 = 0x0210;

    public static final int CODE_529 = 0x0211;

    public static final int CODE_544 = 0x0220;

    public static final int CODE_545 = 0x0221;

    public static final int CODE_546 = 0x0222;

    public static final int CODE_560 = 0x0230;

    public static final int CODE_576 = 0x0240;

    public static final int CODE_577 = 0x0241;

    public static final int CODE_578 = 0x0242;

    /**
     * All 16 bits are set. Held in an int the value is 65535, but cast to a short it would read as
     * -1.
     */
    public static final int CODE_65535 = 0xFFFF;

    public static final int CODE_768 = 0x0300;

    public static final int CODE_769 = 0x0301;

    public static final int CODE_784 = 0x0310;

    public static final int CODE_785 = 0x0311;

    public static final int CODE_800 = 0x0320;

    public static final int CODE_801 = 0x0321;

    public static final int CODE_802 = 0x0322;

    public static final int CODE_816 = 0x0330;

    public static final int CODE_832 = 0x0340;

}
