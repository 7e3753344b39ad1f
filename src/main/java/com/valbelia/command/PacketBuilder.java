package com.valbelia.command;

/**
 * The part of a binary frame after its PacketFrame header: command (the FunDo module), 0, key
 * (the FunDo command), a tag of 0 (2 bytes), then the body.
 */
public class PacketBuilder {
    static final int PREFIX_SIZE = 5;

    public byte[] build(byte cmd, byte key, byte[] body) {
        int length = body == null ? 0 : body.length;
        byte[] payload = new byte[PREFIX_SIZE + length];
        payload[0] = cmd;
        payload[2] = key;
        if (body != null) {
            System.arraycopy(body, 0, payload, PREFIX_SIZE, length);
        }
        return payload;
    }
}
