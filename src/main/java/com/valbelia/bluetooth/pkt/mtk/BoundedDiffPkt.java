/*
 * Packet whose prefix and key come from split fields 4 and 3 when that pair is present and
 * fields[3] holds no "|". Otherwise the MtkPkt values are used. isDifferent and isSpecial compare
 * those results, and buildClasses names only this class.
 */
package com.valbelia.bluetooth.pkt.mtk;

public class BoundedDiffPkt extends MtkPkt {
    protected BoundedDiffPkt(byte[] bytes) {
        super(bytes);
    }

    @Override
    public boolean isDifferent() {
        // The result depends on the overrides below, so both sides fall back to MtkPkt together
        // unless five pipe-free fields exist.
        return !getPrefix().equals(getKey());
    }

    @Override
    protected Class<? extends MtkPkt>[] buildClasses() {
        return classes(BoundedDiffPkt.class);
    }

    @Override
    public String getPrefix() {
        // For fields {a,b,c,"5","7"} the prefix is "7". A "|" in fields[3], or only four fields,
        // falls back to super.
        if (fields.length > 3) {
            if (fields[3].contains("|")) {
                return super.getPrefix();
            } else {
                return (fields.length > 4) ? fields[4] : super.getPrefix();
            }
        } else {
            return super.getPrefix();
        }
    }

    @Override
    public String getKey() {
        // This mirrors getPrefix with the index swapped: {a,b,c,"5","7"} gives key "5", so
        // isDifferent is true.
        if (fields.length > 3) {
            if (fields[3].contains("|")) {
                return super.getKey();
            } else {
                return (fields.length > 4) ? fields[3] : super.getKey();
            }
        } else {
            return super.getKey();
        }
    }

    @Override
    public boolean isSpecial() {
        // A "|" in fields[3] makes the packet not special regardless of length, matching the
        // fallback in getPrefix and getKey.
        if (fields.length > 3 && fields[3].contains("|")) {
            return false;
        }
        // For four pipe-free fields this is true; for {a,b,c,"5","5"} it is false.
        return fields.length < 5 || !fields[3].equals(fields[4]);
    }

    protected BoundedDiffPkt(String msg) {
        super(msg);
    }

    protected BoundedDiffPkt(byte[] original, String msg) {
        super(original, msg);
    }

    protected BoundedDiffPkt(byte[] original, String msg, String[] strings) {
        super(original, msg, strings);
    }
}
