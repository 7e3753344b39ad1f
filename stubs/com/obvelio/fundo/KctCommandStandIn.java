/*
 * Stand-in for the native library libKCTCommand behind com.obvelio.fundo.Jni. kctcommand.c binds
 * Jni's natives, through the runtime stand-in's JNI stubs, to the methods of this class with the
 * same name and parameters. The real library's own data (its server addresses, data tables and DFU
 * keys) is not here: the request URLs go to the server that the system property
 * "kctcommand.server" names, this machine by default, which answers a firmware query with JSON of
 * its own ("url", "version"), and the tables are missing.
 */
package com.obvelio.fundo;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.zip.DataFormatException;
import java.util.zip.Deflater;
import java.util.zip.Inflater;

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

    /** Compresses with DEFLATE; dcmprs1 restores it, at most szExtract bytes (a last block is shorter). */
    public byte[] cmprs1(byte[] in) {
        Deflater deflater = new Deflater(Deflater.BEST_COMPRESSION, true);
        deflater.setInput(in);
        deflater.finish();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        while (!deflater.finished()) {
            out.write(buffer, 0, deflater.deflate(buffer));
        }
        deflater.end();
        return out.toByteArray();
    }

    public byte[] dcmprs1(byte[] in, int szExtract) throws DataFormatException {
        Inflater inflater = new Inflater(true);
        inflater.setInput(in);
        byte[] out = new byte[szExtract];
        int n = inflater.inflate(out);
        inflater.end();
        return n == szExtract ? out : Arrays.copyOf(out, n);
    }

    /* The request URLs: package, version code and block size, then what each request adds. */

    public String a(String pkg, String versionCode, String blockSize, boolean debug, int type) {
        return url("type", pkg, versionCode, blockSize, debug) + "&type=" + type;
    }

    public String b(String pkg, String versionCode, String blockSize, boolean debug, int count) {
        return url("count", pkg, versionCode, blockSize, debug) + "&count=" + count;
    }

    public String c(String pkg, String versionCode, String blockSize, boolean debug, int type, String data, String ids) {
        return url("payload", pkg, versionCode, blockSize, debug) + "&type=" + type + "&data=" + data + "&ids=" + ids;
    }

    public String d(String pkg, String versionCode, String blockSize, boolean debug, int type, String data) {
        return url("data", pkg, versionCode, blockSize, debug) + "&type=" + type + "&data=" + data;
    }

    public String e(String pkg, String versionCode, String blockSize, boolean debug, String extra1, String extra2, Integer extra3) {
        return url("extras", pkg, versionCode, blockSize, debug) + "&extra1=" + (extra1 == null ? "" : extra1)
                + "&extra2=" + (extra2 == null ? "" : extra2) + "&extra3=" + (extra3 == null ? "" : extra3);
    }

    public String f(String pkg, String versionCode, String blockSize, boolean debug, int type, String hh, String versionName) {
        return url("versioned", pkg, versionCode, blockSize, debug) + "&type=" + type + "&hh=" + (hh == null ? "" : hh)
                + "&versionName=" + versionName;
    }

    /** A file under the server; path ends with the "?" the query follows. */
    public String g(String pkg, String versionCode, String blockSize, String path) {
        return server() + "/" + path + "package=" + pkg + "&versionCode=" + versionCode + "&blockSize=" + blockSize;
    }

    /** The firmware query; the firmware id follows. */
    public String getDFUCommand() {
        return server() + "/dfu?id=";
    }

    /** The key of the firmware file's address in the answer to the firmware query. */
    public String getDFUData() {
        return "url";
    }

    /** The key of the firmware version in the answer to the firmware query. */
    public String getDFUVersion() {
        return "version";
    }

    /** The font file. */
    public String getFlashData() {
        return server() + "/font";
    }

    private static String url(String request, String pkg, String versionCode, String blockSize, boolean debug) {
        return server() + "/" + request + "?package=" + pkg + "&versionCode=" + versionCode + "&blockSize=" + blockSize
                + (debug ? "&debug=1" : "");
    }

    private static String server() {
        return System.getProperty("kctcommand.server", "http://127.0.0.1");
    }
}
