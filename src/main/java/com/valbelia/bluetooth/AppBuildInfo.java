/*
 * Constant build metadata for this package: application id, release build type, debug off, and the
 * version code and name.
 */
package com.valbelia.bluetooth;

public final class AppBuildInfo {
   public static final String APPLICATION_ID = "com.valbelia.bluetooth";
   public static final String BUILD_TYPE = "release";
   public static final boolean DEBUG = false;
   public static final int VERSION_CODE = 64;
   public static final String VERSION_NAME = "2.2.1";
}
