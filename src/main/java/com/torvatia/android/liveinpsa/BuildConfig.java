package com.torvatia.android.liveinpsa;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.torvatia.android.liveinpsa";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "production";
  public static final int VERSION_CODE = 51;
  public static final String VERSION_NAME = "2.2";
  public static final String URL_FACEBOOK_SHARE_DEFAULT_IMAGE = "https://www.company.example/";
  public static final String URL_PORTAIL = "https://portal.company.example/";
}
