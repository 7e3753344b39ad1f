/*
 * Holds a source id and a target id; toBytes returns a new two-byte array in that order.
 */
package com.lorvevel.libbase.relay;

/**
 * Relay Address
 */
public class RelayAddress {
    /**
     * sourceId
     */
    public byte sourceId;
    /**
     * targetId
     */
    public byte targetId;

    public byte[] toBytes() {
        return new byte[]{sourceId, targetId};
    }
}
