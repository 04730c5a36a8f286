/*
 * Compile-time constants for this module's build: a non-debug release build with version code 3
 * and name 0.3.8.
 */
package com.mibetro.key;

public final class KeyBuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.mibetro.key";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 3;
  public static final String VERSION_NAME = "0.3.8";
}
