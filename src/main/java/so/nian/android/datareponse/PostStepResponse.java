package so.nian.android.datareponse;

/**
 * Reply to posting a step. On the first step of the day (isfirst "1") it carries the coins earned
 * and the new total, as numeric strings.
 */
public class PostStepResponse {

  public String status;
  public String error;
  public Data data;

  public static class Data {
    public String isfirst;
    public String coin;
    public String totalCoin;
  }
}
