/*
 * Relay command 0x0D00 under header 0x5a with no payload; its length field is 2.
 */
package com.lorvevel.libbase.relay;

import com.lorvevel.libbase.RaceCommand.packet.RacePacket;

public class RelayStatusPacket extends RacePacket {
    public RelayStatusPacket() {
        super((byte) 0x5a, 0x0D00);
    }
}
