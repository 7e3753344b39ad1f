/*
 * Command 0x020C under header 0x5A with no payload; its length field is 2.
 */
package com.lorvevel.libbase.RaceCommand.packet.mmi;

import com.lorvevel.libbase.RaceCommand.packet.RacePacket;

public class MmiTestStartPacket extends RacePacket {
    public MmiTestStartPacket() {
        super((byte) 0x5A, 0x020C, null);
    }
}
