/*
 * Packet whose timeout and special flag both turn on whether split fields 3 and 4 exist and
 * differ. The sub-key is fixed at 10000, and buildClasses names PairedValuePktGet11.
 */
package com.valbelia.bluetooth.pkt.mtk;

import androidx.annotation.Nullable;

public class TimedValuePkt extends MtkPkt {

    protected TimedValuePkt(byte[] bytes) {
        super(bytes);
    }

    @Nullable
    @Override
    public Long getTimeout() {
        // Fewer than five fields, or {a,b,c,"9","9"}, gives 0. {a,b,c,"9","8"} defers to MtkPkt,
        // exactly the case where isSpecial is true.
        if (fields.length < 5 || fields[3].equals(fields[4])) {
            return 0L;
        }
        return super.getTimeout();
    }

    @Override
    protected Class<? extends MtkPkt>[] buildClasses() {
        return classes(PairedValuePktGet11.class);
    }

    @Nullable
    @Override
    public Integer getSubKey() {
        return 10000;
    }

    @Override
    public boolean isSpecial() {
        // This is the exact negation of the zero-timeout test in getTimeout.
        return fields.length > 4 && !fields[3].equals(fields[4]);
    }

    protected TimedValuePkt(String msg) {
        super(msg);
    }

    protected TimedValuePkt(byte[] original, String msg) {
        super(original, msg);
    }

    protected TimedValuePkt(byte[] original, String msg, String[] strings) {
        super(original, msg, strings);
    }
}
