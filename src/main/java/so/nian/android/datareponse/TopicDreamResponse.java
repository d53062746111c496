package so.nian.android.datareponse;

/**
 * The dream a forum post links to, as drawn in the post's dream card.
 */
public class TopicDreamResponse {

  public String status;
  public String error;
  public Data data;

  public static class Data {
    public String title;
    public String image;
    public String steps_count;
  }
}
