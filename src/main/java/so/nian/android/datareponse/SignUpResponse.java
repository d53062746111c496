package so.nian.android.datareponse;

/**
 * Reply to a sign-up: the new session (uid and shell).
 */
public class SignUpResponse {

  public String status;
  public String error;
  public Data data;

  public static class Data {
    public String uid;
    public String shell;
  }
}
