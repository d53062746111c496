package so.nian.android.datareponse;

import java.util.List;

/**
 * A page of comments on a forum answer.
 */
public class TopicReplyCommentResponse {

  public String error;
  public List<TopicReplyComment> data;

  public static class TopicReplyComment {
    public String id;
    public String user_id;
    public String username;
    public String content;
    public String created_at;
  }
}
