/*
 * An MtkPkt variant whose timeout and special flag both depend on comparing fields[4] with
 * fields[5]. While they differ, it reports itself special and keeps the inherited timeout;
 * otherwise the timeout is 0. Its sub key is fixed at 10000, and buildClasses names
 * BoundedDiffPkt.
 */
package com.valbelia.bluetooth.pkt.mtk;

import androidx.annotation.Nullable;

public class DelayedPacketW0 extends MtkPkt {

    // Only uses the default timeout while the two compared fields still differ.
    @Nullable
    @Override
    public Long getTimeout() {
        if (this.fields.length >= 6) {
            String now = this.fields[4];
            String target = this.fields[5];
            if (!now.equals(target)) {
                return super.getTimeout();
            }
        }
        // This is reached when there are fewer than six fields or when fields[4] equals fields[5];
        // for example, a packet ending in "3","3" gets 0.
        return 0L;
    }

    protected DelayedPacketW0(byte[] bytes) {
        super(bytes);
    }

    protected DelayedPacketW0(String string) {
        super(string);
    }

    protected DelayedPacketW0(byte[] bytes, String string) {
        super(bytes, string);
    }

    protected DelayedPacketW0(byte[] bytes, String string, String[] fs) {
        super(bytes, string, fs);
    }

    @Override
    protected Class<? extends MtkPkt>[] buildClasses() {
        return classes(new Class[]{BoundedDiffPkt.class});
    }

    @Nullable
    @Override
    public Integer getSubKey() {
        return 10000;
    }

    @Override
    public boolean isSpecial() {
        // length > 5 is the same test as length >= 6 in getTimeout, so this returns true exactly
        // when getTimeout defers to the superclass.
        if (fields.length > 5) {
            String now = fields[4];
            String target = fields[5];
            return !now.equals(target);
        }
        return false;
    }
}
