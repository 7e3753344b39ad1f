/*
 * Gates result reporting on a RequestBuilder's liveness: each of the four final dispatch helpers
 * forwards to the matching Callback method only while isAlive() returns true, and otherwise drops
 * the event without any report. Subclasses implement execute to decide, from the packets received
 * so far and the optional latest packet, which helper to call.
 */
package com.obvelio.fundo;

import androidx.annotation.Nullable;

import com.valbelia.bluetooth.bean.BluetoothLeDevice;
import com.valbelia.bluetooth.conn.Cmd;
import com.valbelia.bluetooth.conn.Conn;
import com.valbelia.bluetooth.pkt.Pkt;

import java.util.List;

abstract class CallbackDispatcher<ResponseType> {
    private final RequestBuilder requestBuilder;
    boolean enabled = true;

    CallbackDispatcher(RequestBuilder requestBuilder) {
        this.requestBuilder = requestBuilder;
    }

    /**
     * Being final, these helpers cannot be overridden to skip the liveness check; the check runs
     * on every call, not once per request.
     */
    protected final void dispatchReceive(Callback<ResponseType> callback, BluetoothLeDevice leDevice, Conn conn, Cmd cmd, List<Pkt> pkts, Pkt pkt, ResponseType response) {
        if (requestBuilder.isAlive()) {
            callback.onReceive(leDevice, conn, cmd, pkts, pkt, response);
        }
    }
    protected final  void dispatchDone(Callback<ResponseType> callback, BluetoothLeDevice leDevice, Conn conn, Cmd cmd, List<Pkt> pkts, ResponseType response) {
        if (requestBuilder.isAlive()) {
            callback.onDone(leDevice, conn, cmd, pkts, response);
        }
    }

    protected final void dispatchUnsupported(Callback<ResponseType> callback, BluetoothLeDevice leDevice, Conn conn, Cmd cmd, List<Pkt> pkts) {
        if (requestBuilder.isAlive()) {
            callback.onUnsupported(leDevice, conn, cmd, pkts);
        }
    }

    protected final void dispatchFailure(Callback<ResponseType> callback, BluetoothLeDevice leDevice, Conn conn, Cmd cmd, Throwable t) {
        if (requestBuilder.isAlive()) {
            callback.onFailure(leDevice, conn, cmd, t);
        }
    }

    /**
     * pkt may be null, so implementations must not assume a latest packet exists.
     */
    abstract void execute(Callback<ResponseType> callback, BluetoothLeDevice leDevice, Conn conn, Cmd cmd, List<Pkt> pkts, @Nullable Pkt pkt);

}
