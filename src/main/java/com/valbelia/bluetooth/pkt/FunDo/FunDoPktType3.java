/*
 * Sets the type rules for FunDoPkt packets of command module 0x3, whose types run from 0x30 to
 * 0x3B. Two static tables are filled once at class load and answer through the packet's getType().
 * One flags 0x32, 0x34 and 0x36 as answers, and the other lists the members of each exchange under
 * its opening type.
 */
package com.valbelia.bluetooth.pkt.FunDo;

import androidx.annotation.Nullable;
import androidx.collection.SparseArrayCompat;

public class FunDoPktType3 extends FunDoPkt {
    public static final int COMMAND_CODE = 0x3;

    public static final int TYPE_48 = 0x30;
    public static final int TYPE_49 = 0x31;
    public static final int TYPE_50 = 0x32;
    public static final int TYPE_51 = 0x33;
    public static final int TYPE_52 = 0x34;
    public static final int TYPE_53 = 0x35;
    public static final int TYPE_54 = 0x36;
    public static final int TYPE_55 = 0x37;
    public static final int TYPE_56 = 0x38;
    public static final int TYPE_57 = 0x39;
    public static final int TYPE_58 = 0x3A;
    public static final int TYPE_59 = 0x3B;

    // Types that answer an earlier packet
    private static final SparseArrayCompat<Boolean> responseFlags = new SparseArrayCompat<Boolean>() {
        {
            put(TYPE_50, true);
            put(TYPE_52, true);
            put(TYPE_54, true);
        }
    };

    // Types that belong to one exchange, keyed by the type that starts it
    private static final SparseArrayCompat<int[]> subTypeMap = new SparseArrayCompat<int[]>() {
        {
            // TYPE_48, TYPE_55, TYPE_57 and TYPE_59 stand alone. TYPE_56 and TYPE_58 have no
            // entry, so like the answer types they yield null from getSubTypes.
            put(TYPE_48, new int[]{TYPE_48});
            put(TYPE_49, new int[]{TYPE_49, TYPE_50});
            put(TYPE_51, new int[]{TYPE_51, TYPE_52});
            put(TYPE_53, new int[]{TYPE_53, TYPE_54});
            put(TYPE_55, new int[]{TYPE_55});
            put(TYPE_57, new int[]{TYPE_57});
            put(TYPE_59, new int[]{TYPE_59});
        }
    };

    public FunDoPktType3(byte[] rawBytes) {
        super(rawBytes);
    }

    /**
     * Returns a builder with only the module byte preset to COMMAND_CODE; the type and the rest
     * are left to the caller.
     */
    public static FunDoPkt.Builder newBuilder() {
        return FunDoPkt.newBuilder()
                .setModule(COMMAND_CODE);
    }

    /**
     * Looks up the current type, so TYPE_51 yields {0x33, 0x34} while TYPE_52 yields null.
     */
    @Override
    protected int[] getSubTypes() {
        return subTypeMap.get(getType());
    }

    /**
     * Absent types default to Boolean.FALSE, so TYPE_54 gives true and TYPE_53 gives false without
     * a null unboxing.
     */
    @Override
    protected boolean needsResponse() {
        return responseFlags.get(getType(), Boolean.FALSE);
    }

    /**
     * Forwards all nine values unchanged to the FunDoPkt constructor.
     */
    protected FunDoPktType3(int recvPort, int type, boolean checked, boolean rawParticipant, boolean newBytes, @Nullable Integer cmd, byte[] raw, @Nullable Boolean castBean, @Nullable Long sequence) {
        super(recvPort, type, checked, rawParticipant, newBytes, cmd, raw, castBean, sequence);
    }
}
