package so.nian.android.datareponse;

import java.util.List;

/**
 * A page of answers to forum topics.
 */
public class TopicReplyResponse {

  public String error;
  public List<TopicReply> data;

  public static class TopicReply {
    public String id;
    public String question_id;
    public String user_id;
    public String username;
    /**
     * The title of the question answered.
     */
    public String title;
    public String content;
    public String updated_at;
    public String comments_count;
    public String like_count;
    public String dislike_count;
    /**
     * The caller's vote: 1 up, -1 down, 0 none.
     */
    public int vote;
  }
}
