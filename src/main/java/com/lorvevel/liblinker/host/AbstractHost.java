/*
 * Shared base for a device host. It owns two bounded FIFO queues of byte arrays, one for raw
 * received chunks and one for packets, and each queue is locked on itself. It also holds the
 * framing transport, the state and data listener managers, and a TxScheduler. The scheduler
 * reports through scheduleListener, which sends due data through the subclass's sendData and
 * passes timeouts to the data listeners. Readers peek at the head with the get methods and drop it
 * with the matching remove methods.
 */
package com.lorvevel.liblinker.host;

import android.content.Context;
import android.util.Log;

import com.lorvevel.liblinker.common.CircularArrayList;
import com.lorvevel.liblinker.model.LinkConfig;
import com.lorvevel.liblinker.physical.PhysicalLink;
import com.lorvevel.liblinker.transport.AbstractTransport;
import com.lorvevel.liblinker.transport.ChunkTransport;
import com.lorvevel.liblinker.transport.H4Transport;
import com.lorvevel.liblinker.transport.PatternTransport;
import com.lorvevel.liblogger.Logger;

public abstract class AbstractHost {

    static final String TAG = "AbstractHost";
    /**
     * Each queue holds at most 5000 entries. A further add throws inside CircularArrayList;
     * addRawRxData and addPacket catch it, return false and drop the data.
     */
    static final int MAX_QUEUE_SIZE = 5000;

    protected Context context;
    protected LinkConfig linkConfig;
    protected HostStateListenerMgr stateListeners;
    protected HostDataListenerMgr dataListeners;
    protected TxScheduler scheduler;
    protected PhysicalLink physicalLink;
    protected Logger logger;
    /**
     * Size limit handed to the transport when outgoing data is sent; subclasses set it.
     */
    protected int packetOffset;
    protected AbstractTransport transport;

    private CircularArrayList<byte[]> packetQueue;
    private CircularArrayList<byte[]> rawRxQueue;
    /**
     * This is a field initializer, so it is already set when the constructor passes it to the
     * TxScheduler.
     */
    protected TxScheduler.TxCallback scheduleListener = new TxScheduler.TxCallback() {
        @Override
        public void sendData(byte[] data) {
            logger.debug(TAG, "onScheduleUpdated");
            AbstractHost.this.sendData(data);
        }

        @Override
        public void onTxTimeout(TxScheduler.TxData data) {
            logger.debug(TAG, "onScheduleTimeout");
            dataListeners.notifyScheduleTimeout(data);
        }
    };

    public AbstractHost(Context context) {
        this.context = context;
        this.logger = Logger.getInstance();
        packetQueue = new CircularArrayList<byte[]>(MAX_QUEUE_SIZE);
        rawRxQueue = new CircularArrayList<byte[]>(MAX_QUEUE_SIZE);
        this.scheduler = new TxScheduler(this.context, scheduleListener);
        // ChunkTransport is the default until setTransport picks another protocol.
        transport = new ChunkTransport();
        stateListeners = new HostStateListenerMgr();
        dataListeners = new HostDataListenerMgr();
    }

    public boolean addStateListener(String tag, HostStateListener listener) {
        return stateListeners.addListener(tag, listener);
    }

    public boolean removeStateListener(String tag) {
        return stateListeners.removeListener(tag);
    }

    public LinkConfig getLinkConfig() {
        return linkConfig;
    }

    /**
     * Returns the oldest raw chunk without removing it. On an empty queue get(0) throws, the
     * exception is caught, and null is returned.
     */
    public byte[] getRawRxData() {
        byte[] raw = null;

        synchronized (rawRxQueue) {
            try {
                raw = rawRxQueue.get(0);
            } catch (Exception ex) {
                logger.error(TAG, ex.getMessage());
            }
        }
        return raw;
    }

    public byte[] getPacket() {
        byte[] packet = null;
        synchronized (packetQueue) {
            try {
                packet = packetQueue.get(0);
            } catch (Exception ex) {
                Log.e(TAG, String.valueOf(ex.getMessage()));
            }
        }
        return packet;
    }

    public int getPacketCount() {
        synchronized (packetQueue) {
            return packetQueue.size();
        }
    }

    public int getRawRxCount() {
        synchronized (rawRxQueue) {
            return rawRxQueue.size();
        }
    }

    /**
     * Drops the oldest chunk. On an empty queue remove(0) throws, and the exception is logged and
     * ignored.
     */
    public void removeRawRxData() {
        synchronized (rawRxQueue) {
            try {
                rawRxQueue.remove(0);
            } catch (Exception ex) {
                Log.e(TAG, String.valueOf(ex.getMessage()));
            }
        }
    }

    public void removePacket() {
        synchronized (packetQueue) {
            try {
                packetQueue.remove(0);
            } catch (Exception ex) {
                Log.e(TAG, String.valueOf(ex.getMessage()));
            }
        }
    }

    public boolean addDataListener(String tag, HostDataListener listener) {
        return dataListeners.addListener(tag, listener);
    }

    /**
     * Appends at the tail through AbstractList.add, which calls add(size(), data).
     */
    protected boolean addRawRxData(byte[] data) {
        synchronized (rawRxQueue) {
            try {
                rawRxQueue.add(data);
            } catch (Exception ex) {
                Log.e(TAG, ex.getMessage());
                return false;
            }
        }
        return true;
    }

    protected boolean addPacket(byte[] packet) {
        synchronized (packetQueue) {
            try {
                packetQueue.add(packet);
            } catch (Exception ex) {
                Log.e(TAG, ex.getMessage());
                return false;
            }
        }
        return true;
    }

    public boolean removeDataListener(String tag) {
        return dataListeners.removeListener(tag);
    }

    /**
     * AbstractList.clear removes the elements one by one through remove, all while holding the
     * queue lock.
     */
    protected boolean clearPackets() {
        synchronized (packetQueue) {
            try {
                packetQueue.clear();
            } catch (Exception ex) {
                Log.e(TAG, ex.getMessage());
                return false;
            }

            return true;
        }
    }

    protected boolean clearRawRxData() {
        synchronized (rawRxQueue) {
            try {
                rawRxQueue.clear();
            } catch (Exception ex) {
                logger.error(TAG, ex.getMessage());
                return false;
            }

            return true;
        }
    }


    /**
     * Each call builds a new transport, so any partly parsed state held by the old one is dropped.
     * H5 and Ascii set the field to null, and any other value leaves it unchanged.
     */
    public void setTransport(AbstractTransport.Protocol protocol) {
        switch (protocol) {
            case Bypass:
                transport = new ChunkTransport();
                break;
            case Nmea:
                transport = new PatternTransport();
                break;
            case H4:
                transport = new H4Transport();
                break;
            case H5:
            case Ascii:
                logger.error(TAG, "not implement yet!!!!!!!!!");
                transport = null;
                break;
            default:
                break;
        }
    }

    /**
     * The bus lifecycle and the send path are left to subclasses; GeneralHost implements each of
     * these.
     */
    public abstract void handleSchedule(final TxScheduler.TxData data);

    public abstract boolean init();

    public abstract boolean openBus();

    public abstract boolean closeBus();

    public abstract boolean reopen();

    public abstract boolean isOpened();

    public abstract void unlockScheduler(String tag);

    public abstract boolean sendData(byte[] data);

}
