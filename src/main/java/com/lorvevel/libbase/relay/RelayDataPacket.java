/*
 * Relay command 0x0D01 under header 0x5a, whose payload is the two address bytes followed by the
 * whole inner packet as built by toBytes, which ignores useHeaderCode; the no-argument form sends
 * no payload.
 */
package com.lorvevel.libbase.relay;

import com.lorvevel.libbase.RaceCommand.packet.RacePacket;

public class RelayDataPacket extends RacePacket {
    public RelayDataPacket(){
        super((byte) 0x5a, 0x0D01);
    }
    public RelayDataPacket(RelayAddress address, RacePacket packet) {
        super((byte) 0x5a, 0x0D01);
        byte[] subPacket = packet.toBytes();
        byte[] payload = address.toBytes();
        // For a 6-byte inner frame with no payload, allPacket is 8 bytes long and the length field
        // becomes 10.
        byte[] allPacket = new byte[payload.length + subPacket.length];
        System.arraycopy(payload, 0, allPacket, 0, payload.length);
        System.arraycopy(subPacket, 0, allPacket, payload.length, subPacket.length);
        super.setPayload(allPacket);
    }

}
