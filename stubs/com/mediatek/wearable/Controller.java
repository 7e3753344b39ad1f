/*
 * Stand-in for the MediaTek wearable SDK: a Controller, the handler of one command type on the
 * link WearableManager keeps. send() hands the frame to the link; frames the watch sends come back
 * through onReceive.
 */
package com.mediatek.wearable;

import java.util.HashSet;

public class Controller {
    private final String tag;
    private final int cmdType;
    private final HashSet<String> receiverTags = new HashSet<>();

    public Controller(String tag, int cmdType) {
        this.tag = tag;
        this.cmdType = cmdType;
    }

    public int getCmdType() {
        return cmdType;
    }

    public HashSet<String> getReceiverTags() {
        return receiverTags;
    }

    public void init() {
    }

    public void onConnectionStateChange(int newState) {
    }

    public void onReceive(byte[] data) {
    }

    public void send(String header, byte[] data, boolean response, boolean isSyncData, int maxSize) {
        WearableManager.getInstance().write(this, header, data);
    }

    public void tearDown() {
    }
}
