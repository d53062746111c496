/*
 * Nests the matching steps under data.steps as the same StepCard type the feeds use.
 */
package so.nian.android.datareponse;

import java.util.List;

import so.nian.model.StepCard;

/**
 * Steps matching a search.
 */
public class SearchStepResponse {

  public String error;
  public Data data;

  public static class Data {
    public List<StepCard> steps;
  }
}
