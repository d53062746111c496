package so.nian.android.datareponse;

import java.util.ArrayList;

/**
 * Mention search reply: users found among the caller's contacts (local) and among everyone (all).
 */
public class MentionSearchAllResponse {

  public String error;
  public Data data;

  public static class Data {
    public ArrayList<UserWatchResponse.Data.User> local;
    public ArrayList<UserWatchResponse.Data.User> all;
  }
}
