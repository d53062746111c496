package so.nian.android.datareponse;

import java.util.List;

/**
 * Offline letters, oldest first, and the id to continue from. Its Msg is also the chat's local
 * message row, passed through the loader as JSON.
 */
public class MsgOfflinePullResponse {

  public List<Msg> items;
  public String lastid;

  public static class Msg {
    public String id;
    /**
     * The other party of the conversation.
     */
    public String soloid;
    public String uid;
    public String name;
    public String content;
    public String type;
    public String readed;
    public String lastdate;
    public String action;
  }
}
