package so.nian.android.datareponse;

import java.util.ArrayList;
import java.util.List;

/**
 * Topics under a searched tag, and whether the caller follows that tag ("0"/"1").
 */
public class SearchTagResponse {

  public String error;
  public Data data;

  public static class Data {
    public String followed;
    public List<Topic> topics;

    public static class Topic {
      public String id;
      public String title;
      public String content;
      /**
       * Number of answers.
       */
      public String count;
      public String updated_at;
      public ArrayList<String> tags;
      /**
       * The caller's vote: 1 up, -1 down, 0 none.
       */
      public int vote;
      public String like_count;
      public String dislike_count;
    }
  }
}
