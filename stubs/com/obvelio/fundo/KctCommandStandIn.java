/*
 * Stand-in for the native library libKCTCommand behind com.obvelio.fundo.Jni. kctcommand.c binds
 * Jni's natives, through the runtime stand-in's JNI stubs, to the methods of this class with the
 * same name and parameters. The real library's own data (server addresses, tables) is not here.
 */
package com.obvelio.fundo;

import java.io.ByteArrayOutputStream;
import java.util.LinkedHashMap;
import java.util.Map;

public class KctCommandStandIn {

    static void attach() {
        mono.android.Runtime.serve(Jni.class, new KctCommandStandIn());
    }

    /**
     * Palette of at most 256 colours for ARGB pixels: [u32 LE count][count x R,G,B,A][one palette
     * index a pixel]. Without alpha every colour is opaque. Where there are more than 256 colours,
     * low bits are dropped from each channel until the rest fit.
     */
    public byte[] quant(int[] argb, int width, int height, boolean hasAlpha) {
        Map<Integer, Integer> palette = new LinkedHashMap<>();
        for (int drop = 0; drop <= 8; drop++) {
            palette.clear();
            for (int c : argb) {
                palette.putIfAbsent(reduce(c, drop, hasAlpha), palette.size());
                if (palette.size() > 256) break;
            }
            if (palette.size() <= 256) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                int n = palette.size();
                out.write(n);
                out.write(n >> 8);
                out.write(0);
                out.write(0);
                for (int c : palette.keySet()) {
                    out.write(c >> 16);
                    out.write(c >> 8);
                    out.write(c);
                    out.write(c >>> 24);
                }
                for (int i = 0; i < width * height; i++) {
                    out.write(palette.get(reduce(argb[i], drop, hasAlpha)));
                }
                return out.toByteArray();
            }
        }
        throw new IllegalStateException();
    }

    /** The colour with its channels' low bits dropped and put at the middle of the range they leave. */
    private static int reduce(int c, int drop, boolean hasAlpha) {
        if (!hasAlpha) c |= 0xFF000000;
        if (drop == 0) return c;
        int mask = (0xFF << drop) & 0xFF, half = drop == 8 ? 0x80 : 1 << (drop - 1);
        int r = 0;
        for (int shift = 0; shift < 32; shift += 8) {
            int ch = (c >>> shift) & 0xFF;
            r |= ((ch & mask) | half) << shift;
        }
        return r;
    }
}
