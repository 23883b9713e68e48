package com.weltania.android.providers;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  @Deprecated
  public static final String APPLICATION_ID = "com.weltania.android.providers";
  public static final String LIBRARY_PACKAGE_NAME = "com.weltania.android.providers";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "toutiao";
  public static final int VERSION_CODE = -1;
  public static final String VERSION_NAME = "";
}
