package com.valbelia.bluetooth.pkt;

import androidx.annotation.Nullable;

import com.valbelia.bluetooth.pkt.FunDo.FunDoPkt;
import com.valbelia.bluetooth.pkt.mtk.MtkPkt;

/**
 * One packet exchanged with a watch: a binary FunDo frame (FunDoPkt) or an MTK text frame
 * (MtkPkt). A packet sent as a command tells which received packets answer it (matches) and how
 * long to wait for them (getTimeout).
 */
public abstract class Pkt {
    private final byte[] data;
    /**
     * Subclasses work out hasClasses once and keep the answer here.
     */
    protected Boolean hasClassesCache;

    public Pkt(byte[] data) {
        this.data = data;
    }

    /**
     * Whether the packet answers this one.
     */
    public abstract boolean matches(Pkt pkt);

    /**
     * Whether any packet can answer this one.
     */
    public boolean hasClasses() {
        return false;
    }

    /**
     * How long to wait for an answer, in ms; null for the sender's default.
     */
    @Nullable
    public Long getTimeout() {
        return null;
    }

    /**
     * The bytes the packet was made from.
     */
    public byte[] getBytes() {
        return data;
    }

    /**
     * The bytes to send.
     */
    public byte[] toBytes() {
        return getBytes();
    }

    /**
     * Whether the answer comes in several packets, each telling if more follow.
     */
    public boolean isMultiPart() {
        return false;
    }

    /**
     * Whether more packets of the same answer follow this one.
     */
    public boolean hasMore() {
        return false;
    }

    public boolean isDifferent() {
        return false;
    }

    public static class Codec {
        /**
         * A frame starting with 0xBA is a FunDo packet, anything else an MTK text frame.
         */
        public static Pkt decode(byte[] data, boolean encrypted) {
            if (data.length > 0 && data[0] == FunDoPkt.START) {
                return FunDoPkt.FunDoPktCodec.decode(data, encrypted);
            }
            return MtkPkt.Factory.valueOf(data);
        }
    }
}
