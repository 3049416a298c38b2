package com.fenberen.xjiting;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean(null);
  public static final String APPLICATION_ID = "com.fenberen.xjiting";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "40000004";
  public static final int VERSION_CODE = 2009001;
  public static final String VERSION_NAME = "V2.009.001.696ctch1";
}
