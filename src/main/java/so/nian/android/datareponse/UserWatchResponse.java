package so.nian.android.datareponse;

import java.util.ArrayList;

/**
 * A page of users a user follows or is followed by (also the local list of the mention picker).
 */
public class UserWatchResponse {

  public String error;
  public Data data;

  public static class Data {
    public ArrayList<User> users;

    public static class User {
      public String uid;
      public String user;
      public String follow;
      /**
       * Set by the mention picker to mark the first row of each section (1 local, 2 all).
       */
      public int type;
    }
  }
}
