/*
 * Command 0x1200 under header 0x5a with the single payload byte 1, so the length field is 3.
 */
package com.lorvevel.libbase.RaceCommand.packet.mmi.anc;

import com.lorvevel.libbase.RaceCommand.packet.RacePacket;

public class AncEnablePacket extends RacePacket {
    public AncEnablePacket() {
        super((byte) 0x5a, 0x1200, new byte[]{1});
    }
}
