/*
 * Holds GATT link settings: a LinkConfig fixed to LinkType.GATT plus service, TX and RX
 * characteristic UUIDs, an attempts count and an optional payload. Shorter constructors use the
 * ServiceUuids defaults, MTU 517 and 2 attempts.
 */
package com.lorvevel.liblinker.model;

import com.lorvevel.liblinker.constant.LinkType;
import com.lorvevel.liblinker.constant.ServiceUuids;

import java.util.UUID;

public class GattLinkConfig extends LinkConfig {
    UUID serviceUuid, txUuid, rxUuid;
    static final int DEFAULT_MTU = 517;
    /**
     * Stays 2 unless the six-argument constructor sets it; no range check is made here.
     */
    int attempts = 2;
    /**
     * Left null unless the name-and-payload constructor is used.
     */
    byte[] payload;

    public int getAttempts() {
        return attempts;
    }

    public UUID getRxUuid() {
        return rxUuid;
    }

    public byte[] getPayload() {
        return payload;
    }

    public UUID getServiceUuid() {
        return serviceUuid;
    }

    public UUID getTxUuid() {
        return txUuid;
    }

    public GattLinkConfig(String name) {
        super(name, LinkType.GATT, DEFAULT_MTU);
        // The name-only and name-and-payload constructors use the same ServiceUuids defaults and
        // differ only in the payload.
        setUuids(ServiceUuids.MAIN_SERVICE_UUID, ServiceUuids.CHAR_TX_UUID, ServiceUuids.CHAR_RX_UUID);
    }

    public GattLinkConfig(String name, byte[] payload) {
        super(name, LinkType.GATT, DEFAULT_MTU);
        this.payload = payload;
        setUuids(ServiceUuids.MAIN_SERVICE_UUID, ServiceUuids.CHAR_TX_UUID, ServiceUuids.CHAR_RX_UUID);
    }

    public GattLinkConfig(String name, UUID service, UUID tx, UUID rx) {
        super(name, LinkType.GATT, DEFAULT_MTU);
        setUuids(service, tx, rx);
    }

    /**
     * The mtu passes through the LinkConfig floor: for example, 20 is stored as 23 and 600 is
     * kept.
     */
    public GattLinkConfig(String name, UUID service, UUID tx, UUID rx, int mtu) {
        super(name, LinkType.GATT, mtu);
        setUuids(service, tx, rx);
    }

    public GattLinkConfig(String name, UUID service, UUID tx, UUID rx, int mtu, int attempts) {
        super(name, LinkType.GATT, mtu);
        this.attempts = attempts;
        setUuids(service, tx, rx);
    }

    void setUuids(UUID service, UUID tx, UUID rx) {
        this.serviceUuid = service;
        this.txUuid = tx;
        this.rxUuid = rx;
    }
}
