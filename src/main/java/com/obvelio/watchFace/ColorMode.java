/*
 * Names the pixel formats a watch face image can use, each with a text label and a numeric code,
 * and converts to and from both. of resolves a String by label or an Integer by code. writeTo
 * stores the code as a two-byte short through ByteWriter.
 */
package com.obvelio.watchFace;

import com.valbelia.bluetooth.utils.bytes.ByteWriter;

public enum ColorMode {
    BW("BW", 0),
    GRAY2("GRAY2", 1),
    GRAY4("GRAY4", 2),
    RGB111("RGB111", 3),
    RGB222("RGB222", 4),
    RGB233("RGB233", 5),
    BGR233("BGR233", 6),
    RGB323("RGB323", 7),
    BGR323("BGR323", 8),
    RGB332("RGB332", 9),
    BGR332("BGR332", 10),
    RGB444("RGB444", 11),
    RGB555("RGB555", 12),
    BGR555("BGR555", 13),
    RGB565("RGB565", 14),
    BGR565("BGR565", 15),
    /**
     * Its label is GRAY8666, not the constant name, so of("RGB_GRAY8666") throws while
     * of("GRAY8666") works.
     */
    RGB_GRAY8666("GRAY8666", 16),
    RGBA("RGBA", 17),
    ARGB("ARGB", 18),
    BGR222("BGR222", 19),
    BGRX2222("BGRX2222", 20),
    RGBX2222("RGBX2222", 21),
    RGBX4444("RGBX4444", 22),
    PNG("PNG", 23);


    private final int value;
    private final String label;

    private ColorMode(String label, int value) {
        this.value = value;
        this.label = label;
    }

    /**
     * The lookup is a linear search over all constants; any other type, including null, throws
     * IllegalArgumentException.
     */
    public static ColorMode of(Object obj) {
        if (obj instanceof String) {
            ColorMode[] modes = (ColorMode[]) NullChecks.requireNonNull(ColorMode.class.getEnumConstants());
            int length = modes.length;

            for (int i = 0; i < length; ++i) {
                ColorMode enumVal = modes[i];
                // The input is uppercased first, so of("rgb565") returns RGB565.
                if (enumVal.label.equals(obj.toString().toUpperCase())) {
                    return enumVal;
                }
            }

            throw new IllegalArgumentException("Unknown ColorMode name: " + obj);
        } else if (obj instanceof Integer) {
            ColorMode[] modes = (ColorMode[]) NullChecks.requireNonNull(ColorMode.class.getEnumConstants());
            int length = modes.length;

            for (int i = 0; i < length; ++i) {
                ColorMode enumVal = modes[i];
                // The comparison is unboxed, e.g. of(14) returns RGB565; codes outside 0 to 23
                // throw.
                if (enumVal.value == (Integer) obj) {
                    return enumVal;
                }
            }

            throw new IllegalArgumentException("Unknown ColorMode value: " + obj);
        } else {
            throw new IllegalArgumentException("Unknown ColorMode object: " + obj);
        }
    }

    public int getValue() {
        return this.value;
    }

    public byte[] toBytes() {
        // Two bytes hold the short that writeTo stores.
        byte[] bytes = new byte[2];
        this.writeTo(bytes);
        return bytes;
    }

    /**
     * Needs at least two bytes free from start.
     */
    public void writeTo(byte[] bytes, int start) {
        ByteWriter.writeShort(bytes, start, this.value);
    }

    public void writeTo(byte[] bytes) {
        this.writeTo(bytes, 0);
    }

    public String getLabel() {
        return this.label;
    }
}
