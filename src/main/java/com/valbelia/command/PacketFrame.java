package com.valbelia.command;

/**
 * The first 8 bytes of a binary frame, so that header and PacketBuilder payload together make a
 * FunDo frame: 0xBA, flags 0, version, session, body length (big-endian), sequence (big-endian).
 */
public class PacketFrame {
    public static byte[] buildHeader(int seq, byte[] payload) {
        return buildVersionedHeader(0, 0, seq, payload);
    }

    public static byte[] buildVersionedHeader(int version, int session, int seq, byte[] payload) {
        int length = payload.length - PacketBuilder.PREFIX_SIZE;
        return new byte[] {(byte) 0xBA, 0, (byte) version, (byte) session, (byte) (length >> 8), (byte) length,
                (byte) (seq >> 8), (byte) seq};
    }
}
