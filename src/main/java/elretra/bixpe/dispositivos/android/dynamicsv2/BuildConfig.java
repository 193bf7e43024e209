package elretra.bixpe.dispositivos.android.dynamicsv2;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "elretra.bixpe.dispositivos.android.dynamicsv2";
  public static final String BUILD_TYPE = "release";
  public static final String VERSION_NAME = "2.6.1";
  public static final int VERSION_CODE = 87;
}
