package cn.com.garrolix.byh;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "cn.com.garrolix.byh";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 20405001;
  public static final String VERSION_NAME = "2.4.5.22033001";
}
