package com.lorvevel.libfota.model;

/**
 * OTA Packet
 */
public class FotaPacket {
    /**
     * OTA packet code
     */
    public byte type;

    /**
     * Address
     */
    public byte[] address;

    /**
     * Data
     */
    public byte[] data;

    /**
     * Building packet
     */
    public FotaPacket(byte type, byte[] address, byte[] data) {
        this.type = type;
        this.address = address;
        this.data = data;
    }

    /**
     * Get address
     *
     * @return the address
     */
    public byte[] getAddress() {
        return address;
    }

    /**
     * To bytes byte [ ].
     *
     * @return the byte [ ]
     */
    public byte[] toBytes() {
        // The packet is a fixed 261 bytes: 1 type + 4 address + 256 data. Any bytes not copied
        // stay zero.
        byte[] bytes = new byte[261];

        // Layout: type at 0, address from 1, data from 5
        bytes[0] = this.type;

        byte[] address = this.address;
        // The address should be at most 4 bytes. Any bytes past that are overwritten by data.
        System.arraycopy(address, 0, bytes, 1, address.length);

        byte[] data = this.data;
        // Data longer than 256 bytes makes arraycopy throw IndexOutOfBoundsException.
        System.arraycopy(data, 0, bytes, 5, data.length);

        return bytes;
    }
}
