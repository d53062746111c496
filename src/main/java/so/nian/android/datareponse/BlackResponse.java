package so.nian.android.datareponse;

import java.util.List;

/**
 * Blacklist reply: a status and the list of blocked users.
 */
public class BlackResponse {

  public String status;
  public List<User> data;

  public static class User {
    public String uid;
    public String name;
  }
}
