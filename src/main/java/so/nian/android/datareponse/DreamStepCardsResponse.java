package so.nian.android.datareponse;

import java.util.List;

import so.nian.model.Dream;
import so.nian.model.StepCard;

/**
 * A page of a dream: the dream itself and its steps as cards.
 */
public class DreamStepCardsResponse {

  public String status;
  public String error;
  public Data data;

  public static class Data {
    public Dream dream;
    public List<StepCard> steps;
  }
}
