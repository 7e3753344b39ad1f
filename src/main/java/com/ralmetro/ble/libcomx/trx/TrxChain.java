/*
 * Holds an ordered list of handlers and runs each message through them with a pooled TrxMsgCtx.
 * send() and emitTx() start outbound runs, and emitRx() starts inbound ones. obtainMsgCtx() hands
 * out a context and keeps it in the busy set until its run finishes, when recycleMsgCtx() moves it
 * to the idle pool. ChainTailHandler publishes inbound messages on evtRx, and messages given to
 * send() on evtTx. open(), close(), setReady() and setPause() call handlers outside the chain
 * lock; the map, the pools and the flags are guarded by this.
 */
package com.ralmetro.ble.libcomx.trx;

import com.ralmetro.ble.libcomx.event.Event;
import com.ralmetro.ble.libcomx.util.CallUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A chain of TRX handlers. Tx messages pass the handlers from the last one to the first one,
 * Rx messages pass them from the first one to the last one.
 */
public class TrxChain implements ITrx {

    /**
     * List order is the Rx order, and Tx walks it in reverse. Being copy-on-write, it can be
     * iterated outside the lock while add() appends.
     */
    CopyOnWriteArrayList<HandlerHolder> handlerList = new CopyOnWriteArrayList<>();
    /**
     * Looked up by handler to reject duplicates and to reach each handler's tag and pause flag.
     * Guarded by this.
     */
    HashMap<ITrxHandler, HandlerHolder> handlerMap = new HashMap<ITrxHandler, HandlerHolder>();

    /**
     * A single instance per chain, placed by TrxMsgCtx.reset() at slot 0 of Tx runs started by
     * send() and at the last slot of every Rx run.
     */
    @SuppressWarnings("CanBeFinal")
    final ChainTailHandler tailHandler = new ChainTailHandler();

    boolean ready = false;

    @SuppressWarnings("CanBeFinal")
    boolean opened = false;

    private final Event<Boolean> eventReady = new Event<>(this, -274142511);
    private final Event<Object> eventTx = new Event<>(this, -274142509);
    private final Event<Object> eventRx = new Event<>(this, -274142510);

    /**
     * Holds only recycled (disposed) contexts. obtainMsgCtx() reuses them from the end of the
     * list.
     */
    private final ArrayList<TrxMsgCtx> msgCtxIdlePool = new ArrayList<>(64);
    /**
     * Contexts handed out and not yet recycled. A non-forced close() waits until this set is
     * empty.
     */
    private final HashSet<TrxMsgCtx> msgCtxBusyPool = new HashSet<>(64);

    /**
     * Set by close(false) while messages are busy. After each recycle, deliver() calls
     * close(false) again, so the close completes when the last busy context finishes.
     */
    boolean pendingCloseRequest = false;

    public TrxChain(){

    }

    /**
     * Per-handler registration: the name used by get(), a tag for getTag()/setTag(), and the pause
     * flag read by TrxMsgCtx.reset().
     */
    static class HandlerHolder {
        ITrxHandler handler;
        String name;
        Object tag;
        boolean pause;
    }

    /**
     * Final stage for both directions. For Tx it sits at stack slot 0, so its onPostTxComplete
     * runs last and publishes the message that was sent. For Rx it sits last, so its onRx publishes and
     * turns the message backwards.
     */
    static class ChainTailHandler extends SimpleTrxHandler {
        @Override
        public void onPostTxComplete(TrxMsgCtx msgCtx, Object inputMsg, Object outputMsg) {
            TrxChain trxChian = msgCtx.getChain();
            trxChian.evtTx().postEvent(outputMsg);

            msgCtx.done(this);
        }

        @Override
        public void onRx(TrxMsgCtx msgCtx, Object rxMsg) {
            TrxChain trxChian = msgCtx.getChain();
            trxChian.evtRx().postEvent(rxMsg);

            msgCtx.done(this);
        }
    }

    /**
     * The same handler cannot be added twice, but names may repeat; get() then returns the first
     * match.
     */
    public TrxChain add(String name, ITrxHandler handler) {
        synchronized (this) {
            if(handlerMap.containsKey(handler)) {
                throw new IllegalArgumentException("The handler is already existed: " + name + "  " + handler);
            }
            HandlerHolder holder = new HandlerHolder();
            holder.name = name;
            holder.handler = handler;
            handlerList.add(holder);
            handlerMap.put(handler, holder);
        }
        return this;
    }

    /**
     * Non-forced: defers while any context is busy. Otherwise it runs once per open(): busy
     * contexts get onPrepareToClose() from their current handler, then every handler gets
     * onClose(). Calling it when not open does nothing.
     */
    public void close(boolean force) {
        if (!force) {
            synchronized (this) {
                // defer closing until all busy messages are recycled
                if (!msgCtxBusyPool.isEmpty()) {
                    pendingCloseRequest = true;
                    return;
                }
            }
        }

        // Only the last onPrepareToClose() failure is kept and rethrown.
        RuntimeException e = null;
        ArrayList<TrxMsgCtx> ctxList = null;
        boolean needClose = false;
        synchronized (this) {
            if (opened) {
                opened = false;
                pendingCloseRequest = false;
                needClose = true;

                // The busy contexts are copied under the lock so that handler callbacks run
                // without holding the chain lock.
                final int s = msgCtxBusyPool.size();
                if(s > 0) {
                    ctxList = new ArrayList<>(s);
                    ctxList.addAll(msgCtxBusyPool);
                }
            }
        }

        if(needClose) {
            if (ctxList != null) {
                System.out.println("## call onPrepareToClose(): " + CallUtil.trace(6));
                for (TrxMsgCtx msgCtx : ctxList) {
                    System.out.println("  ----  onPrepareToClose(" + msgCtx.getCurrent().hashCode() + "): " + msgCtx);
                    // Skips contexts that were recycled, or that finished, after the snapshot was
                    // taken.
                    if (!msgCtx.disposed && !msgCtx.backwardsComplete) {
                        try {
                            msgCtx.getCurrent().onPrepareToClose(msgCtx);
                        } catch (Exception ex) {
                            e = new RuntimeException("Error on process remaining message: " + msgCtx.toString(), ex);
                        }
                    }
                }
            }

            // Every handler is closed even when onPrepareToClose() failed; the failure is thrown
            // afterwards.
            for (HandlerHolder holder : handlerList) {
                holder.handler.onClose(this);
            }

            if (e != null) {
                throw e;
            }
        }
    }

    /**
     * The emitter's own slot is the origin. Posting from it hands the message to the handlers
     * after it, then to the tail. Delivery runs on the caller's thread until a handler pends, so
     * the returned context may already be finished and recycled.
     */
    public TrxMsgCtx emitRx(ITrxHandler currentHandler, Object inputMsg) {
        TrxMsgCtx msgCtx = obtainMsgCtx(currentHandler, false);
        msgCtx.post(currentHandler, inputMsg);
        return msgCtx;
    }

    /**
     * Runs the handlers before lastHandler in list order, going towards the first one. No tail
     * slot is added, so evtTx is not posted; after the walk back, lastHandler's onPostTxComplete
     * runs last.
     */
    public TrxMsgCtx emitTx(ITrxHandler lastHandler, Object inputMsg) {
        TrxMsgCtx msgCtx = obtainMsgCtx(lastHandler, true);
        msgCtx.post(lastHandler, inputMsg);
        return msgCtx;
    }

    @Override
    public Event<Boolean> evtReady() {
        return eventReady;
    }

    @Override
    public Event<Object> evtRx() {
        return eventRx;
    }

    @Override
    public Event<Object> evtTx() {
        return eventTx;
    }

    /**
     * A linear search in list order; returns null for a null or unknown name.
     */
    public ITrxHandler get(String name) {
        if(name != null) {
            for (HandlerHolder holder : handlerList) {
                if (name.equals(holder.name)) {
                    return holder.handler;
                }
            }
        }
        return null;
    }

    /**
     * Populate all the busy MsgCtxs.
     * @param busyList is optional, null means only the size is needed.
     * @return size of busyMsgCtxPool.
     */
    public synchronized int getBusyMsgCtx(List<TrxMsgCtx> busyList) {
        if (busyList != null) {
            busyList.addAll(msgCtxBusyPool);
        }
        return msgCtxBusyPool.size();
    }

    /**
     * Counts every context the pool owns, both idle and busy.
     */
    public synchronized int getMsgCtxPoolUsage() {
        return msgCtxIdlePool.size() + msgCtxBusyPool.size();
    }

    public Object getTag(ITrxHandler handler) {
        HandlerHolder holder;
        synchronized (this) {
            holder = handlerMap.get(handler);
        }
        return holder != null ? holder.tag : null;
    }

    public boolean isOpen() {
        return opened;
    }

    @Override
    public boolean isReady() {
        return ready;
    }

    /**
     * Takes a recycled context from the end of the idle pool, or builds one when the pool is
     * empty. It rebuilds the context's slot stack for this handler and direction, and marks the
     * context busy before returning it.
     */
    public TrxMsgCtx obtainMsgCtx(ITrxHandler handler, boolean tx) {
        TrxMsgCtx msgCtx = null;
        synchronized (this) {
            int s = msgCtxIdlePool.size();
            while (s > 0) {
                msgCtx = msgCtxIdlePool.remove(--s);
                if (msgCtx.disposed) {
                    break;
                }

                msgCtxBusyPool.add(msgCtx);
            }
            if (msgCtx == null) {
                msgCtx = new TrxMsgCtx(this);
            }
            msgCtx.reset(handler, tx);
            msgCtx.disposed = false;
            msgCtxBusyPool.add(msgCtx);
        }

        return msgCtx;
    }

    /**
     * Open this chain and notify all the handlers.
     */
    public void open() {
        // Only the first call after construction or a close notifies the handlers, in list order.
        boolean needOpen = false;
        synchronized (this) {
            if (!opened) {
                opened = true;
                needOpen = true;
            }
        }
        if(needOpen) {
            for (HandlerHolder holder : handlerList) {
                holder.handler.onOpen(this);
            }
        }
    }

    /**
     * Always throws; inbound messages enter through emitRx().
     */
    @Deprecated
    public void receive(Object rxMsg) {
        throw new RuntimeException("Not implemented.");
    }

    /**
     * Setting disposed makes later post() and done() calls on a stale reference to this context do
     * nothing.
     */
    void recycleMsgCtx(TrxMsgCtx msgCtx) {
        synchronized (this) {
            msgCtx.disposed = true;
            msgCtxBusyPool.remove(msgCtx);
            msgCtxIdlePool.add(msgCtx);
        }
    }

    /**
     * The tail is the emitter at slot 0, so the message passes every unpaused handler from last to
     * first. After all of them finish, the tail's onPostTxComplete publishes it on evtTx.
     */
    @Override
    public void send(Object inputMsg) {
        emitTx(tailHandler, inputMsg);
    }

    /**
     * Takes effect only for contexts reset after the change. onPause() is called only when the
     * value actually changes; an unknown handler is ignored.
     */
    public void setPause(ITrxHandler handler, boolean pause) {
        HandlerHolder holder;
        synchronized (this) {
            holder = handlerMap.get(handler);
        }
        if(holder != null) {
            if(holder.pause != pause) {
                holder.pause = pause;
                handler.onPause(this, pause);
            }
        }
    }

    /**
     * Handlers are notified before evtReady is posted. Setting the current value again does
     * nothing.
     */
    public void setReady(boolean ready) {
        boolean needNotify = false;

        synchronized (this) {
            if (this.ready != ready) {
                this.ready = ready;
                needNotify = true;
            }
        }
        if(needNotify) {
            for (HandlerHolder holder : handlerList) {
                holder.handler.onReady(this, ready);
            }
            eventReady.postEvent(ready);
        }
    }

    /**
     * An unknown handler is ignored.
     */
    public void setTag(ITrxHandler handler, Object tag) {
        HandlerHolder holder;
        synchronized (this) {
            holder = handlerMap.get(handler);
        }
        if(holder != null) {
            holder.tag = tag;
        }
    }
}
