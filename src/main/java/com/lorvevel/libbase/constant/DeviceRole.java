/*
 * Three device roles, each holding a byte code of 0, 1 or 2 that equals its ordinal.
 */
package com.lorvevel.libbase.constant;

/**
 * 裝置角色
 */
public enum DeviceRole {
    AGENT(0x00),
    PARTNER(0x01),
    BOTH(0x02);
    private final byte code;

    DeviceRole(int code) {
        this.code = (byte) code;
    }

    public byte getCode() {
        return code;
    }
}
