/*
 * Turns bytes or text into a packet whose prefix and only field are the whole text, using UTF-8 in
 * both directions.
 */
package com.valbelia.bluetooth.pkt.mtk;

import com.obvelio.fundo.ParseUtils;

/**
 * \brief packet that keeps its whole text as a single field
 */
public class TextPkt extends MtkPkt {
    /**
     * Decodes the bytes as UTF-8 to get the payload.
     */
    public TextPkt(byte[] data) {
        this(data, new String(data, ParseUtils.UTF8_CHARSET));
    }

    public TextPkt(String payload) {
        this(payload.getBytes(ParseUtils.UTF8_CHARSET), payload);
    }

    /**
     * Wraps the whole payload as the one field, with no splitting.
     */
    protected TextPkt(byte[] data, String payload) {
        this(data, payload, new String[]{payload});
    }

    protected TextPkt(byte[] data, String payload, String[] fields) {
        super(data, payload, fields);
    }
}
