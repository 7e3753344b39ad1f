package com.ralmetro.ble.libcomx.trx;

/**
 * One stage of a TrxChain. onTx / onRx must end in msgCtx.post, pend or done; the backward pass
 * calls onPostTxComplete / onPostRxComplete.
 */
public interface ITrxHandler {
    void onException(TrxMsgCtx msgCtx, Throwable cause);

    void onPostRxComplete(TrxMsgCtx msgCtx, Object inputMsg, Object outputMsg);

    void onPostTxComplete(TrxMsgCtx msgCtx, Object inputMsg, Object outputMsg);

    void onPrepareToClose(TrxMsgCtx msgCtx);

    void onRx(TrxMsgCtx msgCtx, Object rxMsg);

    void onTx(TrxMsgCtx msgCtx, Object inputMsg);

    void onClose(TrxChain trxChain);

    void onOpen(TrxChain trxChain);

    void onPause(TrxChain trxChain, boolean pause);

    void onReady(TrxChain trxChain, boolean ready);
}
