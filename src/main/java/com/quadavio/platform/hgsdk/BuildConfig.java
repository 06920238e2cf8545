package com.quadavio.platform.hgsdk;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "com.quadavio.platform.hgsdk";
  public static final String BUILD_TYPE = "release";
  public static final String HG_VERSION_NAME = "2.26.1";
  public static final int HG_VERSION_CODE = 22601;
  public static final String SDK_CLIENT_CONFIG = "";
}
