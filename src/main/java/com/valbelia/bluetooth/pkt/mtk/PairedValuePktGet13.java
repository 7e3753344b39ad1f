/*
 * Reads a pair from the third and fourth split fields: with at least four fields and no '|' in the
 * third, the fourth becomes the prefix and the third the key; otherwise both come from MtkPkt, and
 * isSpecial and isDifferent compare the pair.
 */
package com.valbelia.bluetooth.pkt.mtk;

@g0(key = "GET,13")
public class PairedValuePktGet13 extends MtkPkt {
    @Override
    public boolean isDifferent() {
        // Goes through the overridden getters, so fields {a, b, "x", "y"} give prefix "y", key "x"
        // and a result of true.
        return !getPrefix().equals(getKey());
    }

    @Override
    protected Class<? extends MtkPkt>[] buildClasses() {
        return classes(PairedValuePktGet13.class);
    }

    @Override
    public String getPrefix() {
        if(fields.length > 2) {
            // a '|' in the third field falls back to the default handling
            if(fields[2].contains("|")) {
                return super.getPrefix();
            }
            if(fields.length > 3) {
                return fields[3];
            }
        }
        return super.getPrefix();
    }

    @Override
    public String getKey() {
        if(fields.length > 2) {
            if(fields[2].contains("|")) {
                return super.getKey();
            }
            if(fields.length > 3) {
                return fields[2];
            }
        }
        return super.getKey();
    }

    @Override
    public boolean isSpecial() {
        if(fields.length > 2 && fields[2].contains("|")) {
            return false;
        }

        // Reached only when no third field holds '|'; true with fewer than four fields, otherwise
        // only when the third and fourth differ, so {a, b, "x", "x"} gives false.
        return fields.length < 4 || !fields[2].equals(fields[3]);
    }

    protected PairedValuePktGet13(byte[] data) {
        super(data);
    }

    protected PairedValuePktGet13(String payload) {
        super(payload);
    }

    protected PairedValuePktGet13(byte[] data, String key) {
        super(data, key);
    }

    protected PairedValuePktGet13(byte[] data, String prefix, String[] fields) {
        super(data, prefix, fields);
    }
}
