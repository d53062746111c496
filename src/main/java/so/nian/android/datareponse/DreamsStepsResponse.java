package so.nian.android.datareponse;

import java.util.List;

/**
 * The caller's dreams with their step counts, as offered in the dream pickers.
 */
public class DreamsStepsResponse {

  public String error;
  public List<Dream> data;

  public static class Dream {
    public String id;
    public String title;
    public String image;
    public String steps_count;
  }
}
