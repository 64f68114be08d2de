package com.raldefen.onlinefinance;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.raldefen.onlinefinance.card";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "demo_xm";
  public static final int VERSION_CODE = 881;
  public static final String VERSION_NAME = "8.8.1";
  public static final Boolean ENABLE_STATS = false;
  public static final Boolean ENABLE_CRASH_REPORT = false;
  public static final Boolean ENABLE_UPDATE_CHECK = true;
}
