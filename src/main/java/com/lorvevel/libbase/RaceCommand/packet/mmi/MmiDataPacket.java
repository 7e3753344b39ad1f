/*
 * Command 0x020D under header 0x5A, carrying the caller's bytes as payload.
 */
package com.lorvevel.libbase.RaceCommand.packet.mmi;

import com.lorvevel.libbase.RaceCommand.packet.RacePacket;

public class MmiDataPacket extends RacePacket {
    public MmiDataPacket(byte[] data) {
        super((byte) 0x5A, 0x020D, data);
    }
}
