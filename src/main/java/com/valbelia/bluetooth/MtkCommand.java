/*
 * Wraps a packet as a queueable command and ties it to the ExcdController it is attached to, so
 * that a priority change or a cancel is passed on to that controller. The constructors take a
 * packet, or build one from a string or bytes, and seed the priority from the packet's sub-key.
 * The connection and priority are read and written under the instance monitor; the packet slots,
 * timeout and send time are not. The nested listener turns the generic callbacks into typed ones.
 */
package com.valbelia.bluetooth;

import androidx.annotation.Nullable;

import com.obvelio.fundo.Cmd;
import com.obvelio.fundo.Conn;
import com.valbelia.bluetooth.pkt.Pkt;
import com.valbelia.bluetooth.pkt.mtk.MtkPkt;

import java.util.List;

public class MtkCommand extends Cmd {
    final MtkPkt pkt;
    private long timeoutMillis;
    private int priority;

    /**
     * The packet is stored as both pkt and requestPkt. Priority takes the sub-key when there is
     * one and otherwise stays 0; for example, a sub-key of 5 gives priority 5.
     */
    public MtkCommand(MtkPkt pkt) {
        this.pkt = requestPkt = pkt;
        Integer subKey = pkt.getSubKey();
        if (subKey != null) {
            this.priority = subKey;
        }
    }

    public MtkCommand(String cmd) {
        this(MtkPkt.Factory.valueOf(cmd));
    }

    public MtkCommand(byte[] cmd) {
        this(MtkPkt.Factory.valueOf(cmd));
    }



    /**
     * Replaces the inherited listener field; getListener3 returns it as the base Listener type.
     */
    public void setListener2(MtkCommandListener l) {
        this.listener = l;
    }

    public Listener getListener3() {
        return listener;
    }

    private ExcdController connection;
    public ExcdController getConnection() {
        synchronized (this) {
            return connection;
        }
    }

    void setConnection(ExcdController connection) {
        synchronized (this) {
            this.connection = connection;
        }
    }

    public int getPriority() {
        synchronized (this) {
            return this.priority;
        }
    }





    /**
     * The new value and the connection are captured under the lock, but requeueCmd runs after the
     * lock is released, so the controller is not called while this monitor is held. Requeueing
     * happens only when the value changed and a connection is attached.
     */
    @Override
    public void setPriority(int val) {
        ExcdController connection = null;
        synchronized (this) {
            if (val!=this.priority) {
                this.priority = val;
                connection = this.connection;
            }
        }
        if (connection!=null) {
            connection.requeueCmd(this);
        }
    }

    /**
     * With no attached connection this does nothing; otherwise cancellation is left to the
     * controller and runs asynchronously.
     */
    @Override
    public void cancel() {
        ExcdController connection = getConnection();
        if (connection!=null) {
            connection.cancelAsync(this);
        }
    }

    /**
     * 获取响应结果的包。
     */
    public MtkPkt getResultPkt() {
        return resultPkt;
    }


    /**
     * Each callback is passed on only when the connection is null or an ExcdController and the
     * command is null or this command type; any other pairing is dropped. The notify methods are
     * empty, so subclasses override just the ones they need.
     */
    public abstract static class MtkCommandListener implements Listener {

        public void notifyPreSend(ExcdController connection, MtkCommand cmd) {}
        public void notifyReceive(ExcdController connection, MtkCommand cmd, Pkt resp) {}
        public void notifyFailure(@Nullable ExcdController connection, MtkCommand cmd, Throwable error) {}
        public void notifyDone(ExcdController connection, MtkCommand cmd, List<Pkt> allPkt) {}
        public void notifySent(ExcdController connection, MtkCommand cmd, boolean wasJoined) {}

        @Override
        public void onPreSend(Conn connection, Cmd cmd) {
            if ((connection == null || connection instanceof ExcdController) && (cmd == null || cmd instanceof MtkCommand)) {
                notifyPreSend((ExcdController) connection, (MtkCommand) cmd);
            }
        }

        @Override
        public void onReceive(Conn connection, Cmd cmd, Pkt resp) {
            if ((connection == null || connection instanceof ExcdController) && (cmd == null || cmd instanceof MtkCommand)) {
                notifyReceive((ExcdController) connection, (MtkCommand) cmd, resp);
            }
        }

        @Override
        public void onFailure(@Nullable Conn connection, Cmd cmd, Throwable error) {
            if ((connection instanceof ExcdController || connection == null) && (cmd == null || cmd instanceof MtkCommand)) {
                notifyFailure((ExcdController) connection, (MtkCommand) cmd, error);
            }
        }

        @Override
        public void onDone(Conn connection, Cmd cmd, List<Pkt> allPkt) {
            if ((connection == null || connection instanceof ExcdController) && (cmd == null || cmd instanceof MtkCommand)) {
                notifyDone((ExcdController) connection, (MtkCommand) cmd, allPkt);
            }
        }



        @Override
        public void onSent(Conn connection, Cmd cmd, boolean wasJoined) {
            if ((connection == null || connection instanceof ExcdController) && (cmd == null || cmd instanceof MtkCommand)) {
                notifySent((ExcdController) connection, (MtkCommand) cmd, wasJoined);
            }
        }
    }

    /**
     * Only requestPkt is set in this class, by the constructor; the other three start null.
     */
    MtkPkt responsePkt, requestPkt, resultPkt, receivedPkt;
    Runnable timeoutTask;
    Long sendTime;

    /**
     * Unlike priority and connection, timeoutMillis is read and written without the lock.
     */
    long getTimeoutMillis() {
        return timeoutMillis;
    }

    void setTimeoutMillis(long mills) {
        this.timeoutMillis = mills;
    }
}
