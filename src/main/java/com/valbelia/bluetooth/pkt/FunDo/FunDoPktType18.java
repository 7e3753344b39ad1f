/*
 * Sets the type rules for FunDoPkt packets under command module 0x12. Two static tables are filled
 * once at class load and read through getType(). One table flags the answer types, and the other
 * lists each exchange's members under its opening type.
 */
package com.valbelia.bluetooth.pkt.FunDo;

import androidx.annotation.Nullable;
import androidx.collection.SparseArrayCompat;

public class FunDoPktType18 extends FunDoPkt {

    public static final int COMMAND_CODE = 0x12;

    public static final int TYPE_1 = 1;

    public static final int TYPE_2 = 2;

    public static final int TYPE_3 = 3;

    public static final int TYPE_4 = 4;

    public static final int TYPE_5 = 5;

    public static final int TYPE_6 = 6;

    public static final int TYPE_7 = 7;

    public static final int TYPE_8 = 8;

    public static final int TYPE_9 = 9;

    public static final int TYPE_10 = 10;

    public static final int TYPE_11 = 11;

    // Types that answer an earlier packet
    private static final SparseArrayCompat<Boolean> responseFlags = new SparseArrayCompat<Boolean>() {
        {
            put(TYPE_2, true);
            put(TYPE_4, true);
            put(TYPE_7, true);
            put(TYPE_9, true);
            put(TYPE_11, true);
        }
    };

    // Types that belong to one exchange, keyed by the type that starts it
    private static final SparseArrayCompat<int[]> subTypeMap = new SparseArrayCompat<int[]>() {
        {
            put(TYPE_1, new int[]{TYPE_1, TYPE_2, TYPE_4});
            put(TYPE_6, new int[]{TYPE_6, TYPE_7});
            put(TYPE_8, new int[]{TYPE_8, TYPE_9});
            put(TYPE_10, new int[]{TYPE_10, TYPE_11});
        }
    };

    public FunDoPktType18(byte[] rawBytes) {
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
     * Only opening types are keys, so TYPE_1 yields {1, 2, 4} while TYPE_2, TYPE_3 or TYPE_5 yield
     * null from SparseArrayCompat.get.
     */
    @Override
    protected int[] getSubTypes() {
        return subTypeMap.get(getType());
    }

    /**
     * A missing key falls back to Boolean.FALSE, so unboxing never meets null; TYPE_7 gives true,
     * TYPE_8 gives false.
     */
    @Override
    protected boolean needsResponse() {
        return responseFlags.get(getType(), Boolean.FALSE);
    }

    /**
     * Passes every value unchanged to the FunDoPkt constructor and adds no checks of its own.
     */
    protected FunDoPktType18(int recvPort, int type, boolean checked, boolean rawParticipant, boolean newBytes, @Nullable Integer cmd, byte[] raw, @Nullable Boolean castBean, @Nullable Long sequence) {
        super(recvPort, type, checked, rawParticipant, newBytes, cmd, raw, castBean, sequence);
    }
}
