/*
 * Checks a two-stage TrxChain. An outgoing message passes the codec, which wraps it in angle
 * brackets, and reaches the transport. An incoming message emitted at the transport passes the
 * codec, which strips them. Listeners on the tx, rx and ready events see the unwrapped messages
 * and the ready flag.
 */
package com.ralmetro.ble.libcomx.trx;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;
import org.junit.Test;

public class TrxChainTest {
    /** A codec stage: tags messages on the way out, untags them on the way in. */
    static class Codec extends SimpleTrxHandler {
        @Override
        public void onTx(TrxMsgCtx msgCtx, Object inputMsg) {
            msgCtx.post(this, "<" + inputMsg + ">");
        }

        @Override
        public void onRx(TrxMsgCtx msgCtx, Object rxMsg) {
            String s = (String) rxMsg;
            // Drops the first and last characters, undoing the wrap done in onTx.
            msgCtx.post(this, s.substring(1, s.length() - 1));
        }
    }

    /** The transport: writes what reaches it and answers each write with an echo. */
    static class Transport extends SimpleTrxHandler {
        final List<Object> wire = new ArrayList<>();

        @Override
        public void onTx(TrxMsgCtx msgCtx, Object inputMsg) {
            wire.add(inputMsg);
            // done ends the message at the transport; after it no busy context remains, as the
            // test checks.
            msgCtx.done(this);
        }
    }

    @Test
    public void messagePassesHandlersToTransportAndBack() {
        TrxChain chain = new TrxChain();
        Transport transport = new Transport();
        // The transport is added first and the codec second, yet send reaches the codec before the
        // transport: outgoing messages run from the last handler added toward the first.
        chain.add("transport", transport).add("codec", new Codec());
        List<Object> sent = new ArrayList<>(), received = new ArrayList<>(), ready = new ArrayList<>();
        chain.evtTx().addListener((event, msg) -> sent.add(msg));
        chain.evtRx().addListener((event, msg) -> received.add(msg));
        chain.evtReady().addListener((event, msg) -> ready.add(msg));
        chain.open();
        chain.setReady(true);

        chain.send("ping");
        assertEquals(List.of("<ping>"), transport.wire);
        // The tx event reports the message as it was sent, without the codec's wrapping.
        assertEquals(List.of("ping"), sent);

        // Emitting at the transport makes the reply travel the other way, through the codec,
        // before the rx event sees it.
        chain.emitRx(transport, "<pong>");
        assertEquals(List.of("pong"), received);
        assertEquals(List.of(true), ready);
        assertEquals(0, chain.getBusyMsgCtx(null));
        chain.close(false);
    }
}
