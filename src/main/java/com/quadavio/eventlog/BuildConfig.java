package com.quadavio.eventlog;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "com.quadavio.eventlog";
  public static final String BUILD_TYPE = "release";
  public static final String EVENT_VERSION_CODE = "1130";
  public static final String EVENT_VERSION_NAME = "1.13.0";
}
