package so.nian.android.datareponse;

/**
 * Reply to /game/over: data.over is 1 when a hard-mode user has missed a day, 0 otherwise.
 */
public class GameoverResponse {
  public Data data;

  public static class Data {
    public int over;
  }
}
