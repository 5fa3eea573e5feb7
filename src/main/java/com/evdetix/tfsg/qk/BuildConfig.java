package com.evdetix.tfsg.qk;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.evdetix.tfsg.qk";
  public static final String BUILD_TYPE = "release";
  public static final String VERSION_NAME = "9.7.02";
  public static final int VERSION_CODE = 9702;
}
