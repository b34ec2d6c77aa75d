package air.com.qublix.penguincubes;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "air.com.qublix.penguincubes";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 1000650;
  public static final String VERSION_NAME = "1.0.650";
}
