package com.lorvevel.liblinker.physical;

import com.lorvevel.liblinker.model.LinkConfig;
import com.lorvevel.liblogger.Logger;

/**
 * Transport-level link contract. The meaning of the int results from connect, write, available and
 * close is left to each subclass.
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
    public abstract int connect(LinkConfig config);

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
     * Starts watching for the device to become connectable again; listeners hear when it is.
     */
    public abstract void startCheckConnectable();

    /**
     * Stops that watch.
     */
    public abstract void stopCheckConnectable();

    /**
     * Closes the link.
     */
    public abstract int close();
}
