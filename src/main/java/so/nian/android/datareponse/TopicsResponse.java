package so.nian.android.datareponse;

import java.util.ArrayList;
import java.util.List;

/**
 * A page of forum topics (questions). The forum pages also keep it cached as JSON.
 */
public class TopicsResponse {

  public String error;
  public List<Topic> data;

  public static class Topic {
    public String id;
    public String question_id;
    public String user_id;
    public String username;
    public String title;
    public String content;
    public String created_at;
    public String answers_count;
    public String like_count;
    public String dislike_count;
    /**
     * The caller's vote: 1 up, -1 down, 0 none.
     */
    public int vote;
    public ArrayList<String> tags;
  }
}
