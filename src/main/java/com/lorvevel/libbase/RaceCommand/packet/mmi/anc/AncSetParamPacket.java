/*
 * Command 0x1203 under header 0x5a; setPayload then adds ancMode and param, which raises the
 * length field from 2 to 4.
 */
package com.lorvevel.libbase.RaceCommand.packet.mmi.anc;

import com.lorvevel.libbase.RaceCommand.packet.RacePacket;

public class AncSetParamPacket extends RacePacket {
    public AncSetParamPacket(byte ancMode, byte param) {
        super((byte) 0x5a, 0x1203);
        super.setPayload(new byte[]{ancMode, param});
    }
}
