/*
 * Command 0x0E01 under header 0x5A with no payload; its length field is 2.
 */
package com.lorvevel.libbase.RaceCommand.packet.mmi;

import com.lorvevel.libbase.RaceCommand.packet.RacePacket;

public class MmiTestResultPacket extends RacePacket {
    public MmiTestResultPacket() {
        super((byte) 0x5A, 0x0E01, null);
    }
}
