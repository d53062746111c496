package so.nian.android.datareponse;

/**
 * Reply to signing in or up with a third-party account: the session (uid and shell).
 */
public class OauthBindResponse {

  public String error;
  public Data data;

  public static class Data {
    public String uid;
    public String shell;
  }
}
