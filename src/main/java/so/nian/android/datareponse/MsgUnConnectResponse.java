package so.nian.android.datareponse;

/**
 * Reply to closing a chat session; no caller reads it.
 */
public class MsgUnConnectResponse {
}
