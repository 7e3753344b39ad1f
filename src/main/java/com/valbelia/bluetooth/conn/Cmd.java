/*
 * A command for a Conn: it wraps the packet to send with its send settings (timeout, attempts,
 * priority, persistence, ack, callback thread) and collects the reply packets. Every constructor
 * funnels into the eight-argument one, where null options take defaults; Builder does the same
 * from named setters. Package-private members hold per-send state such as connection, sent time,
 * current packet and retry count, and the notify methods forward events to the listener. addPkt
 * records replies and isDone decides completion from them. Priority changes and cancel are routed
 * back through the attached Conn.
 */
package com.valbelia.bluetooth.conn;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.valbelia.bluetooth.pkt.FunDo.FunDoPkt;
import com.valbelia.bluetooth.pkt.Pkt;

import java.util.ArrayList;
import java.util.List;

/**
 * Bluetooth command: the packet to send and the packets received for it.
 */
public class Cmd extends com.obvelio.fundo.Cmd {
    /**
     * Defaults used when neither the caller nor the packet supplies a value: 3000 ms timeouts and
     * a single attempt.
     */
    private static final long DEFAULT_TIMEOUT = 3000;
    private static final long DEFAULT_INIT_TIMEOUT = 3000;
    private static final int DEFAULT_ATTEMPTS = 1;

    private @NonNull final Pkt basePkt;
    private final List<Pkt> packets = new ArrayList<>();
    /**
     * Resolved in the constructor and never null. initialTimeout is always DEFAULT_INIT_TIMEOUT.
     */
    final long timeout;
    final long initialTimeout;

    /**
     * True while more reply packets are expected. It starts equal to persistent and is reset from
     * hasMore on every addPkt.
     */
    private boolean pendingResend;

    private long sentTime;

    /**
     * Set by setBasePkt and cleared by addPkt and reset. basePkt itself never changes.
     */
    private Pkt currentPkt;

    private int retryCount;

    private Runnable finishAction;

    public Cmd(@NonNull byte[] cmd, @Nullable Listener listener) {
        this(cmd, null, null, null, listener);
    }

    public Cmd(@NonNull FunDoPkt cmd, @Nullable Listener listener) {
        this(cmd, true, listener);
    }

    public Cmd(@NonNull FunDoPkt.Builder cmdBuilder, @Nullable Listener listener) {
        this(cmdBuilder, Boolean.TRUE, listener);
    }

    public Cmd(@NonNull FunDoPkt.Builder cmdBuilder, @Nullable Boolean persistent, @Nullable Listener listener) {
        this(cmdBuilder, persistent, null, listener);
    }

    public Cmd(@NonNull byte[] cmd, @Nullable Boolean persistent, @Nullable Listener listener) {
        this(cmd, persistent, null, listener);
    }

    public Cmd(@NonNull Pkt cmd, @Nullable Boolean persistent, @Nullable Listener listener) {
        this(cmd, persistent, null, listener);
    }

    public Cmd(@NonNull FunDoPkt.Builder cmdBuilder, @Nullable Boolean persistent, @Nullable Long timeoutMs, @Nullable Listener listener) {
        this(cmdBuilder.build(), persistent, timeoutMs, listener);
    }

    public Cmd(@NonNull byte[] cmd, @Nullable Boolean persistent, @Nullable Long timeoutMs, @Nullable Listener listener) {
        this(cmd, persistent, timeoutMs, null, listener);
    }

    public Cmd(@NonNull Pkt cmd, @Nullable Boolean persistent, @Nullable Long timeoutMs, @Nullable Listener listener) {
        this(cmd, persistent, timeoutMs, null, listener);
    }

    public Cmd(@NonNull FunDoPkt.Builder cmdBuilder, @Nullable Boolean persistent, @Nullable Long timeoutMs, @Nullable Integer attempts, @Nullable Listener listener) {
        this(cmdBuilder.build(), persistent, timeoutMs, attempts, listener);
    }

    public Cmd(@NonNull byte[] cmd, @Nullable Boolean persistent, @Nullable Long timeoutMs, @Nullable Integer attempts, @Nullable Listener listener) {
        // Raw bytes are decoded into a Pkt here, with the false flag as given, before the shared
        // constructor runs.
        this(Pkt.Codec.decode(cmd, false), persistent, timeoutMs, attempts, listener);
    }

    public Cmd(@NonNull Pkt cmd, @Nullable Boolean persistent, @Nullable Long timeoutMs, @Nullable Integer attempts, @Nullable Listener listener) {
        this(cmd, persistent, timeoutMs, attempts, null, null, listener);
    }

    public Cmd(@NonNull Pkt cmd, @Nullable Boolean persistent, @Nullable Long timeoutMs, @Nullable Integer attempts, @Nullable Boolean callOnMainThread, @Nullable Integer priority, @Nullable Listener listener) {
        this(cmd, persistent, timeoutMs, attempts, callOnMainThread, priority, listener, null);
    }

    public Cmd(@NonNull Pkt cmd, @Nullable Boolean persistent, @Nullable Long timeoutMs, @Nullable Integer attempts, @Nullable Boolean callOnMainThread, @Nullable Integer priority, @Nullable Listener listener, @Nullable Boolean ackRequired) {
        this.basePkt = cmd;
        // Null means persistent; only an explicit FALSE turns it off.
        this.persistent = persistent==null || persistent;
        this.initialTimeout = DEFAULT_INIT_TIMEOUT;
        Long timeout = timeoutMs;
        // Timeout order: the explicit argument, then the packet's own getTimeout, then
        // DEFAULT_TIMEOUT. Example: a null argument with a packet timeout of 5000 gives 5000; both
        // null gives 3000.
        if (timeout==null) {
            timeout = cmd.getTimeout();
        }
        if (timeout==null) timeout = DEFAULT_TIMEOUT;
        this.timeout = timeout;
        this.pendingResend = this.persistent;
        this.listener = listener;
        this.attempts = attempts==null ? DEFAULT_ATTEMPTS : attempts;
        // Callbacks default to the main thread unless FALSE is passed. A null priority or ack
        // requirement leaves that field at its default.
        this.callOnMainThread = callOnMainThread==null || callOnMainThread;
        if (priority!=null) this.priority = priority;
        if (ackRequired!=null) this.isAckRequired = ackRequired;
    }

    public static Builder builder(FunDoPkt.Builder cmdBuilder) {
        return new Builder(cmdBuilder);
    }

    public static Builder builder(FunDoPkt cmd) {
        return new Builder(cmd);
    }

    public static Builder builder(byte[] cmd) {
        return new Builder(cmd);
    }

    public static Builder builder(Pkt pkt) {
        return new Builder(pkt);
    }


    public @Nullable com.obvelio.fundo.Cmd.Listener getListener2() {
        return this.listener;
    }

    public void setListener(SimpleListener listener) {
        this.listener = listener;
    }

    private final boolean persistent;

    public boolean isPersistent() {
        return this.persistent;
    }

    private final int attempts;

    public int getAttempts() {
        return this.attempts;
    }

    private int priority;

    /**
     * Only a real change is stored. The connection captured under the lock is asked to requeue
     * after the lock is released, so Conn is never called while this Cmd's monitor is held. A Cmd
     * with no connection just keeps the new value.
     */
    @Override
    public void setPriority(int priority) {
        Conn conn = null;
        synchronized (this) {
            if (priority!=this.priority) {
                this.priority = priority;
                conn = this.connection;
            }
        }
        if (conn!=null) conn.requeueCmd(this);
    }

    public int getPriority() {
        synchronized (this) {
            return this.priority;
        }
    }

    private Conn connection;

    /**
     * The connection is read and written under this Cmd's monitor, like priority.
     */
    public Conn getConnection() {
        synchronized (this) {
            return connection;
        }
    }

    void setConnection(Conn conn) {
        synchronized (this) {
            this.connection = conn;
        }
    }

    @Override
    public void cancel() {
        // Does nothing for a Cmd with no connection; otherwise the connection carries out the
        // cancel.
        Conn connection = getConnection();
        if (connection==null) return;
        connection.cancelCmd(Cmd.this);
    }

    void setBasePkt(@NonNull Pkt newPkt) {
        // Only currentPkt changes, which makes hasPackets true. basePkt and getBytes are
        // unaffected.
        currentPkt = newPkt;
    }

    public @NonNull
    byte[] getBytes() {
        return this.basePkt.toBytes();
    }

    public @NonNull Pkt getBasePkt() {
        return this.basePkt;
    }


    /**
     * Returns the live list, which reset clears in place.
     */
    public @NonNull List<Pkt> getPackets() {
        return this.packets;
    }

    long getSentTime() {
        return this.sentTime;
    }

    void setSentTime(long sentTime) {
        this.sentTime = sentTime;
    }

    Pkt getCurrentPkt() {
        return this.currentPkt;
    }

    public Runnable getFinishAction() {
        return finishAction;
    }

    public void setFinishAction(Runnable finishAction) {
        this.finishAction = finishAction;
    }

    /**
     * Returns the new count. notifySent reports a retry whenever this counter is non-zero, until
     * resetRetry sets it back to 0.
     */
    public int incrementRetry() {
        return ++this.retryCount;
    }

    public void resetRetry() {
        this.retryCount = 0;
    }

    public boolean isAckRequired() {
        return this.isAckRequired;
    }

    private boolean isAckRequired;


    /**
     * A persistent multi-part command is done only once a reply arrives without hasMore. Every
     * other command is done once its inherited state reaches SENT or any later state.
     */
    public boolean isDone() {
        if (persistent) {
            if (basePkt.isMultiPart()) {
                return !pendingResend;
            }
            return this.state.ordinal() >= State.SENT.ordinal();
        } else {
            return this.state.ordinal() >= State.SENT.ordinal();
        }
    }

    /**
     * Returns to INIT and drops the collected replies so the command can be sent again. Retry
     * count, sent time and pendingResend are left unchanged.
     */
    public void reset() {
        this.state = State.INIT;
        this.currentPkt = null;
        this.packets.clear();
    }

    /**
     * @param pkt the pkt to check
     * @return Whether the Pkt matches this Cmd's BasePkt
     */
    public boolean matchesPkt(@NonNull Pkt pkt) {
        return this.basePkt.matches(pkt);
    }

    /**
     * Add a continuation Pkt for this Cmd
     * @param pkt the pkt is a response for this Cmd
     */
    public void addPkt(@NonNull Pkt pkt) {
        // Each reply clears the current packet and sets the pending flag from its own hasMore.
        this.currentPkt = null;
        this.pendingResend = pkt.hasMore();
        this.packets.add(pkt);
    }

    boolean hasPackets() {
        return currentPkt != null || !packets.isEmpty();
    }

    void notifyPreSend(Conn conn) {
        // The listener is read once into a local, so the null check and the call use the same
        // listener; the other notify methods do the same.
        com.obvelio.fundo.Cmd.Listener l = listener;
        if (l != null) {
            l.onPreSend(conn, this);
        }
    }

    void notifySent(Conn conn) {
        com.obvelio.fundo.Cmd.Listener l = listener;
        if (l != null) {
            l.onSent(conn, this, retryCount != 0);
        }
    }

    void notifyReceive(Conn conn, Pkt pkt) {
        com.obvelio.fundo.Cmd.Listener l = listener;
        if (l != null) {
            l.onReceive(conn, this, pkt);
        }
    }

    void notifyDone(Conn conn) {
        com.obvelio.fundo.Cmd.Listener l = listener;
        if (l != null) {
            l.onDone(conn, this, packets);
        }
    }

    void notifyFailure(@Nullable Conn conn, Throwable tr) {
        com.obvelio.fundo.Cmd.Listener l = listener;
        if (l != null) {
            l.onFailure(conn, this, tr);
        }
    }

    /**
     * Keeps each option as a nullable box. Anything left unset reaches the constructor as null and
     * gets its default there.
     */
    public static class Builder {
        private Pkt pkt;
        private Boolean persistent;
        private Long timeoutMs;
        private Boolean repeatable;
        private Listener listener;
        private Integer attempts;
        private Integer priority;
        private Boolean ackRequired;

        public Builder(FunDoPkt.Builder cmdBuilder) {
            this(cmdBuilder.build());
        }

        public Builder(FunDoPkt pkt) {
            this.pkt = pkt;
        }

        public Builder(byte[] cmd) {
            this(Pkt.Codec.decode(cmd, false));
        }

        public Builder(Pkt pkt) {
            this.pkt = pkt;
        }

        public Builder setPersistent(Boolean persistent) {
            this.persistent = persistent;
            return this;
        }

        public Builder setTimeoutMs(Long timeoutMs) {
            this.timeoutMs = timeoutMs;
            return this;
        }

        public Builder setRepeatable(Boolean repeatable) {
            this.repeatable = repeatable;
            return this;
        }

        public Builder setListener(Listener listener) {
            this.listener = listener;
            return this;
        }

        public Builder setListener(SimpleListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder setAttempts(Integer attempts) {
            this.attempts = attempts;
            return this;
        }

        public Builder setPriority2(Integer priority) {
            this.priority = priority;
            return this;
        }

        public Builder setAckRequired(Boolean ackRequired) {
            this.ackRequired = ackRequired;
            return this;
        }

        public Cmd build() {
            // Passes the fields to the eight-argument constructor in positional order.
            return new Cmd(pkt, persistent, timeoutMs, attempts, repeatable, priority, listener, ackRequired);
        }
    }


    /**
     * Adapter with empty handlers to override. Each base callback reaches its typed handle method
     * only when the connection and command are this package's Conn and Cmd; otherwise it is
     * dropped. Failures are also forwarded when the connection is null.
     */
    public abstract static class SimpleListener implements Listener {

        @Override
        public void onSent(com.obvelio.fundo.Conn conn, com.obvelio.fundo.Cmd cmd, boolean retry) {
            if (conn instanceof Conn && cmd instanceof Cmd) {
                handleSent((Conn) conn, (Cmd) cmd, retry);
            }
        }

        public void handleSent(Conn connection, Cmd cmd, boolean retry) {}

        @Override
        public void onPreSend(com.obvelio.fundo.Conn conn, com.obvelio.fundo.Cmd cmd) {
            if (conn instanceof Conn && cmd instanceof Cmd) {
                handlePreSend((Conn) conn, (Cmd) cmd);
            }
        }

        public void handlePreSend(Conn conn, Cmd cmd) {}

        @Override
        public void onReceive(com.obvelio.fundo.Conn conn, com.obvelio.fundo.Cmd cmd, Pkt pkt) {
            if (conn instanceof Conn && cmd instanceof Cmd) {
                handleReceive((Conn) conn, (Cmd) cmd, pkt);
            }
        }

        public void handleReceive(Conn connection, Cmd cmd, Pkt data) {}

        @Override
        public void onDone(com.obvelio.fundo.Conn conn, com.obvelio.fundo.Cmd cmd, List<Pkt> pkt) {
            if (conn instanceof Conn && cmd instanceof Cmd) {
                handleDone((Conn) conn, (Cmd) cmd, pkt);
            }
        }

        public void handleDone(Conn connection, Cmd cmd, List<Pkt> pkt) {}

        @Override
        public void onFailure(@Nullable com.obvelio.fundo.Conn conn, com.obvelio.fundo.Cmd cmd, Throwable tr) {
            if ((conn instanceof Conn || conn==null) && cmd instanceof Cmd) {
                handleFailure((Conn) conn, (Cmd) cmd, tr);
            }
        }

        public void handleFailure(@Nullable Conn connection, Cmd cmd, Throwable tr) {}
    }


}
