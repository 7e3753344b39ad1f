/*
 * Command 0x0E02 under header 0x5A with no payload; its length field is 2.
 */
package com.lorvevel.libbase.RaceCommand.packet.mmi;

import com.lorvevel.libbase.RaceCommand.packet.RacePacket;

public class MmiTestStopPacket extends RacePacket {
    public MmiTestStopPacket() {
        super((byte) 0x5A, 0x0E02, null);
    }
}
