/*
 * An MtkPkt variant whose timeout and special flag both depend on comparing fields[3] with
 * fields[4]. While they differ, it reports itself special and keeps the inherited timeout;
 * otherwise the timeout is 0. Its sub key is fixed at 10000, and buildClasses names PairedDiffPkt.
 */
package com.valbelia.bluetooth.pkt.mtk;

import androidx.annotation.Nullable;

public class DelayedPacketY0 extends MtkPkt {

    // Only uses the default timeout while the two compared fields still differ.
    @Nullable
    @Override
    public Long getTimeout() {
        if (this.fields.length >= 5) {
            String now = this.fields[3];
            String target = this.fields[4];
            if (!now.equals(target)) {
                return super.getTimeout();
            }
        }
        // This is reached when there are fewer than five fields or when fields[3] equals
        // fields[4]; for example, a packet ending in "7","7" gets 0.
        return 0L;
    }

    protected DelayedPacketY0(byte[] bytes) {
        super(bytes);
    }

    protected DelayedPacketY0(String string) {
        super(string);
    }

    protected DelayedPacketY0(byte[] bytes, String string) {
        super(bytes, string);
    }

    protected DelayedPacketY0(byte[] bytes, String string, String[] fs) {
        super(bytes, string, fs);
    }

    @Override
    protected Class<? extends MtkPkt>[] buildClasses() {
        return classes(new Class[]{PairedDiffPkt.class});
    }

    @Nullable
    @Override
    public Integer getSubKey() {
        return 10000;
    }

    @Override
    public boolean isSpecial() {
        // length > 4 is the same test as length >= 5 in getTimeout, so this returns true exactly
        // when getTimeout defers to the superclass.
        if (fields.length > 4) {
            String now = fields[3];
            String target = fields[4];
            return !now.equals(target);
        }
        return false;
    }
}
