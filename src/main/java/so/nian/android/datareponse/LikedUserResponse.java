package so.nian.android.datareponse;

import java.util.List;

/**
 * Users who liked a step. type 1 is a like, type 2 a reward, whose kind is rewardtype.
 */
public class LikedUserResponse {

  public String error;
  public List<User> data;

  public static class User {
    public String uid;
    public String username;
    public String follow;
    public int type;
    public int rewardtype;
  }
}
