package air.com.sgn.cookiejamblast.gp;

public final class BuildConfig {
  public static final String APPLICATION_ID = "air.com.sgn.cookiejamblast.gp";

  public static final String BUILD_TYPE = "release";

  public static final boolean DEBUG = false;

  public static final int VERSION_CODE = 1013060200;

  public static final String VERSION_NAME = "13.60.200";
}
