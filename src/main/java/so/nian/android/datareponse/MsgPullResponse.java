package so.nian.android.datareponse;

import java.util.List;

/**
 * Reply to a chat poll. The service hands msg on to the loader as JSON.
 */
public class MsgPullResponse {

  public MsgOut msg;

  public static class MsgOut {
    public List<Msg> msg;
  }

  public static class Msg {
    public String msgid;
    public String from;
    public String fromname;
    public String msg;
    public String msgtype;
    public String time;
    /**
     * "0" for a message to one user; only those are stored.
     */
    public String totype;
  }
}
