/*
 * Describes one command to the watch, configured with chained setters and then sent. A FunDo
 * packet request goes through enqueue, which builds a Cmd from the stored settings, picks a target
 * (an explicit Conn, else a given device, else the manager's connected device) and attaches a
 * listener. An MtkPkt request goes through enqueueMtk and the manager's sendFundoCommand instead.
 * Listener events reach the caller's callback, with receive and done first routed through the
 * optional CallbackDispatchers. Callbacks fired straight from the listeners are dropped once the
 * owning RequestBuilder reports it is no longer alive.
 */
package com.obvelio.fundo;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.valbelia.bluetooth.KCTBluetoothManager;
import com.valbelia.bluetooth.MtkCommand;
import com.valbelia.bluetooth.bean.BluetoothLeDevice;
import com.valbelia.bluetooth.conn.Cmd;
import com.valbelia.bluetooth.conn.Conn;
import com.valbelia.bluetooth.pkt.FunDo.FunDoPkt;
import com.valbelia.bluetooth.pkt.Pkt;
import com.valbelia.bluetooth.pkt.mtk.MtkPkt;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class Request<ResponseType> {
    private final RequestBuilder builder;

    private com.valbelia.bluetooth.conn.Conn conn;

    private BluetoothLeDevice device;

    private final FunDoPkt pkt;
    private final MtkPkt mtkPkt;
    private Callback<ResponseType> callback;
    private CallbackMtk<ResponseType> callbackMtk;
    private final CallbackDispatcher<ResponseType> receiveHandler, doneHandler;
    private final BaseRequest<ResponseType> failureHandler;

    /**
     * Boxed so that an unset value stays null. These values are handed to Cmd.Builder as they are,
     * nulls included, so what null means there is up to Cmd.Builder.
     */
    private Boolean waitResponse, callbackOnMainThread, doParseOnReceive, doParseOnDone;
    private Long waitResponseTimeout;
    private Integer maxRetry;

    Request(RequestBuilder builder,
            FunDoPkt pkt,
            CallbackDispatcher<ResponseType> receiveHandler,
            CallbackDispatcher<ResponseType> doneHandler) {
        this(builder, pkt, receiveHandler, doneHandler, null);
    }

    Request(RequestBuilder builder,
            FunDoPkt.Builder pktBuilder,
            CallbackDispatcher<ResponseType> receiveHandler,
            CallbackDispatcher<ResponseType> doneHandler) {
        this(builder, pktBuilder, receiveHandler, doneHandler, null);
    }

    Request(RequestBuilder builder,
            FunDoPkt.Builder pktBuilder,
            CallbackDispatcher<ResponseType> receiveHandler,
            CallbackDispatcher<ResponseType> doneHandler,
            BaseRequest<ResponseType> failureHandler) {
        // The packet is built here, at construction, not at send time.
        this(builder, pktBuilder.build(), receiveHandler, doneHandler, failureHandler);
    }

    Request(RequestBuilder builder,
            FunDoPkt pkt,
            CallbackDispatcher<ResponseType> receiveHandler,
            CallbackDispatcher<ResponseType> doneHandler,
            BaseRequest<ResponseType> failureHandler) {
        this.builder = builder;
        this.pkt = pkt;
        this.receiveHandler = receiveHandler;
        this.doneHandler = doneHandler;
        this.failureHandler = failureHandler;
        // This form carries a FunDo packet and is sent with enqueue, so mtkPkt stays null.
        this.mtkPkt = null;
    }

    /**
     * MTK form: it has no FunDo packet and no dispatchers, and is meant for enqueueMtk.
     */
    Request(RequestBuilder builder, MtkPkt mtkPkt) {
        this.builder = builder;
        this.mtkPkt = mtkPkt;
        this.pkt = null;
        this.receiveHandler = null;
        this.doneHandler = null;
        this.failureHandler = null;
    }

    /**
     * Stored for the no-argument enqueue; enqueue(Callback) uses its own argument and ignores this
     * field.
     */
    public Request<ResponseType> callback(Callback<ResponseType> callback) {
        this.callback = callback;
        return this;
    }

    public Request<ResponseType> callbackOnMainThread(Boolean callbackOnMainThread) {
        this.callbackOnMainThread = callbackOnMainThread;
        return this;
    }

    public Request<ResponseType> doParseOnDone(Boolean doParseOnDone) {
        this.doParseOnDone = doParseOnDone;
        return this;
    }

    public Request<ResponseType> doParseOnReceive(Boolean doParseOnReceive) {
        this.doParseOnReceive = doParseOnReceive;
        return this;
    }

    /**
     * Uses the callback stored by callback(), which may be null. In that case the Cmd is still
     * sent, but no events reach any callback.
     */
    public Cmd enqueue() {
        return this.enqueue(this.callback);
    }

    public void enqueueMtk() {
        enqueueMtk(callbackMtk);
    }

    public Request<ResponseType> maxRetry(Integer maxRetry) {
        this.maxRetry = maxRetry;
        return this;
    }

    /**
     * @param conn send to which Conn.
     */
    public Request<ResponseType> on(@NonNull com.valbelia.bluetooth.conn.Conn conn) {
        // An explicit Conn takes precedence over any device set with the deprecated
        // on(BluetoothLeDevice).
        this.conn = conn;
        return this;
    }

    /**
     * @param device send to which device.
     */
    @Deprecated
    public Request<ResponseType> on(@NonNull BluetoothLeDevice device) {
        this.device = device;
        return this;
    }

    public Request<ResponseType> waitResponse(Boolean waitResponse) {
        this.waitResponse = waitResponse;
        return this;
    }

    public Request<ResponseType> waitResponseTimeout(int waitResponseTimeout) {
        return waitResponseTimeout((long) waitResponseTimeout);
    }

    public Request<ResponseType> waitResponseTimeout(Long waitResponseTimeout) {
        this.waitResponseTimeout = waitResponseTimeout;
        return this;
    }

    public Request<ResponseType> callbackMtk(CallbackMtk<ResponseType> callbackMtk) {
        this.callbackMtk = callbackMtk;
        return this;
    }

    public Cmd enqueue(Callback<ResponseType> callback) {
        final Cmd.Builder cmdBuilder = Cmd.builder(pkt)
                .setPersistent(waitResponse)
                .setTimeoutMs(waitResponseTimeout)
                .setAttempts(maxRetry)
                .setRepeatable(callbackOnMainThread);
        // The receive dispatcher's enabled flag is always rewritten, and becomes false when
        // doParseOnReceive was never set. The done dispatcher's flag changes only when
        // doParseOnDone was set; otherwise it keeps its prior value. HistoryParser.handlePacket
        // answers ERR_NOT_READY while the flag is false.
        if (receiveHandler != null) receiveHandler.enabled = doParseOnReceive != null ? doParseOnReceive : false;
        if (doneHandler != null && doParseOnDone != null) doneHandler.enabled = doParseOnDone;
        if (conn != null) {
            return enqueueOnConn(conn, cmdBuilder, receiveHandler, doneHandler, callback);
        } else if (device != null) {
            return enqueueOnDevice(device, cmdBuilder, receiveHandler, doneHandler, callback);
        } else {
            // Last resort: the manager's current device. If there is none, nothing is sent, no
            // callback fires and null is returned, so callers must check for null.
            BluetoothLeDevice d = KCTBluetoothManager
                    .getInstance()
                    .getConnectLeDevice();
            if (d != null) {
                return enqueueOnDevice(d, cmdBuilder, receiveHandler, doneHandler, callback);
            }
        }
        return null;
    }

    public void enqueueMtk(CallbackMtk<ResponseType> callbackMtk) {
        // The target is fixed when enqueueMtk runs and is captured by the listener, so later
        // changes to the connected device do not affect it.
        final MtkCommand mtkCommand = new MtkCommand(mtkPkt);
        final BluetoothLeDevice target =
                device == null ? KCTBluetoothManager.getInstance().getConnectLeDevice() : device;
        mtkCommand.setListener2(new MtkCommand.MtkCommandListener() {
            @Override
            public void onReceive(com.obvelio.fundo.Conn conn, final com.obvelio.fundo.Cmd cmd, final Pkt pkt) {
                // Each receive wraps only the newest packet in a fresh one-element list, unlike
                // the FunDo path, which passes every packet the Cmd has collected.
                if (callbackMtk != null && builder != null && builder.isAlive()) {
                    ArrayList<Pkt> pkts = new ArrayList<>();
                    pkts.add(pkt);
                    callbackMtk.onReceive(target, conn, cmd, pkts, pkt, null);
                }
            }

            @Override
            public void onDone(com.obvelio.fundo.Conn conn, com.obvelio.fundo.Cmd cmd, List<Pkt> packets) {
                if (callbackMtk != null && builder != null && builder.isAlive()) {
                    callbackMtk.onDone(target, conn, cmd, packets, null);
                }
            }

            @Override
            public void onFailure(@Nullable com.obvelio.fundo.Conn conn, com.obvelio.fundo.Cmd cmd, Throwable error) {
                if (callbackMtk != null && builder != null && builder.isAlive()) {
                    callbackMtk.onFailure(target, conn, cmd, error);
                }
            }
        });

        // Nothing is returned, so unlike enqueue the caller gets no Cmd handle.
        KCTBluetoothManager.getInstance().sendFundoCommand(mtkCommand);
    }

    private com.valbelia.bluetooth.conn.Cmd enqueueOnConn(
            com.valbelia.bluetooth.conn.Conn conn,
            com.valbelia.bluetooth.conn.Cmd.Builder cmdBuilder,
            CallbackDispatcher<ResponseType> receiveHandler,
            CallbackDispatcher<ResponseType> doneHandler,
            Callback<ResponseType> callback) {
        // The device is taken from the Conn so that callbacks can name it.
        final BluetoothLeDevice device = conn.getBleDevice();
        final com.valbelia.bluetooth.conn.Cmd cmd = buildCmd(device, cmdBuilder, receiveHandler, doneHandler, callback);
        // The command is only queued here; failures are reported later through the listener.
        conn.postCmdToQueue(cmd);
        return cmd;
    }

    private com.valbelia.bluetooth.conn.Cmd enqueueOnDevice(
            BluetoothLeDevice device,
            com.valbelia.bluetooth.conn.Cmd.Builder cmdBuilder,
            CallbackDispatcher<ResponseType> receiveHandler,
            CallbackDispatcher<ResponseType> doneHandler,
            Callback<ResponseType> callback) {
        final com.valbelia.bluetooth.conn.Cmd cmd = buildCmd(device, cmdBuilder, receiveHandler, doneHandler, callback);
        // If the manager refuses the command, the callback gets onPreSend and then onFailure right
        // away, with a null Conn and an IOException. Without a callback the refusal goes
        // unreported. Either way the built Cmd is returned, and these direct calls skip the
        // isAlive check.
        if (!KCTBluetoothManager.getInstance().sendCommandToDevice(device, cmd)
                && callback != null) {
            callback.onPreSend(device, null, cmd, cmd.getBasePkt());
            callback.onFailure(device, null, cmd, new IOException("a2d failure! see the log to view more information."));
        }
        return cmd;
    }

    private com.valbelia.bluetooth.conn.Cmd buildCmd(final BluetoothLeDevice device,
                                                com.valbelia.bluetooth.conn.Cmd.Builder cmdBuilder,
                                                final CallbackDispatcher<ResponseType> receiveHandler,
                                                final CallbackDispatcher<ResponseType> doneHandler,
                                                final Callback<ResponseType> callback) {
        // The listener is attached before the Cmd is queued or sent.
        final com.valbelia.bluetooth.conn.Cmd cmd = cmdBuilder.build();
        cmd.setListener(new Cmd.SimpleListener() {
            @Override
            public void handlePreSend(Conn conn, Cmd cmd) {
                if (callback != null && builder.isAlive()) {
                    callback.onPreSend(device, conn, cmd, cmd.getBasePkt());
                }
            }

            @Override
            public void handleSent(Conn conn, Cmd cmd, boolean isSuccessful) {
                if (callback != null && builder.isAlive()) {
                    callback.onSent(device, conn, cmd, cmd.getBasePkt(), isSuccessful);
                }
            }

            @Override
            public void handleReceive(Conn conn, Cmd cmd, Pkt pkt) {
                // A receive dispatcher gets every packet event along with the callback, and the
                // isAlive check is left to it. Without a dispatcher, the callback sees all packets
                // so far, the newest one and null parsed data.
                if (callback != null) {
                    if (receiveHandler != null)
                        receiveHandler.execute(callback, device, conn, cmd, cmd.getPackets(), pkt);
                    else if (builder.isAlive())
                        callback.onReceive(device, conn, cmd, cmd.getPackets(), pkt, null);
                }
            }

            @Override
            public void handleDone(final Conn conn, final Cmd cmd, List<Pkt> packets) {
                if (callback != null) {
                    if (doneHandler != null)
                        doneHandler.execute(callback, device, conn, cmd, packets, null);
                    else if (builder.isAlive())
                        callback.onDone(device, conn, cmd, packets, null);
                }
            }

            @Override
            public void handleFailure(@Nullable Conn conn, Cmd cmd, Throwable error) {
                if (callback != null) {
                    // The failure handler runs only when there is both a receive dispatcher and a
                    // Conn, so a failure reported with a null Conn skips it. It runs before
                    // onFailure and is not gated by isAlive.
                    if (failureHandler != null && receiveHandler != null && conn != null) {
                        failureHandler.execute(receiveHandler, callback, device, conn, cmd);
                    }

                    if (builder.isAlive()) {
                        callback.onFailure(device, conn, cmd, error);
                    }
                }
            }
        });
        return cmd;
    }
}
