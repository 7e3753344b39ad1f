/*
 * Holds SPP link settings: a LinkConfig of LinkType.SPP with MTU 1100 and one service UUID, which
 * is ServiceUuids.TEST_UUID when the caller gives none.
 */
package com.lorvevel.liblinker.model;

import com.lorvevel.liblinker.constant.LinkType;
import com.lorvevel.liblinker.constant.ServiceUuids;

import java.util.UUID;

public class SppLinkConfig extends LinkConfig {
    UUID serviceUuid;

    public UUID getServiceUuid() {
        return serviceUuid;
    }

    public SppLinkConfig(String name) {
        // 1100 is above the floor of 23, so LinkConfig keeps it as given.
        super(name, LinkType.SPP, 1100);
        serviceUuid = ServiceUuids.TEST_UUID;
    }

    public SppLinkConfig(String name, UUID uuid) {
        super(name, LinkType.SPP, 1100);
        this.serviceUuid = uuid;
    }
}
