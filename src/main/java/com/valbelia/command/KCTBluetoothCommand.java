package com.valbelia.command;

/**
 * What the SDK knows of the connected MTK watch's command set.
 */
public class KCTBluetoothCommand {
    private static final KCTBluetoothCommand instance = new KCTBluetoothCommand();

    /** The watch's MTK protocol version; 1.0, the oldest the builders know, until a watch tells. */
    private volatile double protocolVersion = 1.0;

    public static KCTBluetoothCommand getInstance() {
        return instance;
    }

    public double getProtocolVersion() {
        return protocolVersion;
    }
}
