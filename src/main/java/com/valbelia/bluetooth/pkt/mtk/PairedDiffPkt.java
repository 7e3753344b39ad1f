/*
 * Packet whose key and prefix are split fields 2 and 3 once more than three fields exist.
 * Otherwise the MtkPkt values are used. isDifferent and isSpecial compare that pair, and
 * buildClasses names this class plus GetSelfPkt.
 */
package com.valbelia.bluetooth.pkt.mtk;

public class PairedDiffPkt extends MtkPkt {

    protected PairedDiffPkt(byte[] bytes) {
        super(bytes);
    }

    @Override
    public boolean isDifferent() {
        // For fields {x,y,"A","B"} this compares prefix "B" with key "A" and returns true.
        return !getPrefix().equals(getKey());
    }

    @Override
    protected Class<? extends MtkPkt>[] buildClasses() {
        return classes(PairedDiffPkt.class, GetSelfPkt.class);
    }


    @Override
    public String getPrefix() {
        // Index 3 is safe here because length is at least four.
        if (fields.length > 3)
            return fields[3];
        return super.getPrefix();
    }

    @Override
    public String getKey() {
        if (fields.length > 3)
            return fields[2];
        return super.getKey();
    }

    @Override
    public boolean isSpecial() {
        // Fewer than four fields counts as special; with four or more, special means fields[2] and
        // fields[3] differ, the same test isDifferent makes.
        return fields.length < 4 || !fields[2].equals(fields[3]);
    }

    protected PairedDiffPkt(String msg) {
        super(msg);
    }

    protected PairedDiffPkt(byte[] original, String msg) {
        super(original, msg);
    }

    protected PairedDiffPkt(byte[] original, String msg, String[] strings) {
        super(original, msg, strings);
    }
}
