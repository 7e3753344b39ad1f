/*
 * Holds the common link settings of a name, a transport type and an MTU. The name is the only
 * field with a setter.
 */
package com.lorvevel.liblinker.model;

import com.lorvevel.liblinker.constant.LinkType;

public class LinkConfig {
    int mtu;
    LinkType transport;
    String name;

    public LinkConfig(String name, LinkType transport, int mtu) {
        this.name = name;
        this.transport = transport;
        // MTU is never set below 23
        if (mtu < 23) {
            // Example: a requested mtu of 20 is stored as 23, while 517 or 1100 is kept as given.
            this.mtu = 23;
        } else {
            this.mtu = mtu;
        }
    }

    public void setName(String name) {
        this.name = name;
    }


    public LinkType getTransport() {
        return transport;
    }

    public int getMtu() {
        return mtu;
    }

    public String getName() {
        return name;
    }
}
