package com.calberex.name;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.calberex.tsone";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "ad1";
  public static final int VERSION_CODE = 551;
  public static final String VERSION_NAME = "5.5.1";
}
