/*
 * Command 0x1201 under header 0x5a with no payload; its length field stays 2.
 */
package com.lorvevel.libbase.RaceCommand.packet.mmi.anc;

import com.lorvevel.libbase.RaceCommand.packet.RacePacket;

public class AncStatusQueryPacket extends RacePacket {
    public AncStatusQueryPacket() {
        super((byte) 0x5a, 0x1201);
    }
}
