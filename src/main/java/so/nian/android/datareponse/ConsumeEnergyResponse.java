package so.nian.android.datareponse;

/**
 * Reply to exchanging pet energy for coins: the energy left and the new coin balance.
 */
public class ConsumeEnergyResponse {

  public String error;
  public Data data;

  public static class Data {
    public String energy;
    public String coins;
  }
}
