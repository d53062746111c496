package so.nian.android.datareponse;

import java.util.List;

import so.nian.model.StepCard;

/**
 * A page of step cards (the follow and like feeds, which also keep it cached as JSON).
 */
public class StepCardResponse {

  public Data data;

  public static class Data {
    public List<StepCard> items;
  }
}
