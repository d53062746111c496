package so.nian.android.datareponse;

import java.util.List;

/**
 * Discover page reply: the newest dreams (with promoted ones apart) and the recommended dreams.
 * The page also keeps it cached as a JSON string and parses it back with Gson.
 */
public class DiscoverSmallResponse {

  public String error;
  public Data data;

  public static class Data {
    public Newest newest;
    public List<Recommend> recommend;

    public static class Newest {
      public List<Recommend> items;
      public List<Recommend> promo;
    }

    public static class Recommend {
      public String id;
      public String title;
      public String image;
      /**
       * Not on the wire: the page sets it to 1 on promoted entries.
       */
      public int isPromo;
    }
  }
}
