package so.nian.android.datareponse;

/**
 * Reply to a login: the session (uid and shell).
 */
public class LoginResponse {

  public String error;
  public Data data;

  public static class Data {
    public String uid;
    public String shell;
  }
}
