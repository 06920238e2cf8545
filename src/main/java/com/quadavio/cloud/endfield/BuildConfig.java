package com.quadavio.cloud.endfield;

public final class BuildConfig {
  public static final boolean DEBUG = false;

  public static final String APPLICATION_ID = "com.quadavio.cloud.endfield";

  public static final String BUILD_TYPE = "release";

  public static final int VERSION_CODE = 100007000;

  public static final String VERSION_NAME = "1.7.0";
}
