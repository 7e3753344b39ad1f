package com.caltenex.dfu;

public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.sifli.siflidfu";
    public static final String BUILD_TYPE = "release";
}
