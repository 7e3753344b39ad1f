/*
 * Compile-time constants describing this library's package, build type and version.
 */
package com.lorvevel.libbase;

public final class LibraryBuildInfo {
  /** Library package name */
  public static final String LIBRARY_PACKAGE_NAME = "com.lorvevel.libbase";
  /**
   * @deprecated use LIBRARY_PACKAGE_NAME
   */
  @Deprecated public static final String APPLICATION_ID = "com.lorvevel.libbase";
  /**
   * Static final primitives and strings are inlined into the classes that reference them, so
   * changing a value here needs those classes recompiled.
   */
  public static final boolean DEBUG = false;
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 2020011710;
  public static final String VERSION_NAME = "1.4.0.011710";
}
