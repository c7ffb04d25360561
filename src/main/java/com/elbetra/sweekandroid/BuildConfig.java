package com.elbetra.sweekandroid;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.elbetra.sweekandroid";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 162;
  public static final String VERSION_NAME = "2.4.6";
  public static final String BASE_SUBSCRIPTION = "/topics/com%sweek";
  public static final String CDN_BASE_URL = "https://cdn.storyapp.example";
  public static final String ENV_URL = "https://api.storyapp.example";
  public static final boolean DEVELOPMENT_MODE = false;
  public static final String WEB_BASE_URL = "https://web.storyapp.example/";
}
