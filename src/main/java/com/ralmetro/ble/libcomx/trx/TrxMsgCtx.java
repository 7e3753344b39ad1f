/*
 * Carries one message through a TrxChain as a stack of per-handler slots. reset() fills the slots
 * in delivery order. post() hands the current slot's output to the next slot, and done() marks a
 * slot finished and steps back towards slot 0, calling each posted handler's onPostTxComplete or
 * onPostRxComplete on the way. deliver() is the loop that invokes the callbacks; post() and done()
 * start it only when it is not already running, so a handler may call them inside a callback, or
 * later after pend(). When slot 0 finishes, the context goes back to the idle pool, and its post()
 * and done() then do nothing.
 */
package com.ralmetro.ble.libcomx.trx;

import java.util.HashMap;

public class TrxMsgCtx {
    /**
     * True while the context sits in the idle pool. Set by recycleMsgCtx() and cleared by
     * obtainMsgCtx().
     */
    boolean disposed = false;
    /**
     * Set by the first done(); from then on post() throws.
     */
    boolean backwards = false;
    /**
     * Set when slot 0 finishes. It ends the deliver() loop and triggers recycling.
     */
    boolean backwardsComplete = false;

    /**
     * Whether the message(TrxMsgCtx) is in delivery procedure.
     */
    boolean delivering = false;

    /**
     * Created by the first setTag(key, tag) and dropped by reset().
     */
    HashMap<Object, Object> tags = null;
    private final TrxChain trxChain;
    /**
     * One slot per handler plus one for the tail, sized when the context is built.
     */
    private final HandlerStateHolder[] handlerStateStack;
    /**
     * Number of slots filled by reset(). Posting from the last one turns the message back.
     */
    private int handlerStackSize;
    private int handlerStackPos;
    private boolean txMsg;

    /**
     * The stack length is fixed here from the chain's handler count at this moment.
     */
    TrxMsgCtx(TrxChain trxChain) {
        this.trxChain = trxChain;
        this.handlerStateStack = new HandlerStateHolder[trxChain.handlerList.size() + 1];
        for (int i = 0; i < handlerStateStack.length; i++) {
            handlerStateStack[i] = new HandlerStateHolder();
        }
        handlerStackSize = 0;
        handlerStackPos = 0;
    }

    /**
     * Always entered from post() or done() while the caller holds this context's lock, so handler
     * callbacks run with it held. Forward, each handler must post, pend or done. Backward, it must
     * done, or pend and call done later. Skipped slots finish without a callback.
     */
    void deliver() {
        delivering = true;

        while (!backwardsComplete) {
            HandlerStateHolder holder = handlerStateStack[handlerStackPos];
            ITrxHandler trxHandler = holder.trxHandler;
            Object inputMsg = holder.inputMsg;

            if (backwards) {
                Object outputMsg = holder.outputMsg;
                if(holder.skipped) {
                    done(trxHandler);
                } else {
                    try {
                        if (txMsg) {
                            trxHandler.onPostTxComplete(this, inputMsg, outputMsg);
                        } else {
                            trxHandler.onPostRxComplete(this, inputMsg, outputMsg);
                        }
                    } catch (Throwable e) {
                        trxHandler.onException(this, e);
                    }
                }

                // A handler that pended during its post-complete callback stops the loop. Its
                // later done() restarts it.
                if (holder.pendingInBackwards && !holder.finished) {
                    break;
                }
            } else {
                try {
                    if (txMsg) {
                        trxHandler.onTx(this, inputMsg);
                    } else {
                        trxHandler.onRx(this, inputMsg);
                    }
                } catch (Throwable e) {
                    trxHandler.onException(this, e);
                }
            }

            // A posted slot has advanced the position, and a finished one has stepped it back.
            // Only a pended slot may leave the loop waiting; anything else is a handler error.
            if (!holder.finished) {
                if (!holder.posted) {
                    if (holder.pending) {
                        break;
                    } else {
                        throw new RuntimeException("The handler did NOT handle the message by calling msgCtx.post()" +
                                " or  msgCtx.pend() or msgCtx.done(): <" + holder.name + "@" + trxHandler.hashCode() + ">" +
                                "  " + this + "  #" + Thread.currentThread().getId());
                    }
                }
            }
        }

        delivering = false;

        // Recycling first means the retried close(false) no longer counts this context as busy.
        if (backwardsComplete) {
            trxChain.recycleMsgCtx(this);
            if(trxChain.pendingCloseRequest) {
                trxChain.close(false);
            }
        }
    }

    /**
     * Example Rx stack [A, B, tail]: tail's onRx calls done at position 2, moving to 1. B's
     * onPostRxComplete then calls done, moving to 0. A's done sets backwardsComplete. Calls by a
     * handler that is not current, and repeat calls, are ignored.
     */
    public void done(ITrxHandler trxHandler) {
        if (disposed) {
            return;
        }

        synchronized (this) {
            HandlerStateHolder[] handlerStateStack = this.handlerStateStack;
            int pos = handlerStackPos;
            HandlerStateHolder handlerState = handlerStateStack[pos];
            if (handlerState.trxHandler != trxHandler) {
                return;
            }

            if (handlerState.finished) {
                return;
            }

            // The first done(), from any forward slot, turns the message around; the slots after
            // this one are never run.
            if (!backwards) {
                backwards = true;
            }

            handlerState.finished = true;

            if (pos > 0) {
                handlerStackPos = pos - 1;
            } else {
                backwardsComplete = true;
            }

            // Inside deliver() the loop picks up the new position. A done() arriving after a pend
            // has to restart the loop itself.
            if(delivering) {
                // delivering will process messages.
                return;
            }

            deliver();
        }
    }

    public TrxChain getChain() {
        return trxChain;
    }

    /**
     * Used by close() to find which handler holds a busy message.
     */
    ITrxHandler getCurrent() {
        synchronized (this) {
            HandlerStateHolder holder = handlerStateStack[handlerStackPos];
            return holder.trxHandler;
        }
    }

    /**
     * Returns null when the position is outside the filled slots, for example when reset() filled
     * none.
     */
    public Object getInputMsg() {
        int pos = handlerStackPos;
        int end = handlerStackSize;
        if ((pos < end) && (pos >= 0)) {
            return handlerStateStack[pos].inputMsg;
        } else {
            return null;
        }
    }

    public Object getOutputMsg() {
        int pos = handlerStackPos;
        int end = handlerStackSize;
        if ((pos < end) && (pos >= 0)) {
            return handlerStateStack[pos].outputMsg;
        } else {
            return null;
        }
    }

    public synchronized Object getTag(Object key) {
        return tags != null ? tags.get(key) : null;
    }

    /**
     * A per-slot value, cleared by reset(). Returns 0 when the caller is not the current handler.
     */
    public int getTagValue(ITrxHandler trxHandler) {
        synchronized (this) {
            HandlerStateHolder[] handlerStateStack = this.handlerStateStack;
            HandlerStateHolder handlerState = handlerStateStack[handlerStackPos];
            if (handlerState.trxHandler == trxHandler) {
                return handlerState.tagValue;
            }
            return 0;
        }
    }

    public boolean isCurrent(ITrxHandler trxHandler) {
        synchronized (this) {
            HandlerStateHolder handlerState = handlerStateStack[handlerStackPos];
            return handlerState.trxHandler == trxHandler;
        }
    }

    /**
     * Must be called inside the callback, before it returns; deliver() only waits for slots
     * flagged here. During the backward walk it sets pendingInBackwards instead of pending.
     */
    public void pend(ITrxHandler trxHandler) {
        synchronized (this) {
            HandlerStateHolder[] handlerStateStack = this.handlerStateStack;
            HandlerStateHolder handlerState = handlerStateStack[handlerStackPos];
            if (handlerState.trxHandler != trxHandler) {
                return;
            }

            if (handlerState.finished) {
                throw new RuntimeException("the handler has already finished: " + handlerState.name + "  @  " + this);
            }

            if (backwards) {
                handlerState.pendingInBackwards = true;
            } else {
                handlerState.pending = true;
            }
        }
    }

    public void post(ITrxHandler trxHandler, Object outputMsg) {
        post(trxHandler, outputMsg, false);
    }

    /**
     * Example with list [A, B, C], none paused. Tx from the tail gives tail, C, B, A. Tx from B
     * gives B, A. Rx from B gives B, C, tail. Paused handlers get no slot. Slot 0 is always the
     * emitter, whose own onTx or onRx is never called.
     */
    void reset(ITrxHandler txHandler, boolean txMsg) {
        // make sure the stack can hold all the handlers
        int handlerListSize = trxChain.handlerList.size();
        HandlerStateHolder[] handlerStateStack = this.handlerStateStack;

        if (handlerStateStack.length < handlerListSize) {
            throw new RuntimeException("handlerStack.length < " + handlerListSize);
        }

        for (HandlerStateHolder handlerState : handlerStateStack) {
            handlerState.reset();
        }

        int begin = 0;
        int end = 0;
        if (txMsg) {
            boolean dispatched = false;
            // At slot 0 the tail finishes last on the way back, after every handler is done.
            if(trxChain.tailHandler == txHandler) {
                begin = 0;
                dispatched = true;

                HandlerStateHolder initialHS = handlerStateStack[begin];
                initialHS.trxHandler = txHandler;
                initialHS.name = "__tail__";

                begin++;
            }

            // Tx walks the list from last to first, starting at the emitter.
            for (int i = trxChain.handlerList.size() - 1; i >= 0; i--) {
                TrxChain.HandlerHolder holder = trxChain.handlerList.get(i);

                //noinspection RedundantIfStatement
                if(holder.pause) {
                    continue;
                }

                // Once the emitter is found, every later unpaused handler in this walk gets a
                // slot.
                if(dispatched || (holder.handler == txHandler)){
                    dispatched = true;

                    HandlerStateHolder newHS = handlerStateStack[begin];
                    newHS.trxHandler = holder.handler;
                    newHS.name = holder.name;

                    begin++;
                }
            }
            end = begin;
        } else {
            boolean dispatched = false;
            int pos = 0;
            for(TrxChain.HandlerHolder holder: trxChain.handlerList) {
                //noinspection RedundantIfStatement
                if(holder.pause) {
                    continue;
                }

                if (dispatched || (holder.handler == txHandler)) {
                    dispatched = true;

                    HandlerStateHolder newHS = handlerStateStack[pos];
                    newHS.trxHandler = holder.handler;
                    newHS.name = holder.name;

                    pos++;
                }
            }

            // Rx always ends with the tail, whose onRx publishes the message and turns it back.
            HandlerStateHolder newHS = handlerStateStack[pos];
            newHS.trxHandler = trxChain.tailHandler;
            newHS.name = "__tail__";
            end = pos + 1;
        }

        handlerStackSize = end;
        // Slot 0 is the emitter. Its post() from emitTx() or emitRx() starts the run.
        handlerStackPos = 0;

        // Tx or Rx
        this.txMsg = txMsg;

        // backwards
        backwards = false;
        backwardsComplete = false;

        // tags
        tags = null;
    }

    /**
     * Bind a customized tag object to this message context.
     *
     * Tag is visible in all the stages of handling of a specific message.
     *
     * Unlike TagValue, it is not tied to any specific handler. It is useful to attach data to current message.
     *
     * @param key a key to identify the tag
     * @param tag is tag object.
     * @return the previous tag of the key, or null.
     */
    public synchronized Object setTag(Object key, Object tag) {
        if(tags == null) {
            tags = new HashMap<>();
        }
        return tags.put(key, tag);
    }

    /**
     * Returns false and stores nothing when the caller is not the current handler.
     */
    public boolean setTagValue(ITrxHandler trxHandler, int tagValue) {
        synchronized (this) {
            HandlerStateHolder[] handlerStateStack = this.handlerStateStack;
            HandlerStateHolder handlerState = handlerStateStack[handlerStackPos];
            if (handlerState.trxHandler == trxHandler) {
                handlerState.tagValue = tagValue;
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * Forwards this slot's input unchanged. Because the slot is marked skipped, the walk back
     * finishes it without calling its post-complete callback.
     */
    public void skip(ITrxHandler trxHandler) {
        post(trxHandler, null, true);
    }

    @Override
    public String toString() {
        // Lists every slot in the array, including unused ones past the filled size, with their
        // flags.
        StringBuilder builder = new StringBuilder(1024);

        builder.append(txMsg ? "Tx[" : "Rx[").append(handlerStackPos).append("]");

        if (backwards) {
            builder.append("<backwards>");
        }

        if (backwardsComplete) {
            builder.append("<Complete>");
        }

        builder.append("@").append(hashCode()).append(": ");

        HandlerStateHolder[] handlerStateStack = this.handlerStateStack;
        int i = 0;
        for (HandlerStateHolder holder : handlerStateStack) {
            builder.append("[").append(i++).append("]");
            builder.append("<").append(holder.name).append("@").append(holder.trxHandler != null ? holder.trxHandler.hashCode() : 0).append(">");
            builder.append("{-");
            if (holder.pending) builder.append("pending-");
            if (holder.posted) builder.append("posted-");
            if (holder.skipped) builder.append("skipped-");
            if (holder.pendingInBackwards) builder.append("pendingInBackwards-");
            if (holder.finished) builder.append("finished-");
            builder.append("}, ");
        }

        return builder.toString();
    }

    /**
     * Ignored when the caller is not the current slot. Posting twice, or after the message turned
     * back, throws.
     */
    private void post(ITrxHandler trxHandler, Object outputMsg, boolean skip) {
        if (disposed) {
            return;
        }

        synchronized (this) {
            if (backwards) {
                throw new RuntimeException("In state of backwards, failed to deliver message.");
            }

            HandlerStateHolder[] handlerStateStack = this.handlerStateStack;
            int pos = handlerStackPos;
            HandlerStateHolder handlerState = handlerStateStack[pos];
            if (handlerState.trxHandler != trxHandler) {
                return;
            }

            if (handlerState.posted) {
                throw new RuntimeException("the handler has already posted the message: " + handlerState.name + "  @  " + this);
            }

            if(skip){
                outputMsg = handlerState.inputMsg;
            }

            // save to current state.
            handlerState.outputMsg = outputMsg;
            handlerState.posted = true;
            handlerState.skipped = skip;

            // Example with size 3: a post from slot 1 moves to slot 2 and becomes that slot's
            // input. A post from slot 2 runs past the end and is handled as done().
            if (++pos < handlerStackSize) {
                handlerStackPos = pos;
                HandlerStateHolder nextHandlerState = handlerStateStack[pos];
                nextHandlerState.inputMsg = outputMsg;
            } else {
                // The position still points at this slot, so done() finishes it and starts the
                // walk back.
                this.done(trxHandler);
                // done() continues or resumes delivery itself.
                return;
            }

            if(delivering) {
                // delivering will process messages.
                return;
            }

            deliver();
        }
    }

    /**
     * The per-slot tag, cleared by reset(). It is null unless the caller is the current handler.
     */
    public Object getTag(ITrxHandler handler) {
        synchronized (this) {
            HandlerStateHolder handlerState = handlerStateStack[handlerStackPos];
            return (handlerState.trxHandler == handler) ? handlerState.tag: null;
        }
    }

    /**
     * Returns false and stores nothing when the caller is not the current handler.
     */
    public boolean setTag(ITrxHandler handler, Object tag) {
        synchronized (this) {
            HandlerStateHolder handlerState = handlerStateStack[handlerStackPos];
            if (handlerState.trxHandler == handler) {
                handlerState.tag = tag;
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * State of one slot. reset() clears it each time the context is reused.
     */
    static class HandlerStateHolder {
        boolean finished;
        Object inputMsg;
        public String name;
        Object outputMsg;
        boolean pending;
        boolean pendingInBackwards;
        boolean posted;
        boolean skipped;
        Object tag;
        ITrxHandler trxHandler;
        int tagValue;
        public long timeToExpire = 0;

        public void reset() {
            posted = false;
            finished = false;
            pending = false;
            pendingInBackwards = false;
            skipped = false;
            tag = null;
            tagValue = 0;
            inputMsg = null;
            outputMsg = null;

            name = null;
            trxHandler = null;
        }
    }
}
