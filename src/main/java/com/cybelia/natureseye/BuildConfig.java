package com.cybelia.natureseye;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.cybelia.HogEyeCameras";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "hogeye";
  public static final int VERSION_CODE = 100;
  public static final String VERSION_NAME = "1.90.3";
}
