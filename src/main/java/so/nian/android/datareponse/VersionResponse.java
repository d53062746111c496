package so.nian.android.datareponse;

/**
 * The latest Android build and where to get it.
 */
public class VersionResponse {

  public String error;
  public Data data;

  public static class Data {
    public Android android;

    public static class Android {
      public int build;
      public String url;
    }
  }
}
