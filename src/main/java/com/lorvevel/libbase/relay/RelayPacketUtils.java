package com.lorvevel.libbase.relay;

import com.lorvevel.libutils.ByteUtils;

import java.util.Arrays;

/**
 * relay封包輔助類別
 */
public class RelayPacketUtils {
    /**
     * 檢查封包是否為指定的relay封包
     *
     * @param data   封包內容
     * @param header 原始封包Header
     * @param cmd    指定的command
     * @return boolean
     */
    public static boolean isMatch(byte[] data, byte header, int cmd) {
        // Reads the outer frame: header at index 1 and command ID at bytes 4-5, low byte at 4.
        boolean headerMatch = data[1] == header;
        int idValue = ByteUtils.bytesToUnsignedInt(data[5], data[4]);
        return headerMatch && idValue == cmd;
    }

    /**
     * 取得封包的 header byte
     *
     * @param data 封包內容
     * @return header
     */
    public static byte getCommand(byte[] data) {
        return data[1];
    }

    /**
     * 取得payload內容
     *
     * @param data 封包內容
     * @return byte[]
     */
    public static byte[] getPayload(byte[] data) {
        // Skips the 6-byte outer header and the 2 relay address bytes, so the copy starts at the
        // inner frame.
        int payloadOffset = 6 + 2;
        return Arrays.copyOfRange(data, payloadOffset, data.length);
    }

    public static byte getStatusCode(int relayCommand, byte[] payload) {
        int statusCodeIndex;
        // For these two commands the status byte sits two positions further in than for all
        // others.
        switch (relayCommand) {
            case 0x0900:
            case 0x0901:
                statusCodeIndex = 8;
                break;
            default:
                statusCodeIndex = 6;
                break;
        }
        // The index is absolute, so a payload shorter than index + 1 throws.
        return payload[statusCodeIndex];
    }

    public static int getLength(byte[] payload) {
        // The frame's length field: bytes 2-3, low byte at 2.
        return ByteUtils.bytesToUnsignedInt(payload[3], payload[2]);
    }
}
