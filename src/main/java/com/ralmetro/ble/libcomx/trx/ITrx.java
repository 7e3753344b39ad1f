package com.ralmetro.ble.libcomx.trx;

import com.ralmetro.ble.libcomx.event.Event;

/**
 * A message pipe: send() takes a message out, evtTx tells it was sent, evtRx brings messages in.
 */
public interface ITrx {
    Event<Boolean> evtReady();

    Event<Object> evtRx();

    Event<Object> evtTx();

    boolean isReady();

    void send(Object msg);
}
