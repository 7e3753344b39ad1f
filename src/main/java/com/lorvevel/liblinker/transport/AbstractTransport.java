package com.lorvevel.liblinker.transport;

import com.lorvevel.liblinker.common.CircularArrayList;
import com.lorvevel.liblogger.Logger;

/**
 * Base for framing transports. send() splits outgoing bytes into txQueue and receive() turns
 * incoming bytes into packets on rxQueue. Each queue is locked on itself, so the two directions
 * never block each other.
 */
public abstract class AbstractTransport {
    /**
     * Static, so a subclass constructor that assigns it changes the log tag of every transport
     * instance.
     */
    static String tag = "AbstractTransport";
    final static int CAPACITY = 500;
    protected CircularArrayList<byte[]> txQueue;      // data to send to device
    protected CircularArrayList<byte[]> rxQueue;      // data from device to app
    protected Logger logger;

    public enum Protocol {
        Bypass,
        H4,
        H5,
        Ascii,
        Nmea
    }

    protected AbstractTransport(){
        logger = Logger.getInstance();
        txQueue = new CircularArrayList<>(CAPACITY);
        rxQueue = new CircularArrayList<>(CAPACITY);
    }

    public boolean clearRxQueue(){
        synchronized (rxQueue) {
            try {
                rxQueue.clear();     // from method to app
            } catch (Exception ex) {
                logger.error(tag, ex.getMessage());
                return false;
            }
        }
        return true;
    }

    public boolean clearTxQueue(){
        synchronized (txQueue) {
            try {
                txQueue.clear();
            } catch (Exception ex) {
                logger.error(tag, ex.getMessage());
                return false;
            }
        }
        return true;
    }

    /**
     * Peeks at the oldest packet without removing it; pair with removeRxPacket once handled. Any
     * exception from the queue is logged and null is returned.
     */
    public byte[] takeRxPacket(){       // receive a packet from device
        synchronized (rxQueue){
            byte[] data;
            try {
                data = rxQueue.get(0);     // from method to app
            } catch (Exception ex) {
                logger.error(tag, ex.getMessage());
                return null;
            }
            return data;
        }
    }

    public int rxCount(){
        synchronized (rxQueue){
            return rxQueue.size();
        }
    }

    /**
     * Peeks at the oldest outgoing packet without removing it; pair with removeTxPacket after it
     * is written. On exception, logs and returns null.
     */
    public byte[] takeTxPacket(){       // packet to send to device
        synchronized (txQueue){
            byte[] data;
            try {
                data = txQueue.get(0);
            } catch (Exception ex) {
                logger.error(tag, ex.getMessage());
                return null;
            }
            return data;
        }
    }

    public int txCount(){
        synchronized (txQueue){
            return txQueue.size();
        }
    }

    /**
     * Exceptions are logged and swallowed, so the caller gets no signal when nothing was removed.
     */
    public void removeRxPacket() {       // remove received packet from queue
        synchronized (rxQueue){
            try {
                rxQueue.remove(0);     // from method to app
            } catch (Exception ex) {
                logger.error(tag, ex.getMessage());
            }
        }
    }

    public void removeTxPacket() {       // remove the packet to send from queue
        synchronized (txQueue){
            try {
                txQueue.remove(0);
            } catch (Exception ex) {
                logger.error(tag, ex.getMessage());
            }

        }
    }

    /**
     * Returns false only if add throws. The exception message is logged.
     */
    protected boolean enqueueRx(byte[] data) {
        synchronized (rxQueue){
            try {
                rxQueue.add(data);     // from method to app
            } catch (Exception ex) {
                logger.error(tag, ex.getMessage());
                return false;
            }
            return true;
        }
    }

    protected boolean enqueueTx(byte[] data) {
        synchronized (txQueue){
            try {
                txQueue.add(data);
            } catch (Exception ex) {
                logger.error(tag, ex.getMessage());
                return false;
            }
            return true;
        }
    }

    // Split by chunk size, store the chunks in the txQueue.
    // @Param: data is the buffer present transport
    // @Param: chunkSize --> Max length of chunk for the buffer during transportation.
    abstract public boolean send(byte[] data, int chunkSize);

    // Compose the chunks from parameter @data to form the receive buffer.
    abstract public boolean receive(byte[] data);
}
