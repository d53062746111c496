/*
 * Nests the matching dreams under data.dreams; each entry gives what a result row shows: id,
 * title, image and content.
 */
package so.nian.android.datareponse;

import java.util.List;

/**
 * Dreams matching a search.
 */
public class SearchDreamResponse {

  public String error;
  public Data data;

  public static class Data {
    public List<Dream> dreams;

    public static class Dream {
      public String id;
      public String title;
      public String image;
      public String content;
    }
  }
}
