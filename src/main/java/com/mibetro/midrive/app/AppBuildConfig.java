/*
 * Compile-time build constants for the app module. MiDrive copies APPLICATION_ID, FLAVOR and
 * VERSION_NAME into its environment JSON and process suffix.
 */
package com.mibetro.midrive.app;

public final class AppBuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.mibetro.midrive.app";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "all_70mai";
  public static final int VERSION_CODE = 71;
  public static final String VERSION_NAME = "2.2.4";
  public static final String BUILD_SUFFIX = "";
}
