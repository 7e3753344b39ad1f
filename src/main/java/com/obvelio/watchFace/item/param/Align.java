/*
 * Maps alignment modes to the numeric codes used in watch-face parameter bytes, and resolves
 * either a name or a code back to its constant.
 */
package com.obvelio.watchFace.item.param;

import com.obvelio.watchFace.NullChecks;

public enum Align {
    HORIZONTAL(0x0),
    VERTICAL(0x01),
    HORIZONTAL_RIGHT(0x02),
    HORIZONTAL_CENTER(0x03),
    VERTICAL_BOTTOM(0x04),
    VERTICAL_CENTER(0x05);

    private final int value;

    private final String name;

    Align(int value) {
        this.value = value;
        // Caches the constant's declared name, which of() compares against the upper-cased input
        // string.
        this.name = name();
    }

    /**
     * A String matches case-insensitively because it is upper-cased first, so "vertical_center"
     * gives VERTICAL_CENTER; an Integer matches by code, so 2 gives HORIZONTAL_RIGHT. Null, any
     * other type such as a Long, and any unmatched name or code throw IllegalArgumentException.
     */
    public static Align of(Object nameOrValue) {
        if (nameOrValue instanceof String) {
            for (Align align : NullChecks.requireNonNull(Align.class.getEnumConstants())) {
                if (align.name.equals(nameOrValue.toString().toUpperCase())) {
                    return align;
                }
            }
            throw new IllegalArgumentException("Unknown Align name: " + nameOrValue);
        } else if (nameOrValue instanceof Integer) {
            for (Align value : NullChecks.requireNonNull(Align.class.getEnumConstants())) {
                if (value.value == (int) nameOrValue) {
                    return value;
                }
            }
            throw new IllegalArgumentException("Unknown Align value: " + nameOrValue);
        }
        throw new IllegalArgumentException("Unknown Align object: " + nameOrValue);
    }

    public int getValue() {
        return value;
    }

    public String getName() {
        return name;
    }
}
