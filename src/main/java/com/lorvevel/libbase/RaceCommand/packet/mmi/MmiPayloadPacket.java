/*
 * Command 0x0CD7 under header 0x5D with a single zero payload byte, so the length field is 3.
 */
package com.lorvevel.libbase.RaceCommand.packet.mmi;

import com.lorvevel.libbase.RaceCommand.packet.RacePacket;

public class MmiPayloadPacket extends RacePacket {
    public MmiPayloadPacket() {
        super((byte) 0x5D, 0x0CD7, new byte[] {0x00});
    }
}
