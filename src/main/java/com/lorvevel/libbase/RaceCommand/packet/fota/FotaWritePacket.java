/*
 * Builds a FOTA write command with header 0x5A and command 0x0431, whose 10-byte payload holds
 * mode and type, then the first 4 bytes of address and of size; either array shorter than 4 bytes
 * throws ArrayIndexOutOfBoundsException.
 */
package com.lorvevel.libbase.RaceCommand.packet.fota;

import com.lorvevel.libbase.RaceCommand.packet.RacePacket;

public class FotaWritePacket  extends RacePacket{
    private byte[] address;
    private byte[] size;
    private byte type;
    private byte mode;
    public FotaWritePacket(byte type,byte mode,byte[] address,byte[] size) {
        super((byte)0x5A, 0x0431, null);
        this.address = address;
        this.size = size;
        this.type = type;
        this.mode = mode;



        // The order here puts mode before type, the reverse of FotaRegionPacket.
        byte[] buff = new byte[10];
        buff[0] = mode;//mode
        buff[1] = type;//type
        int length = 2;
        System.arraycopy(address, 0, buff, length, 4);
        length += 4;
        System.arraycopy(this.size, 0, buff, length, 4);
        super.setPayload(buff);
        super.setData(address);
    }

    public byte[] getAddress() {
        return address;
    }

    public byte getType() {
        return type;
    }
    public byte getMode() {
        return mode;
    }
}
