package so.nian.android.datareponse;

/**
 * Reply to opening a chat session: status "0" and the session id (sid) used by later pulls.
 */
public class MsgConnectResponse {

  public String status;
  public String sid;
}
