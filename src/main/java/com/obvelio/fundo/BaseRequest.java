/*
 * Abstract request yielding a ResponseType: subclasses implement execute, which gets the target
 * device, connection and command along with a dispatcher and callback for reporting results.
 */
package com.obvelio.fundo;

import androidx.annotation.NonNull;

import com.valbelia.bluetooth.bean.BluetoothLeDevice;
import com.valbelia.bluetooth.conn.Cmd;
import com.valbelia.bluetooth.conn.Conn;

abstract class BaseRequest<ResponseType>  {
    private final RequestBuilder requestBuilder;

    BaseRequest(RequestBuilder requestBuilder) {
        this.requestBuilder = requestBuilder;
    }

    abstract void execute(CallbackDispatcher<ResponseType> callbackDispatcher, Callback<ResponseType> callback, @NonNull BluetoothLeDevice leDevice, Conn conn, Cmd cmd);

}
