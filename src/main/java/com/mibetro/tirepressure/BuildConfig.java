package com.mibetro.tirepressure;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  @Deprecated
  public static final String APPLICATION_ID = "com.mibetro.tirepressure";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 2;
  public static final String VERSION_NAME = "1.0.4";
  public static final String LIBRARY_PACKAGE_NAME = "com.mibetro.tirepressure";
}
