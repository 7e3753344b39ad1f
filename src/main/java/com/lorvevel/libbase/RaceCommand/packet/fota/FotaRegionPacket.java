/*
 * Builds a FOTA region command with header 0x5A and command 0x0433, whose 10-byte payload is type,
 * mode, then the first 4 address bytes and the first 4 size bytes, so the length field becomes 12
 * and the encoded frame 16 bytes.
 */
package com.lorvevel.libbase.RaceCommand.packet.fota;

import com.lorvevel.libbase.RaceCommand.packet.RacePacket;

public class FotaRegionPacket extends RacePacket{
    private byte type;
    private byte[] address;
    private byte[] size;
    private byte mode;
    //type + mode + address + size
    public FotaRegionPacket(byte mode,byte type,byte[] address,byte[] size) {
        super((byte)0x5A, 0x0433);
        this.type = type;
        this.address = address;
        this.size = size;
        this.mode = mode;
        int len = 10;
        byte[] buff = new byte[len];
        buff[0] = type;//type
        buff[1] = mode;//mode
        int length = 2;
        System.arraycopy(address, 0, buff, length, 4);
        length += 4;
        System.arraycopy(this.size, 0, buff, length, 4);
        super.setPayload(buff);
        // data now refers to the caller's own address array.
        super.setData(address);
    }

    public byte getMode() {
        return mode;
    }
}
