package com.lorvevel.liblinker.physical;

import com.lorvevel.liblinker.model.LinkConfig;
import com.lorvevel.liblogger.Logger;

/**
 * Transport-level link contract. The meaning of the int results from connect, write, available and
 * getState is left to each subclass.
 */
public abstract class PhysicalLink {
    protected Logger logger = Logger.getInstance();
    /**
     * Static, so every subclass logs under this same tag unless it declares its own.
     */
    static final String TAG = "AbstractPhysical";

    /**
     * @param config Transport configuration object.
     * @return connect result.
     */
    public abstract int connect4(LinkConfig config);

    /**
     * @param data raw data.
     * @return result.
     */
    public abstract int write(byte[] data);

    public abstract int available();

    /**
     * Connection state.
     */
    public abstract boolean isConnected();

    /**
     * Disconnects the connection.
     */
    public abstract void disconnect();

    /**
     * Closes the link.
     */
    public abstract void close2();

    /**
     * Get connection state.
     */
    public abstract int getState();
}
