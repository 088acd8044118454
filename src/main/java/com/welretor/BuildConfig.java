package com.welretor;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String PACKAGE_NAME = "com.welretor";
  public static final String BUILD_TYPE = "release";
  public static final String CHANNEL = "tencent";
  public static final int VERSION_CODE = 407;
  public static final String VERSION_NAME = "4.0.7";
}
