package so.nian.android.datareponse;

import java.util.ArrayList;

import so.nian.model.DreamUser;

/**
 * Invite search reply: users found among the caller's contacts (local) and among everyone (all).
 */
public class DreamInviteSearchAllResponse {

  public String error;
  public Data data;

  public static class Data {
    public ArrayList<DreamUser> local;
    public ArrayList<DreamUser> all;
  }
}
