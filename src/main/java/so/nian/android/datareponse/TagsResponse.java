package so.nian.android.datareponse;

import java.util.List;

/**
 * The tags a user follows, each with the caller's follow flag ("0"/"1").
 */
public class TagsResponse {

  public String error;
  public List<Tag> data;

  public static class Tag {
    public String tag;
    public String follow;
  }
}
