/*
 * Fixed build constants for the release build: debug off, the application id, build type, an empty
 * flavor, and the version code and name.
 */
package com.obbera.mobile;

public final class AppBuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.obbera.mobile";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 46;
  public static final String VERSION_NAME = "1.0.46";
}
