package com.zenneno.app;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.zenneno.app";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "Persons";
  public static final int VERSION_CODE = 21;
  public static final String VERSION_NAME = "1.0";
  /** The backend: the system property zenneno.server.url, which a run or test points at this machine. */
  public static final String SERVER_URL = System.getProperty("zenneno.server.url", "https://203.0.113.10:8000/");
}
