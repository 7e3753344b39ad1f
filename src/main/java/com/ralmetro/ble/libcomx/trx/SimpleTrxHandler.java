/*
 * A default ITrxHandler. In both directions it passes each message on unchanged with post(), and
 * it ends its own backward stage with done(). On an exception it prints the stack trace and calls
 * done(); in a forward stage that turns the message around. onPrepareToClose() throws, so a
 * subclass that still holds pended messages when the chain closes must override it. The open,
 * close, pause and ready callbacks do nothing.
 */
package com.ralmetro.ble.libcomx.trx;

/**
 * Super class that implements most methods to simplify using @ITrxHandler
 *
 */
public class SimpleTrxHandler implements ITrxHandler{
    @Override
    public void onException(TrxMsgCtx msgCtx, Throwable cause) {
        cause.printStackTrace();
        msgCtx.done(this);
    }

    @Override
    public void onPostRxComplete(TrxMsgCtx msgCtx, Object inputMsg, Object outputMsg) {
        msgCtx.done(this);
    }

    @Override
    public void onPostTxComplete(TrxMsgCtx msgCtx, Object inputMsg, Object outputMsg) {
        msgCtx.done(this);
    }

    @Override
    public void onPrepareToClose(TrxMsgCtx msgCtx) {
        throw new RuntimeException("<" + getClass().getSimpleName() + "@" + hashCode() + "> Unable to handle remaining message in onPrepareToClose(). The message will be leaked: " + msgCtx);
    }

    @Override
    public void onRx(TrxMsgCtx msgCtx, Object rxMsg) {
        msgCtx.post(this, rxMsg);
    }

    @Override
    public void onTx(TrxMsgCtx msgCtx, Object inputMsg) {
        msgCtx.post(this, inputMsg);
    }

    @Override
    public void onClose(TrxChain trxChain) { }

    @Override
    public void onOpen(TrxChain trxChain) { }

    @Override
    public void onPause(TrxChain trxChain, boolean pause) { }

    @Override
    public void onReady(TrxChain trxChain, boolean ready) { }
}
