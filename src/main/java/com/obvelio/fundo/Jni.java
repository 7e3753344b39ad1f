/*
 * Loads the KCTCommand native library and exposes its functions through one lazily created
 * instance. Every method here is only a declaration bound to native code, so its behaviour lives
 * in the library.
 */
package com.obvelio.fundo;

import androidx.annotation.NonNull;

/**
 * Bridge to the native library; native method names are bound by JNI.
 */
class Jni {
    static {
        // Runs once, when the class is first used and before any native method can be called.
        // loadLibrary throws UnsatisfiedLinkError if the library is absent.
        System.loadLibrary("KCTCommand");
    }

    private static volatile Jni instance;

    /**
     * Uses double-checked locking with the volatile field, as in FunDo.get(), so concurrent first
     * calls create only one instance.
     */
    static Jni getInstance() {
        if (instance == null) {
            synchronized (Jni.class) {
                if (instance == null) {
                    instance = new Jni();
                }
            }
        }
        return instance;
    }

    native byte[] quant(int[] value, int min, int max, boolean reverse);

    /**
     * Declared to throw Exception, as dcmprs1 below is, so callers must catch or rethrow.
     */
    native byte[] cmprs1(byte[] in) throws Exception;

    native byte[] dcmprs1(byte[] in, int szExtract) throws Exception;

    @SuppressWarnings("unused")
    native int[] getData0(int startIndex);

    @SuppressWarnings("unused")
    native int[] getData1(int startIndex, int count);

    @Deprecated
    native String getDFUCommand();

    @Deprecated
    native String getDFUData();

    @Deprecated
    native String getDFUVersion();

    @Deprecated
    native String getFlashData();

    @SuppressWarnings("unused")
    native String a(String secret, String vid, String mac, boolean isBind, int timeStamp);

    @SuppressWarnings("unused")
    native String b(String secret, String vid, String mac, boolean isBind, int timeStamp);

    @SuppressWarnings("unused")
    native String c(String secret, String vid, String mac, boolean isBind, int timeStamp, @NonNull String data, @NonNull String extra);

    @SuppressWarnings("unused")
    native String d(String secret, String vid, String mac, boolean isBind, int timeStamp, @NonNull String path);

    @SuppressWarnings("unused")
    native String e(String secret, String vid, String mac, boolean isBind, String extra, String timeStamp, Integer key);

    @SuppressWarnings("unused")
    native String f(String secret, String vid, String mac, boolean isBind, int timeStamp, String key_AP, String fw_version);

    @SuppressWarnings("unused")
    native String g(String secret, String vid, String mac, String key12);
}
