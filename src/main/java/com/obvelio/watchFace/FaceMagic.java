/*
 * Enumerates the four recognised face magic values, each paired with a name spelled as its hex
 * digits, and maps either form back to a constant. FaceDecoder calls fromObject on the int read
 * from bytes 4–7, and getMagicValue feeds Face.getMagic.
 */
package com.obvelio.watchFace;

/**
 * 表盘文件魔术数字
 */
public enum FaceMagic {
    E3FCFA6C("E3FCFA6C", 0xE3FCFA6C),
    E3FCFA6D("E3FCFA6D", 0xE3FCFA6D),
    E3FCFA6E("E3FCFA6E", 0xE3FCFA6E),
    E3FCFA6F("E3FCFA6F", 0xE3FCFA6F);

    private final int magicValue;
    private final String magicName;

    /**
     * @param magicName  魔术数字名称
     * @param magicValue 魔术数字值
     */
    FaceMagic(String magicName, int magicValue) {
        this.magicValue = magicValue;
        this.magicName = magicName;
    }

    /**
     * Strings are matched after upper-casing, so lower-case hex works, and Integers are compared
     * by value. Constants above Integer.MAX_VALUE are stored as negative ints, so they match the
     * signed int built from file bytes. Any other type, null, or an unmatched value throws
     * IllegalArgumentException.
     */
    public static FaceMagic fromObject(Object value) {
        if (value instanceof String) {
            for (FaceMagic magic : NullChecks.requireNonNull(FaceMagic.class.getEnumConstants())) {
                if (magic.magicName.equals(value.toString().toUpperCase())) {
                    return magic;
                }
            }
            throw new IllegalArgumentException("Unknown Magic name: " + value);
        } else if (value instanceof Integer) {
            for (FaceMagic magic : NullChecks.requireNonNull(FaceMagic.class.getEnumConstants())) {
                if (magic.magicValue == (int) value) {
                    return magic;
                }
            }
            throw new IllegalArgumentException("Unknown Magic value: " + value);
        } else {
            throw new IllegalArgumentException("Unknown Magic object: " + value);
        }
    }


    public int getMagicValue() {
        return magicValue;
    }

    public String getMagicName() {
        return magicName;
    }
}
